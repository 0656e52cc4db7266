<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of analysisCATFruitUTC: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>analysisCATFruitUTC</title></head>
<body><h3>analysisCATFruitUTC</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
