<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 业务日志: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>业务日志</title></head>
<body><h3>业务日志</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
