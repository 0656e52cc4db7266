<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore" %>
<%-- Code list chosen from a form drop-down (SFormController.showSelectInForm): one row per code. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>选择</title></head>
<body>
<%
  DataStore vds = (DataStore) request.getAttribute("vds");
  String key = (String) request.getAttribute("key");
%>
<table class="dw-sform-dropdownlov" name="<%= key %>">
<%
  for (int i = 0; vds != null && i < vds.rowCount(); i++) {
    if (vds.getRow(i) == null || vds.getString(i, key) == null) continue;
%>
  <tr code="<%= vds.getString(i, key) %>"><td><%= vds.getString(i, key) %></td><td><%= vds.getString(i, "content") %></td></tr>
<% } %>
</table>
</body></html>
