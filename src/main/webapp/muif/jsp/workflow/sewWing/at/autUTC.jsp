<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of autUTC: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>autUTC</title></head>
<body><h3>autUTC</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
