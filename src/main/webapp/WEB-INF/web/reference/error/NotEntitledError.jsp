<%@ page contentType="text/html; charset=UTF-8" %><%
  // The page of the message type NotEntitledError, to which GeneralErrorController (message type
  // ErrorDisplay) forwards when the user may not run the message type that failed.
  Throwable exception = (Throwable) request.getAttribute("exception");
  String back = request.getParameter("back");
  String message = exception == null ? "" : String.valueOf(exception.getMessage());
%><html>
<head><title>Not entitled</title></head>
<body>
<h1>Not entitled</h1>
<p>You may not run <%= message.replace("&", "&amp;").replace("<", "&lt;") %>.</p>
<p><a href="javascript:history.go(-<%= back == null ? "1" : back.replaceAll("[^0-9]", "") %>)">Back</a></p>
</body>
</html>
