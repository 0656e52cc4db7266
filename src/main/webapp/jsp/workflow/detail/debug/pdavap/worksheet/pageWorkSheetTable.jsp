<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of pageWorkSheetTable: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pageWorkSheetTable</title></head>
<body><h3>pageWorkSheetTable</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
