<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 会话对象: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>会话对象</title></head>
<body><h3>会话对象</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
