<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="/worklist" prefix="wl" %>
<%@ taglib uri="/businessQuery" prefix="bq" %>
<%-- The tasks to choose from after a step: the worklist tag titled with the number of tasks the
     controller found for the process, then every value the controller forwards (piid, worklistds).
     Open with _width and _height (the body lays out to that size). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>resSelectWorklist</title></head>
<body><h3>resSelectWorklist</h3>
<s:body>
  <wl:worklist name="selectWorklist">
    <bq:listTitle value="待办事项（${empty worklistds ? 0 : worklistds.rowCount()}）"/>
    <bq:normalItem/>
  </wl:worklist>
</s:body>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
