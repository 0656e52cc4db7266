<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 最近执行的SQL. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>最近执行的SQL</title></head>
<body><h3>最近执行的SQL</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
