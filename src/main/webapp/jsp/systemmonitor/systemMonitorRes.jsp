<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 资源监测. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>资源监测</title></head>
<body><h3>资源监测</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
