<%@ page contentType="text/html; charset=UTF-8" %>English forward page <%= request.getAttribute("core.jsp") %>
