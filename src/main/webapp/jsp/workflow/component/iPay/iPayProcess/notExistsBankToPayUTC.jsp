<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of notExistsBankToPayUTC: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>notExistsBankToPayUTC</title></head>
<body><h3>notExistsBankToPayUTC</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
