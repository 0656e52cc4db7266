<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of doMNewProcessForMeEntrance: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>doMNewProcessForMeEntrance</title></head>
<body><h3>doMNewProcessForMeEntrance</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
