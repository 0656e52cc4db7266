<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 试执行SQL. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>试执行SQL</title></head>
<body><h3>试执行SQL</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
