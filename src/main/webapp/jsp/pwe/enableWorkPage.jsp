<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 启用的计划任务: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>启用的计划任务</title></head>
<body><h3>启用的计划任务</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
