<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of selectPdaVersionRES: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>selectPdaVersionRES</title></head>
<body><h3>selectPdaVersionRES</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
