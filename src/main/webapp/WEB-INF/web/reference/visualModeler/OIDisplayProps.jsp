<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.apps.visualModeler.util.VMConstants" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /** A text field: label, parameter, attribute with the stored value. */
  static String text(HttpServletRequest request, String label, String param, String attribute) {
    return "<tr><td>" + label + "</td><td><input type=\"text\" name=\"" + param + "\" value=\"" + esc(request.getAttribute(attribute)) + "\"></td></tr>\n";
  }

  /** A yes/no check box (stored "yes", else "no"). */
  static String check(HttpServletRequest request, String label, String param, String attribute) {
    return "<tr><td>" + label + "</td><td><input type=\"checkbox\" name=\"" + param + "\" value=\"yes\""
        + ("yes".equals(request.getAttribute(attribute)) ? " checked" : "") + "></td></tr>\n";
  }
%><%
  // The page of the message type VMOIDisplayProps (OIDisplayPropsController): the display
  // properties ("UI: ...") and sub-model settings ("CONFIG: ...") of the option item entityId
  // (VMParentId), saved with op=save; the control of its option class (Control); a user-entered
  // value of the type UEVType (a value starting with "=" is a formula).
  String uevType = (String) request.getAttribute("UEVType");
  List sections = (List) request.getAttribute("sectionList");
%><html>
<head><title>Option item display properties</title></head>
<body>
<h1>Option item display properties</h1>
<p>Control of the option class: <span class="control"><%= esc(request.getAttribute("Control")) %></span></p>
<% if ("true".equals(request.getAttribute("properror"))) { %><p class="error">The assignment property is not a property of that type in scope.</p>
<% } %><form method="post">
  <input type="hidden" name="cmd" value="VMOIDisplayProps">
  <input type="hidden" name="entityId" value="<%= esc(request.getAttribute("VMParentId")) %>">
  <input type="hidden" name="op" value="save">
  <table>
<%= check(request, "Disabled", "disabledItem", "disabledItem") %>
<%= text(request, "Price", "price", "Price") %>
<%= text(request, "Lead time", "leadtime", "LeadTime") %>
<%= check(request, "Ignore in quote", "ignore", "IgnoreInQuote") %>
<%= check(request, "Recommend", "recommend", "recommendItem") %>
<%= check(request, "Default selection", "default_selection", "DefaultSelection") %>
<%= check(request, "Suppress the none value", "uev_nonselection", "nonselection") %>
    <tr><td>Value type</td><td><select name="uev_type">
<% for (int t = 0; t < VMConstants.UI_UEV_TYPE_TEXT.length; t++) { %>      <option<%= VMConstants.UI_UEV_TYPE_TEXT[t].equalsIgnoreCase(uevType) ? " selected" : "" %>><%= VMConstants.UI_UEV_TYPE_TEXT[t] %></option>
<% } %>    </select></td></tr>
<%= text(request, "String value", "t_string", "String") %>
<%= text(request, "Numeric value", "t_numeric", "Numeric") %>
<%= text(request, "Integer value", "t_integer", "Integer") %>
<%= text(request, "Date value", "t_date", "Date") %>
<%= text(request, "Allowed values", "uev_allowedvalues", "UEVAllowedValues") %>
<%= text(request, "Assignment property", "uev_assignmentprop", "assignmentprop") %>
<%= text(request, "Value prefix", "uev_prefix", "UEVPrefix") %>
<%= text(request, "Value postfix", "uev_postfix", "UevPostfix") %>
<%= text(request, "Image", "item_image", "Image") %>
    <tr><td>Summary section</td><td><input type="text" name="summary_section" value="<%= esc(request.getAttribute("summarySection")) %>"> of <%= esc(sections) %></td></tr>
    <tr><td>Help me decide</td><td><textarea name="help_me_decide"><%= esc(request.getAttribute("HelpMeDecideText")) %></textarea></td></tr>
<%= text(request, "Sub-model", "config_submodelname", "configsubmodelname") %>
<%= text(request, "Sub-model return", "config_submodelreturn", "config_submodelreturn") %>
<%= text(request, "Validate sub-model", "config_validatesubmodel", "config_validatesubmodel") %>
  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
