<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 打印配置: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>打印配置</title></head>
<body><h3>打印配置</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
