<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>调整列顺序</title></head>
<body>
<% String[] parts = {"frozencolumninfo", "unfrozencolumninfo"};
   for (String part : parts) {
     Object o = request.getAttribute(part); %>
<ol class="<%= part %>">
<%   if (o instanceof DataStore) { DataStore ds = (DataStore) o;
       for (int i = 0; i < ds.rowCount(); i++) { %>
  <li><%= ds.getRow(i) %></li>
<%     } } %>
</ol>
<% } %>
</body></html>
