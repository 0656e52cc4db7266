<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 线程跟踪设置. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>线程跟踪设置</title></head>
<body><h3>线程跟踪设置</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
