<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- Restored business scene (BizSceneLoggerController.restore/fillSheet): the saved scene as JSON, with its id tid --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>业务现场还原</title></head>
<body>
<div id="tid"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("tid"))) %></div>
<pre id="bizScene"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("bizScene"))) %></pre>
</body></html>
