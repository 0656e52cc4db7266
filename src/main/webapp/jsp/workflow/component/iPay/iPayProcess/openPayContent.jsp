<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of openPayContent: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>openPayContent</title></head>
<body><h3>openPayContent</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
