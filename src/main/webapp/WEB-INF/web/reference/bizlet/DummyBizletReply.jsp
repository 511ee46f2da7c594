<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,com.selnolia.dcm.bizlet.*,com.selnolia.jsp.web.reference.bizlet.DummyBizletReplyInvoker" %><%!
  static String html(Object value) {
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
%><%
  // The reply of the message type DummyBizlet (BizRouter, DummyBizlet.dummy1): its result, read
  // from the page's invoker, and the violations of a failed validation.
  DummyBizletReplyInvoker result = (DummyBizletReplyInvoker) request.getAttribute("jsp.invoker");
  InputValues violations = (InputValues) request.getAttribute("validationError");
  DummyBean bean = result.getDummyBean();
%><html>
<head><title>DummyBizlet</title></head>
<body>
<h1>DummyBizlet.dummy1</h1>
<table>
<tr><td>stringParam</td><td><%= html(result.getStringParam()) %></td></tr>
<tr><td>longParam</td><td><%= html(result.getLongParam()) %></td></tr>
<tr><td>dummyBean.name</td><td><%= bean == null ? "" : html(bean.getName()) %></td></tr>
<tr><td>dummyBean.key</td><td><%= bean == null ? "" : html(bean.getKey()) %></td></tr>
</table>
<% if (violations != null) { %>
<h2>Violations</h2>
<table>
<%   for (Enumeration names = violations.getInputNames(); names.hasMoreElements(); ) {
       InputValue value = violations.getInputValue((String) names.nextElement());
       if (!value.violateConstraint()) continue;
       String detail = "";
       if (value instanceof ExpressionConstraintViolation) {
         detail = ((ExpressionConstraintViolation) value).getExpression();
       } else if (value instanceof RangeConstraintViolation) {
         RangeConstraintViolation range = (RangeConstraintViolation) value;
         detail = range.getMinValueAsDouble() + " to " + range.getMaxValueAsDouble();
       } %>
<tr><td><%= html(value.getParameterName()) %></td><td><%= value.getClass().getSimpleName() %></td><td><%= html(value.getParameterValue()) %></td><td><%= html(detail) %></td></tr>
<%   } %>
</table>
<% } %>
</body>
</html>
