<%@ page contentType="text/html; charset=UTF-8" %><%
  // The page of the message type LoadLogin: the login form, sent as the message type LoginRequest,
  // with the reason of a refused login (request attribute LoginError).
  String error = (String) request.getAttribute("LoginError");
  String url = (String) request.getAttribute("core.url");
  String action = (url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?')))
      .replace("\"", "%22").replace("<", "%3C");
%><html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<% if (error != null) { %><p class="error"><%= error.replace("&", "&amp;").replace("<", "&lt;") %></p><% } %>
<form method="post" action="<%= action %>">
  <input type="hidden" name="cmd" value="LoginRequest">
  <p>User <input type="text" name="UserLogin"></p>
  <p>Password <input type="password" name="UserAuthenticator"></p>
  <p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
