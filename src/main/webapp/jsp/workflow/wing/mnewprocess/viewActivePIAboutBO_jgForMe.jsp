<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewActivePIAboutBO_jgForMe: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewActivePIAboutBO_jgForMe</title></head>
<body><h3>viewActivePIAboutBO_jgForMe</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
