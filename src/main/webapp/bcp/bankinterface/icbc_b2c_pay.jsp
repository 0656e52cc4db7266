<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of icbc_b2c_pay: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>icbc_b2c_pay</title></head>
<body><h3>icbc_b2c_pay</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
