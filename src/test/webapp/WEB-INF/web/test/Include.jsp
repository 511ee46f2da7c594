<%@ page contentType="text/html; charset=UTF-8" %>Included in <%= request.getAttribute("javax.servlet.include.request_uri") %>
