<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 更新公告: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>更新公告</title></head>
<body><h3>更新公告</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
