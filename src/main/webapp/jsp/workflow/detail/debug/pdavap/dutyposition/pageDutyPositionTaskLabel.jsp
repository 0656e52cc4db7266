<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- P10: plainest view pageDutyPositionTaskLabel: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pageDutyPositionTaskLabel</title></head>
<body><h3>pageDutyPositionTaskLabel</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
