<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of 线程SQL跟踪明细. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>线程SQL跟踪明细</title></head>
<body><h3>线程SQL跟踪明细</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
