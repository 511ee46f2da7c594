<%@ page contentType="text/html; charset=UTF-8" import="com.selnolia.dcm.authentication.User" %><%
  // The page of the message type HomePageDisplay, where a user lands after login.
  User user = User.getCurrentUser();
%><html>
<head><title>Home</title></head>
<body>
<h1>Home</h1>
<p>Logged in as <%= user.getUserLogin().replace("&", "&amp;").replace("<", "&lt;") %>.</p>
<ul>
  <li><a href="?cmd=SysUserData&amp;ACTION_TYPE=SHOW_ALL">Users</a></li>
  <li><a href="?cmd=VMCompileAll">Visual modeler: compile all</a></li>
  <li><a href="?cmd=LogoutRequest">Log out</a></li>
</ul>
</body>
</html>
