<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 业务异常: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>业务异常</title></head>
<body><h3>业务异常</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
