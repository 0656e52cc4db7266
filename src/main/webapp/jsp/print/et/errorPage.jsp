<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Plain view of a failed print: the exception PrintFactory puts in the request. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>打印出错</title></head>
<body><h3>打印出错</h3>
<div id="exception"><%= String.valueOf(request.getAttribute("exception")).replace("<", "&lt;") %></div>
</body></html>
