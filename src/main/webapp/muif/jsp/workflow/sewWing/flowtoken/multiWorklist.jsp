<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/mui" prefix="mui" %>
<%@ taglib uri="/wingWorklist" prefix="wwl" %>
<%-- The tasks to choose from after a step: the MUI worklist tag titled with the number of tasks the
     controller found for the process, then every value the controller forwards (piid, worklistds).
     Open with _width and _height (the body lays out to that size). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>multiWorklist</title></head>
<body><h3>multiWorklist</h3>
<mui:body>
  <wwl:worklist name="multiWorklist">
    <wwl:worklistTitle value="待办事项（${empty worklistds ? 0 : worklistds.rowCount()}）"/>
  </wwl:worklist>
</mui:body>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
