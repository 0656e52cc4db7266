<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of editOTIPdInfor: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>editOTIPdInfor</title></head>
<body><h3>editOTIPdInfor</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
