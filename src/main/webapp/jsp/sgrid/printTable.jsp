<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>导出</title></head>
<body>
<form method="post" action="sGrid.do?method=exportGridData">
  <input type="hidden" name="gridSessionID" value="${param.gridSessionID}">
  <input type="hidden" name="columnsInfo" value="<%= String.valueOf(request.getParameter("columnsInfo")).replace("\"", "&quot;") %>">
<% String[][] choices = {{"format", "format"}, {"scope", "scope"}, {"exportSum", "exportsum"}};
   for (String[] c : choices) {
     DataStore ds = (DataStore) request.getAttribute(c[1]); %>
  <select name="<%= c[0] %>">
<%   for (int i = 0; ds != null && i < ds.rowCount(); i++) { %>
    <option value="<%= ds.getString(i, "value") %>"><%= ds.getString(i, "content") %></option>
<%   } %>
  </select>
<% } %>
  <input type="text" name="fileName" value="${param.fileName}">
  <button type="submit">导出</button>
</form>
</body></html>
