<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of resRwts (choose the person to hand the task over to): every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>resRwts</title></head>
<body><h3>resRwts</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
