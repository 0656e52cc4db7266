<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewActivePIAboutBO_jz: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewActivePIAboutBO_jz</title></head>
<body><h3>viewActivePIAboutBO_jz</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
