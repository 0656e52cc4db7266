<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewChildProcess: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewChildProcess</title></head>
<body><h3>viewChildProcess</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
