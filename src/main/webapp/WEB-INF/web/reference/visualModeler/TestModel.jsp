<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
%><%
  // The page of the message type VMTestModel (TstModelController): "Test model" translates the
  // model of the item entityId for the configurator (status, modelPath, or cycleErrors);
  // "Launch configurator" gives the path of the model (or group) of the entity and opens the
  // storefront's configurator page (configURL) on it, which comes back to returnURL.
  String entityId = request.getParameter("entityId");
  List cycles = (List) request.getAttribute("cycleErrors");
%><html>
<head><title>Test model</title></head>
<body>
<h1>Test model</h1>
<% if (request.getAttribute("testModel") != null) { %><p class="status"><%= esc(request.getAttribute("status")) %></p>
<% } %><% if (cycles != null) { %><ul>
<%   for (Iterator i = cycles.iterator(); i.hasNext();) { %>  <li class="cycle"><%= esc(i.next()) %></li>
<%   } %></ul>
<% } %><% if (request.getAttribute("modelPath") != null) { %><p>Model path: <span class="modelPath"><%= esc(request.getAttribute("modelPath")) %></span></p>
<% } %><form method="post">
  <input type="hidden" name="cmd" value="VMTestModel">
  <input type="hidden" name="op" value="TestModel">
  Item <input type="text" name="entityId" value="<%= esc(entityId) %>">
  <label><input type="checkbox" name="translateRelated" value="true" checked> with the models it includes</label>
  <label><input type="checkbox" name="updateCategory" value="true"> update product categories</label>
  <input type="submit" value="Test model">
</form>
<form method="post">
  <input type="hidden" name="cmd" value="VMTestModel">
  <input type="hidden" name="op" value="LaunchConfigurator">
  Item or group <input type="text" name="entityId" value="<%= esc(entityId) %>">
  <select name="entityType">
<% String[] types = {"ModRoot", "Mod", "OC", "OI", "OCSA", "OISA", "MG", "MGRoot"};
   for (int t = 0; t < types.length; t++) { %>    <option<%= types[t].equals(request.getParameter("entityType")) ? " selected" : "" %>><%= types[t] %></option>
<% } %>  </select>
  <input type="submit" value="Launch configurator">
</form>
<% if (request.getAttribute("launchConfigurator") != null) {
     // returnURL comes URL-encoded.
     String launch = request.getAttribute("configURL") + "&modelPath=" + java.net.URLEncoder.encode(String.valueOf(request.getAttribute("modelPath")), "UTF-8")
         + "&returnURL=" + request.getAttribute("returnURL"); %><p><a class="launch" href="<%= esc(launch) %>">Open the configurator on <%= esc(request.getAttribute("modelPath")) %></a></p>
<% } %><p><a href="?cmd=VMModelGeneralInfo&amp;entityId=<%= esc(entityId) %>">General information</a></p>
</body>
</html>
