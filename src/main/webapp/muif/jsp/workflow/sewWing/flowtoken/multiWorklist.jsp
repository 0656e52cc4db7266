<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- P10: plainest view multiWorklist: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>multiWorklist</title></head>
<body><h3>multiWorklist</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
