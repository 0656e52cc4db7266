<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of SQL试执行: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>SQL试执行</title></head>
<body><h3>SQL试执行</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
