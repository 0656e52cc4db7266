<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>选择</title></head>
<body>
<select name="${key}">
<% DataStore vds = (DataStore) request.getAttribute("vds");
   String key = (String) request.getAttribute("key");
   for (int i = 0; vds != null && i < vds.rowCount(); i++) { %>
  <option value="<%= vds.getString(i, key) %>"><%= vds.getString(i, "content") %></option>
<% } %>
</select>
</body></html>
