<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewTaskComment: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewTaskComment</title></head>
<body><h3>viewTaskComment</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
