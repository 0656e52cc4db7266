<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of cxSendNewsErrorUTC: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>cxSendNewsErrorUTC</title></head>
<body><h3>cxSendNewsErrorUTC</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
