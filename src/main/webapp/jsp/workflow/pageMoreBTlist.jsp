<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="/btilist" prefix="bt" %>
<%@ taglib uri="/businessQuery" prefix="bq" %>
<%-- All background tasks of the query: the background-task list tag, then every value the
     controller forwards (the btlist rows). Open with _width and _height (the body lays out to that size). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pageMoreBTlist</title></head>
<body><h3>pageMoreBTlist</h3>
<s:body>
  <bt:btList name="moreBTList">
    <bq:listTitle value="后台任务（${empty btlist ? 0 : btlist.rowCount()}）"/>
    <bt:btItem/>
  </bt:btList>
</s:body>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
