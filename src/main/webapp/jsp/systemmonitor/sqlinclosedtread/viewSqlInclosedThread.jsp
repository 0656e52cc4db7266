<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 已结束线程中的SQL. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>已结束线程中的SQL</title></head>
<body><h3>已结束线程中的SQL</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
