<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of waitRT: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>waitRT</title></head>
<body><h3>waitRT</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
