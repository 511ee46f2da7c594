<%@ page contentType="text/html; charset=UTF-8" %>[<%= ((com.selnolia.dcm.caf.controller.EchoBean) request.getAttribute("echo")).getText() %>]
