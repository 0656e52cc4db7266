<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of logonDialog: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>logonDialog</title></head>
<body><h3>logonDialog</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
