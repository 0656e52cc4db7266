<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of viewWorkSheet: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>viewWorkSheet</title></head>
<body><h3>viewWorkSheet</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
