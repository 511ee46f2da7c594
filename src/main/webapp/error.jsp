<%@ page contentType="text/html; charset=UTF-8" %><%
  // Shown by EntryFilter when a request fails outside the controllers.
  Throwable exception = (Throwable) request.getAttribute("javax.servlet.jsp.jspException");
  Object back = request.getAttribute("back");
  String message = exception == null ? "" : String.valueOf(exception.getMessage());
%><html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p><%= message.replace("&", "&amp;").replace("<", "&lt;") %></p>
<p><a href="javascript:history.go(-<%= back == null ? "1" : back %>)">Back</a></p>
</body>
</html>
