<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of wx_native_pay: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>wx_native_pay</title></head>
<body><h3>wx_native_pay</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
