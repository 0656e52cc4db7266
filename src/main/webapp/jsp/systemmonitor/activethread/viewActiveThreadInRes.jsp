<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 活动线程. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>活动线程</title></head>
<body><h3>活动线程</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
