<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of nbc_b2b_pay: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>nbc_b2b_pay</title></head>
<body><h3>nbc_b2b_pay</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
