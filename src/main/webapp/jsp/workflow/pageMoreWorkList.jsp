<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="/worklist" prefix="wl" %>
<%@ taglib uri="/businessQuery" prefix="bq" %>
<%-- All of the user's worklist: the worklist tag with the scope and time flags the controller sets,
     then every value the controller forwards. Open with _width and _height (the body lays out to that size). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pageMoreWorkList</title></head>
<body><h3>pageMoreWorkList</h3>
<s:body>
  <wl:worklist name="moreWorklist" scope="${scope}" showtlsj="${showtlsj}"
      showBusinessTime="${showBusinessTime}" showPICreateTime="${showPICreateTime}">
    <bq:listTitle value="待办事项"/>
    <bq:normalItem/>
    <bq:warnItem/>
    <bq:exceedItem/>
  </wl:worklist>
</s:body>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
