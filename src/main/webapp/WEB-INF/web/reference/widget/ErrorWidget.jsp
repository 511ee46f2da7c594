<%@ page contentType="text/html; charset=UTF-8" %><%
  // The page of the message type ErrorWidget: shown by WidgetController in place of a widget
  // that failed, with the stack trace of the failure.
  String stack = String.valueOf(request.getAttribute("exception"));
%><div class="widget">
<h2>This part of the page could not be shown</h2>
<pre><%= stack.replace("&", "&amp;").replace("<", "&lt;") %></pre>
</div>
