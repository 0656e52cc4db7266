<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>批量赋值</title></head>
<body>
<!-- The caller's parameters come back as request attributes; batchSetMapping is {column: value}. -->
<form method="post" action="sGrid.do?method=<%= "gridMultiBatchSetColumns".equals("gridSingleBatchSet") ? "batchSetAllData" : "batchSetSelectedData" %>">
  <input type="hidden" name="gridSessionid" value="${gridSessionid}">
  <textarea name="batchSetMapping">{}</textarea>
  <button type="submit">确定</button>
</form>
</body></html>
