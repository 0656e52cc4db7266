<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="/worklist" prefix="wl" %>
<%@ taglib uri="/btilist" prefix="bt" %>
<%@ taglib uri="/businessQuery" prefix="bq" %>
<%-- Example of the worklist, background-task list and business-query tags.
     Open as /jsp/taglib/processTagsExample.jsp?_width=1000&_height=600. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>process tags</title></head>
<body>
<s:body>
  <wl:worklist name="exampleWorklist" height="200">
    <bq:listTitle value="待办事项"/>
    <bq:normalItem/>
    <bq:warnItem fontColor="orange"/>
    <bq:exceedItem fontColor="red"/>
  </wl:worklist>
  <bt:btList name="exampleBTList" height="150">
    <bt:btItem/>
  </bt:btList>
  <bq:businessList name="exampleBusinessList" height="150">
    <bq:listTitle value="业务查询"/>
    <bq:normalItem/>
    <bq:finishedItem/>
  </bq:businessList>
</s:body>
</body></html>
