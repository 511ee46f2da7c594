<%@ page contentType="text/html; charset=UTF-8" %><%
  // The page of the message type WidgetFrameworkJSP: the frame WidgetFrameworkController puts a
  // widget in, with the widget's title above the widget's own page.
  String title = (String) request.getAttribute("widgetTitle");
  String widgetDataFile = (String) request.getAttribute("widgetDataFile");
%><div class="widget">
<h2><%= title == null ? "" : title.replace("&", "&amp;").replace("<", "&lt;") %></h2>
<jsp:include page="<%= widgetDataFile %>"/>
</div>
