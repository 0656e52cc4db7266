<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewActivePIAboutBO_jg: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewActivePIAboutBO_jg</title></head>
<body><h3>viewActivePIAboutBO_jg</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
