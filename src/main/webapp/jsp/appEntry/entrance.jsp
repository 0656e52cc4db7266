<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of entrance: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>entrance</title></head>
<body><h3>entrance</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
