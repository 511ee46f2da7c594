<%@ page contentType="text/html; charset=UTF-8" %><%
  // The page of the message type GeneralErrorPage, to which GeneralErrorController (message type
  // ErrorDisplay) forwards with any other exception.
  Throwable exception = (Throwable) request.getAttribute("exception");
  String back = request.getParameter("back");
  String message = exception == null ? "" : String.valueOf(exception.getMessage());
%><html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p><%= message.replace("&", "&amp;").replace("<", "&lt;") %></p>
<p><a href="javascript:history.go(-<%= back == null ? "1" : back.replaceAll("[^0-9]", "") %>)">Back</a></p>
</body>
</html>
