<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of bcm_b2b_pay: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>bcm_b2b_pay</title></head>
<body><h3>bcm_b2b_pay</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
