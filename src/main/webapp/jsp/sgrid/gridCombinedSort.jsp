<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>组合排序</title></head>
<body>
<form method="post" action="sGrid.do?method=sort">
  <input type="hidden" name="gridSessionid" value="${param.gridSessionid}">
  <select name="sortStr">
<% DataStore cols = (DataStore) request.getAttribute("dscolumns");
   for (int i = 0; cols != null && i < cols.rowCount(); i++) { %>
    <option value="<%= cols.getString(i, "value") %>"><%= cols.getString(i, "content") %></option>
<% } %>
  </select>
  <button type="submit">排序</button>
</form>
</body></html>
