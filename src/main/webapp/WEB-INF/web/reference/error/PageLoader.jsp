<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.Map,java.net.URLEncoder" %><%
  // Loads the message type named by cmd in the session's forwardAttributes into the top window,
  // with the other entries as parameters: an error inside a frame is shown in the whole window.
  com.selnolia.dcm.core.SelnoliaSession cs =
      (com.selnolia.dcm.core.SelnoliaSession) request.getAttribute("core.SELNOLIA_SESSION_ATTR");
  Map attributes = (Map) cs.getAttribute("forwardAttributes");
  String url = (String) request.getAttribute("core.url");
  StringBuilder target = new StringBuilder(url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?')));
  char separator = '?';
  for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
    Map.Entry entry = (Map.Entry) it.next();
    target.append(separator).append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
    separator = '&';
  }
  String location = target.toString().replace("'", "%27").replace("\"", "%22").replace("<", "%3C");
%><html>
<head><title>Loading</title>
<script type="text/javascript">top.location.href = '<%= location %>';</script>
</head>
<body><p><a href="<%= location %>" target="_top">Continue</a></p></body>
</html>
