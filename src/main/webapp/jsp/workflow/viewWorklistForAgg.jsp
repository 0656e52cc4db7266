<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewWorklistForAgg: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewWorklistForAgg</title></head>
<body><h3>viewWorklistForAgg</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
