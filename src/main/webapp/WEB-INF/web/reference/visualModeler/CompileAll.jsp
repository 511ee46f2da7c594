<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.apps.visualModeler.presentation.*,com.selnolia.apps.visualModeler.util.ModelGroupTree" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /**
   * The groups below those given (the model group tree), each to be chosen by its key, with their
   * models and subassemblies (to their general information).
   */
  static String groups(List nodes) throws Exception {
    StringBuilder s = new StringBuilder("<ul>");
    for (Iterator i = nodes == null ? Collections.EMPTY_LIST.iterator() : nodes.iterator(); i.hasNext();) {
      TreeViewModelGroup group = (TreeViewModelGroup) i.next();
      s.append("<li><label><input type=\"radio\" name=\"currentEntityId\" value=\"").append(group.getId()).append("\"> ")
          .append(esc(group.getName())).append("</label>").append(groups(group.getChildren())).append("<ul>");
      ModelGroupTree tree = ModelGroupTree.getInstance();
      for (Iterator m = tree.getLatestVersionsOfMGsModelsAndSubassemblies(tree.getMG(group.getId())).iterator(); m.hasNext();) {
        TreeViewModelNoChildren model = (TreeViewModelNoChildren) m.next();
        s.append("<li class=\"model\"><a href=\"?cmd=VMModelGeneralInfo&amp;entityId=").append(model.getId()).append("\">")
            .append(esc(model.getName())).append("</a></li>");
      }
      s.append("</ul></li>");
    }
    return s.append("</ul>").toString();
  }
%><%
  // The page of the message type VMCompileAll (CompileAllController): translates every model
  // of a model group and the groups below it (all groups when none is chosen), for the current
  // locale or all locales, as a job; op=compile starts it and goes to its status page.
%><html>
<head><title>Compile all</title></head>
<body>
<h1>Compile all</h1>
<p>As <%= esc(request.getAttribute("UserLogin")) %>.</p>
<form method="post">
  <input type="hidden" name="cmd" value="VMCompileAll">
  <input type="hidden" name="op" value="compile">
<%= groups(new TreeViewModelGroup().getTopLevelEntities()) %>
  <label><input type="checkbox" name="compileAllLocales" value="yes"> all locales</label>
  <input type="submit" value="Compile all">
</form>
</body>
</html>
