<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of index: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>index</title></head>
<body><h3>index</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
