<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 机构公戳: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>机构公戳</title></head>
<body><h3>机构公戳</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
