<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
%><%
  // The page of the message type cycleerror: the model was not compiled because models include
  // each other (BlankWhiteController's cycleErrors, one "A -> B -> A" per cycle).
  List cycles = (List) request.getAttribute("cycleErrors");
%><html>
<head><title>Models include each other</title></head>
<body>
<h1>Models include each other</h1>
<p>The model was not compiled. Remove one reference of each cycle:</p>
<ul>
<% for (Iterator i = cycles.iterator(); i.hasNext();) { %>  <li class="cycle"><%= esc(i.next()) %></li>
<% } %></ul>
<p><a href="?cmd=VMCompile&amp;entityId=<%= esc(request.getParameter("entityId")) %>">Back</a></p>
</body>
</html>
