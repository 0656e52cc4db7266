<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of pageProcessVapInfo: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pageProcessVapInfo</title></head>
<body><h3>pageProcessVapInfo</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
