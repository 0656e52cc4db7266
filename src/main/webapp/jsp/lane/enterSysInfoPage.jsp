<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 系统信息. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>系统信息</title></head>
<body><h3>系统信息</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
