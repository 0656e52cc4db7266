<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of doNewProcessForMeByWingEntrance: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>doNewProcessForMeByWingEntrance</title></head>
<body><h3>doNewProcessForMeByWingEntrance</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
