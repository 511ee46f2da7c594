<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.dataservices.IDataList,com.selnolia.bean.simple.IRdLightWeightUser" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
%><%
  // The page of the message type SysUserData (UserListController): the user search and one page
  // of the users found, with the functions granted to them.
  IDataList list = (IDataList) request.getAttribute("UserList.List");
  int pageNumber = ((Integer) request.getAttribute("PageNumber")).intValue();
  int pageSize = ((Integer) request.getAttribute("PageSize")).intValue();
  int pages = Math.max(1, (list.getCount() + pageSize - 1) / pageSize);
  String sortIndex = (String) request.getAttribute("sortIndex");
  Boolean ascending = (Boolean) request.getAttribute("ascending");
  String field = (String) request.getAttribute("SEARCH_FIELD");
  Hashtable functions = (Hashtable) request.getAttribute("UserFunctions");
  String[][] columns = {{"UserLogin", "Login"}, {"FirstName", "First name"}, {"LastName", "Last name"}, {"PartnerName", "Partner"}};
  String sort = "&amp;sortIndex=" + esc(sortIndex) + "&amp;ascending=" + ascending;
%><html>
<head><title>Users</title></head>
<body>
<h1>Users</h1>
<form method="get">
  <input type="hidden" name="cmd" value="SysUserData">
  <input type="hidden" name="ACTION_TYPE" value="MINI_SEARCH">
  <select name="AppQuery_SearchField">
<% for (int c = 0; c < columns.length; c++) { %>    <option value="<%= columns[c][0] %>"<%= columns[c][0].equals(field) ? " selected" : "" %>><%= columns[c][1] %></option>
<% } %>  </select>
  <input type="text" name="AppQuery_SearchFieldValue" value="<%= esc(request.getAttribute("SEARCH_FIELD_VALUE")) %>">
  <input type="submit" value="Search">
  <a href="?cmd=SysUserData&amp;ACTION_TYPE=SHOW_ALL">Show all</a>
</form>
<table border="1">
  <tr>
<% for (int c = 0; c < columns.length; c++) { %>    <th><a href="?cmd=SysUserData&amp;ACTION_TYPE=SORTING&amp;sortIndex=<%= columns[c][0] %>&amp;ascending=<%= ascending %>"><%= columns[c][1] %></a></th>
<% } %>    <th>Functions</th>
  </tr>
<% ListIterator users = list.getIterator();
   for (int i = 0; users.hasNext(); i++) {
     IRdLightWeightUser user = (IRdLightWeightUser) users.next();
     if (i < (pageNumber - 1) * pageSize || i >= pageNumber * pageSize) continue; %>  <tr class="user"><td><%= esc(user.getUserLogin()) %></td><td><%= esc(user.getFirstName()) %></td><td><%= esc(user.getLastName()) %></td><td><%= esc(user.getPartnerName()) %></td><td><%= esc(functions == null ? null : functions.get(user.getUserKey())) %></td></tr>
<% } %></table>
<p><%= list.getCount() %> users. Page <%= pageNumber %> of <%= pages %>.
<% if (pageNumber > 1) { %><a href="?cmd=SysUserData&amp;ACTION_TYPE=PAGING&amp;PageNumber=<%= pageNumber - 1 %><%= sort %>">Previous</a><% } %>
<% if (pageNumber < pages) { %><a href="?cmd=SysUserData&amp;ACTION_TYPE=PAGING&amp;PageNumber=<%= pageNumber + 1 %><%= sort %>">Next</a><% } %></p>
<p><a href="?cmd=HomePageDisplay">Home</a></p>
</body>
</html>
