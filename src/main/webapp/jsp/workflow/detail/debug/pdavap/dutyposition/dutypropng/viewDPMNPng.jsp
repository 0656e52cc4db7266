<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewDPMNPng: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewDPMNPng</title></head>
<body><h3>viewDPMNPng</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
