<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- P10: plainest view attachmentViewOne: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>attachmentViewOne</title></head>
<body><h3>attachmentViewOne</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
