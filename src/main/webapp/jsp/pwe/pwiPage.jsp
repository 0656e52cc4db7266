<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 计划任务实例: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>计划任务实例</title></head>
<body><h3>计划任务实例</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
