<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 运行历史: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>运行历史</title></head>
<body><h3>运行历史</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
