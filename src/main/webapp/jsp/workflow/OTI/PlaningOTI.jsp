<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of PlaningOTI: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>PlaningOTI</title></head>
<body><h3>PlaningOTI</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
