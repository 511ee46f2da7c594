<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.apps.visualModeler.IBizItem,com.selnolia.bean.simple.ModelSubGroupBean" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /** The items below the item: option classes (3) and items (4) to their display properties. */
  static String items(IBizItem parent) throws Exception {
    StringBuilder s = new StringBuilder("<ul>");
    for (Iterator i = parent.getChildren().iterator(); i.hasNext();) {
      IBizItem item = (IBizItem) i.next();
      long type = item.getItemType().longValue();
      String cmd = type == 3 ? "VMOCDisplayProps" : type == 4 ? "VMOIDisplayProps" : null;
      s.append("<li class=\"item\">").append(cmd == null ? esc(item.getItemName()) : "<a href=\"?cmd=" + cmd + "&amp;entityId=" + item.getId() + "\">"
          + esc(item.getItemName()) + "</a>").append(type == 3 || type == 4 ? " <a href=\"?cmd=VMCopy&amp;sourceId=" + item.getId()
          + "&amp;sourceType=" + (type == 3 ? "OC" : "OI") + "&amp;chkTabName=general--1\">copy</a>" : "").append(items(item)).append("</li>");
    }
    return s.append("</ul>").toString();
  }
%><%
  // The page of the message type VMModelGeneralInfo (ModRootGIController): the general
  // information of the model whose root item is entityId (Model), saved with saveFlag=1; its
  // display name and container-only flag; the product of its SKU; translation (OP=translate)
  // and the product category bindings (OP=processBind, clearBind); the other models and groups
  // of its group (ModelGroupSiblings).
  IBizItem model = (IBizItem) request.getAttribute("Model");
  Hashtable siblings = (Hashtable) request.getAttribute("ModelGroupSiblings");
  String id = String.valueOf(model.getId());
%><html>
<head><title>Model <%= esc(model.getItemName()) %></title></head>
<body>
<h1>Model <%= esc(model.getItemName()) %></h1>
<% if (request.getAttribute("status") != null) { %><p class="status"><%= esc(request.getAttribute("status")) %></p>
<% } %><% if ("true".equals(request.getAttribute("error"))) { %><p class="error">The SKU is not a product that may be configured.</p>
<% } %><form method="post">
  <input type="hidden" name="cmd" value="VMModelGeneralInfo">
  <input type="hidden" name="entityId" value="<%= id %>">
  <input type="hidden" name="saveFlag" value="1">
  <input type="hidden" name="skuFlag" value="1">
  <input type="hidden" name="containerFlag" value="1">
  <table>
    <tr><td>Name</td><td><input type="text" name="Name" value="<%= esc(model.getItemName()) %>"></td></tr>
    <tr><td>Description</td><td><input type="text" name="Description" value="<%= esc(model.getItemBean().getItemDescription()) %>"></td></tr>
    <tr><td>SKU</td><td><input type="text" name="SKU" value="<%= esc(model.getSKU()) %>"></td></tr>
    <tr><td>Product</td><td><span class="productName"><%= esc(model.getProductName()) %></span> <span class="productDescription"><%= esc(model.getProductDescription()) %></span></td></tr>
    <tr><td>Unit of measure</td><td><input type="text" name="ProductUOM" value="<%= esc(model.getProductUOM()) %>"></td></tr>
    <tr><td>Display name</td><td><input type="text" name="displayname" value="<%= esc(request.getAttribute("displayname")) %>"></td></tr>
    <tr><td>Container only</td><td><input type="checkbox" name="containerOnly" value="true"<%= "true".equals(request.getAttribute("containerOnly")) ? " checked" : "" %>></td></tr>
  </table>
  <input type="submit" value="Save">
</form>
<form method="post">
  <input type="hidden" name="cmd" value="VMModelGeneralInfo">
  <input type="hidden" name="entityId" value="<%= id %>">
  <button name="OP" value="translate">Translate</button>
  <button name="OP" value="processBind">Bind product categories</button>
  <button name="OP" value="clearBind">Clear product category bindings</button>
</form>
<p>
  <a href="?cmd=VMCompile&amp;entityId=<%= id %>">Compile</a>
  <a href="?cmd=VMTestModel&amp;entityId=<%= id %>">Test</a>
  <a href="?cmd=VMCopy&amp;sourceId=<%= id %>&amp;sourceType=ModRoot&amp;chkTabName=general--1">Copy</a>
</p>
<h2>Items</h2>
<%= items(model) %>
<h2>In the same group</h2>
<ul>
<% for (Iterator i = siblings.values().iterator(); i.hasNext();) {
     ModelSubGroupBean sibling = (ModelSubGroupBean) i.next();
     if (sibling.getModelType().longValue() == 0) { %>  <li class="sibling"><%= esc(sibling.getName()) %> (group)</li>
<%   } else { %>  <li class="sibling"><a href="?cmd=VMModelGeneralInfo&amp;entityId=<%= sibling.getItemKey() %>"><%= esc(sibling.getName()) %></a></li>
<%   }
   } %></ul>
</body>
</html>
