<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of doNewProcessByEntrance: every value the controller forwards. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>doNewProcessByEntrance</title></head>
<body><h3>doNewProcessByEntrance</h3>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
