<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.apps.visualModeler.presentation.*,com.selnolia.apps.visualModeler.util.ConflictResolver" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /** The destinations of the copy below those given (the model group tree), with their type and key. */
  static String tree(List nodes) throws Exception {
    StringBuilder s = new StringBuilder("<ul>");
    for (Iterator i = nodes == null ? Collections.EMPTY_LIST.iterator() : nodes.iterator(); i.hasNext();) {
      Object node = i.next();
      if (node instanceof TVMGCopyDest) {
        TVMGCopyDest group = (TVMGCopyDest) node;
        s.append("<li class=\"dest\">").append(esc(group.getName())).append(" (MG ").append(group.getId()).append(")")
            .append(tree(group.getChildren())).append("</li>");
      } else {
        TreeViewModelNoChildren root = (TreeViewModelNoChildren) node;
        String type = node instanceof TVOISACopyDest ? "OISARoot" : node instanceof TVOCSACopyDest ? "OCSARoot" : "ModRoot";
        s.append("<li class=\"dest\">").append(esc(root.getName())).append(" (").append(type).append(" ").append(root.getId()).append(")</li>");
      }
    }
    return s.append("</ul>").toString();
  }
%><%
  // The page of the message type VMCopy (CopyController): copies the source (sourceId of
  // sourceType: MG, ModRoot, OCSARoot, OISARoot, OC, OI, Subassembly) to the destination (destId
  // of destType) as destName; "Check" only reports conflicts, "Copy" (continueCopying) copies
  // when there are none. On the rules tab (chkTabName rules-<rule key>) the rule is copied, or
  // moved, to a group (destType MG) or model (destType 1, destId the model's key).
  String sourceType = request.getParameter("sourceType");
  Hashtable conflicts = (Hashtable) request.getAttribute("conflicts");
  List nameConflicts = conflicts == null ? null : (List) conflicts.get("NAME_CONFLICTS");
  List conflictRules = (List) request.getAttribute("conflictRules");
  List conflictProperties = (List) request.getAttribute("conflictProperties");
  String chkTabName = request.getParameter("chkTabName");
%><html>
<head><title>Copy</title></head>
<body>
<h1>Copy</h1>
<p><%= esc(request.getAttribute("sourceHeader")) %>: <span class="sourcePath"><%= esc(request.getAttribute("sourcePath")) %></span></p>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error"><%= esc(request.getAttribute("errorMessage")) %></p>
<% } %><% if (nameConflicts != null) {
     for (Iterator i = nameConflicts.iterator(); i.hasNext();) { ConflictResolver c = (ConflictResolver) i.next(); %><p class="conflict"><%= esc(c.getMessage()) %></p>
<%   }
   } %><% if (conflictRules != null) { %><p class="conflict">Rules of that name there: <%= esc(conflictRules) %></p>
<% } %><% if (conflictProperties != null) { %><p class="conflict">Properties of another type there: <%= esc(conflictProperties) %></p>
<% } %><% if (conflicts != null && nameConflicts == null && conflictRules == null && conflictProperties == null
       && request.getAttribute("errorMessage") == null && (request.getParameter("continueCopying") != null || chkTabName.startsWith("rules-"))) { %><p class="done">Copied.</p>
<% } %><form method="post">
  <input type="hidden" name="cmd" value="VMCopy">
  <input type="hidden" name="pagetype" value="doingcopy">
  <input type="hidden" name="sourceId" value="<%= esc(request.getParameter("sourceId")) %>">
  <input type="hidden" name="sourceType" value="<%= esc(sourceType) %>">
  <input type="hidden" name="chkTabName" value="<%= esc(chkTabName) %>">
  <input type="hidden" name="ruleId" value="<%= esc(request.getParameter("ruleId")) %>">
  <p><%= esc(request.getAttribute("destinationHeader")) %>:
    type <input type="text" name="destType" value="<%= esc(request.getParameter("destType")) %>">
    key <input type="text" name="destId" value="<%= esc(request.getParameter("destId")) %>">
    as <input type="text" name="destName" value="<%= esc(request.getParameter("destName") != null ? request.getParameter("destName") : request.getAttribute("ruleName")) %>">
    <select name="functype"><option>copy</option><option<%= "move".equals(request.getParameter("functype")) ? " selected" : "" %>>move</option></select></p>
  <input type="submit" value="Check">
  <button name="continueCopying" value="continueCopying">Copy</button>
</form>
<h2>Destinations</h2>
<%= tree(new TVMGCopyDest("sourceType=" + ("ModRoot".equals(sourceType) ? "Mod" : sourceType)).getTopLevelEntities()) %>
</body>
</html>
