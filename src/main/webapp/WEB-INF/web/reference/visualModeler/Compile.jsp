<%@ page contentType="text/html; charset=UTF-8" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
%><%
  // The page of the message type VMCompile (BlankWhiteController): compiles (translates) the
  // model of the item entityId after a check for cycles; cycles go to the page cycleerror.
  String entityId = request.getParameter("entityId");
%><html>
<head><title>Compile model</title></head>
<body>
<h1>Compile model</h1>
<% if (request.getAttribute("status") != null) { %><p class="status"><%= esc(request.getAttribute("status")) %></p>
<% } %><form method="post">
  <input type="hidden" name="cmd" value="VMCompile">
  <input type="hidden" name="OP" value="compile">
  Model item <input type="text" name="entityId" value="<%= esc(entityId) %>">
  <label><input type="checkbox" name="translateRelated" value="true" checked> with the models it includes</label>
  <label><input type="checkbox" name="updateCategory" value="true"> update product categories</label>
  <input type="submit" value="Compile">
</form>
<p><a href="?cmd=VMModelGeneralInfo&amp;entityId=<%= esc(entityId) %>">General information</a></p>
</body>
</html>
