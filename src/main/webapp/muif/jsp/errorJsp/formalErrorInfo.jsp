<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 错误信息: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>错误信息</title></head>
<body><h3>错误信息</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
