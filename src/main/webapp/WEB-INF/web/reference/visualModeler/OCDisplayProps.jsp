<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /** A text field: label, parameter, attribute with the stored value. */
  static String text(HttpServletRequest request, String label, String param, String attribute) {
    return "<tr><td>" + label + "</td><td><input type=\"text\" name=\"" + param + "\" value=\"" + esc(request.getAttribute(attribute)) + "\"></td></tr>\n";
  }

  /** A check box, checked when the stored value is the given one. */
  static String check(HttpServletRequest request, String label, String param, String attribute, String checked) {
    return "<tr><td>" + label + "</td><td><input type=\"checkbox\" name=\"" + param + "\""
        + (checked.equals(request.getAttribute(attribute)) ? " checked" : "") + "></td></tr>\n";
  }

  /** A list of choices by value, shown by label. */
  static String select(String param, List labels, List values, Object selected) {
    StringBuilder s = new StringBuilder("<select name=\"" + param + "\"><option value=\"\"></option>");
    for (int i = 0; i < values.size(); i++) {
      s.append("<option value=\"").append(esc(values.get(i))).append("\"").append(String.valueOf(values.get(i)).equals(selected) ? " selected" : "")
          .append(">").append(esc(labels.get(i))).append("</option>");
    }
    return s.append("</select>").toString();
  }
%><%
  // The page of the message type VMOCDisplayProps (OCDisplayPropsController): the display
  // properties ("UI: ...") of the option class entityId (VMParentId), saved with op=save. An omni
  // model (session _modelVersion v2) offers the omni controls and their recommendations.
  boolean omni = request.getAttribute("omniControlNames") != null;
  Map styles = (Map) request.getAttribute("styles");
  List styleNames = styles == null ? new ArrayList() : new ArrayList(new TreeMap(styles).keySet());
  List styleValues = new ArrayList();
  for (Iterator i = styleNames.iterator(); i.hasNext();) styleValues.add(styles.get(i.next()));
%><html>
<head><title>Option class display properties</title></head>
<body>
<h1>Option class display properties</h1>
<form method="post">
  <input type="hidden" name="cmd" value="VMOCDisplayProps">
  <input type="hidden" name="entityId" value="<%= esc(request.getAttribute("VMParentId")) %>">
  <input type="hidden" name="op" value="save">
  <table>
<%= text(request, "Item display name", "itemdisplayname", "itemdisplayname") %>
<%= text(request, "Constant guiding text", "constant_text", "ConstantGuidingText") %>
<%= text(request, "Guiding text before a pick", "prepick_text", "PreGuidingText") %>
<%= text(request, "Guiding text after a pick", "postpick_text", "PostGuidingText") %>
    <tr><td>Help me decide</td><td><textarea name="help_me_decide"><%= esc(request.getAttribute("HelpMeDecideText")) %></textarea></td></tr>
<%= text(request, "Help URL", "help_url", "HelpUrl") %>
<%= text(request, "Icon graphic", "icon_graphic", "IconGraphic") %>
<%= text(request, "Automatic post", "autopost", "AutoPost") %>
<% if (omni) { %>    <tr><td>Control</td><td><%= select("uicontrol", (List) request.getAttribute("omniControlNames"), (List) request.getAttribute("omniControlValues"), request.getAttribute("Control")) %></td></tr>
    <tr><td>Control recommendation</td><td><input type="text" name="uicontrolrec" value="<%= esc(request.getAttribute("ControlRecommendation")) %>"> <%= esc(request.getAttribute("omniControlRecommendationMap")) %></td></tr>
<% } else { %>    <tr><td>Control</td><td><%= select("uicontrol", (List) request.getAttribute("controlNames"), (List) request.getAttribute("controlPages"), request.getAttribute("Control")) %></td></tr>
<% } %><%= text(request, "Option class view", "ocview", "OCView") %>
<%= text(request, "Allowed quantities", "qty_values", "PQValuesAllowed") %>
<%= text(request, "Pricing style", "pricing_style", "PricingStyle") %>
<%= text(request, "Price", "price", "Price") %>
<%= text(request, "Lead time", "leadtime", "LeadTime") %>
<%= check(request, "Ignore in quote", "ignore", "IgnoreInQuote", "yes") %>
<%= check(request, "Required", "required", "OCRequired", "true") %>
<%= check(request, "Default selection", "default_selection", "DefaultSelection", "yes") %>
<%= text(request, "Prevent selection", "prevent_selection", "PreventSelection") %>
<%= text(request, "Column span", "column_span", "ColumnSpan") %>
<%= text(request, "Skip columns", "skip_columns", "SkipColumns") %>
<%= check(request, "End row", "end_row", "EndRow", "yes") %>
<%= text(request, "Row span", "row_span", "RowSpan") %>
<%= check(request, "Suppress name display", "supress_named_display", "SuppressNameDisplay", "yes") %>
<%= check(request, "Show item images", "show_item_images", "ShowItemImages", "yes") %>
<%= text(request, "Column headings", "column_headings", "ColumnHeadings") %>
<%= text(request, "Column properties", "column_properties", "ColumnProperties") %>
<%= text(request, "Column alignment", "column_alignment", "ColumnAlignment") %>
<%= check(request, "Hide the none selection", "supress_none_selected", "HideNoneSelection", "yes") %>
<%= text(request, "Alignment", "alignment", "Alignment") %>
<% if (!omni) { %>    <tr><td>Cell HTML class</td><td><%= select("config_cell_html", styleNames, styleValues, request.getAttribute("ConfigCellHtmlClass")) %></td></tr>
<% } %>  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
