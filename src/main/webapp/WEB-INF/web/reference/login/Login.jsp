<%@ page contentType="text/html; charset=UTF-8" %><%
  // The page of the message type LoadLogin: the login form, sent as the message type LoginRequest.
  String url = (String) request.getAttribute("core.url");
  String action = (url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?')))
      .replace("\"", "%22").replace("<", "%3C");
%><html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<form method="post" action="<%= action %>">
  <input type="hidden" name="cmd" value="LoginRequest">
  <p>User <input type="text" name="UserLogin"></p>
  <p>Password <input type="password" name="UserAuthenticator"></p>
  <p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
