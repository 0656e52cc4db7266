<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${gridTitle}</title></head>
<body>
<form method="post" action="sGrid.do?method=initGridPrinter">
  <input type="hidden" name="gridSessionid" value="${gridSessionID}">
  <input type="hidden" name="columnInfos" value="<%= String.valueOf(request.getAttribute("columnInfos")).replace("\"", "&quot;") %>">
  <input type="hidden" name="gridTitle" value="${gridTitle}">
  <div class="title">${gridTitle}</div>
  <button type="submit">打印</button>
</form>
</body></html>
