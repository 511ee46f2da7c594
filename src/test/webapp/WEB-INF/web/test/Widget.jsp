<%@ page contentType="text/html; charset=UTF-8" %>Widget for <%= request.getParameter("name") %>
