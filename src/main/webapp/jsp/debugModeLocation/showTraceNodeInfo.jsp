<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 跟踪节点: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>跟踪节点</title></head>
<body><h3>跟踪节点</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
