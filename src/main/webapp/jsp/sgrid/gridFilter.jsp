<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>过滤</title></head>
<body>
<form method="post" action="sGrid.do?method=setFilter">
  <input type="hidden" name="gridSessionid" value="${param.gridSessionid}">
  <ul class="columns">
<% DataStore cols = (DataStore) request.getAttribute("dscolumns");
   for (int i = 0; cols != null && i < cols.rowCount(); i++) { %>
    <li data-column="<%= cols.getString(i, "value") %>"><%= cols.getString(i, "content") %></li>
<% } %>
  </ul>
  <input type="text" name="filter">
  <button type="submit">过滤</button>
</form>
</body></html>
