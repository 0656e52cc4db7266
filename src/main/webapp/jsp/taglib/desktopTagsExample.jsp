<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%-- P5: example of the desktop tag library: a form with several widgets in a panel, and tabs.
     Open as /jsp/taglib/desktopTagsExample.jsp?_width=1000&_height=600 (the body tag lays out to these sizes). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>desktop tags</title></head>
<body>
<s:body>
  <s:panel name="examplePanel" height="260">
    <s:form name="exampleForm" colCount="4">
      <s:formTitle value="人员信息"/>
      <s:textInput name="xm" dataType="string" labelValue="姓名" required="true" colspan="2"/>
      <s:password name="mm" labelValue="密码" colspan="2"/>
      <s:checkbox name="sfyx" labelValue="是否有效" colspan="2"/>
      <s:radio name="xb" labelValue="性别" code="XB" colspan="2"/>
      <s:multiLineText name="bz" labelValue="备注" rowspan="3" colspan="4"/>
      <s:buttons>
        <s:button name="save" value="保存" onclick="alert('save')"/>
      </s:buttons>
    </s:form>
  </s:panel>
  <s:tab name="exampleTab">
    <s:tabPage name="page1" labelValue="第一页">
      <s:form name="pageForm" colCount="2">
        <s:label name="tip" value="页签中的表单"/>
      </s:form>
    </s:tabPage>
    <s:tabPage name="page2" labelValue="第二页"/>
  </s:tab>
</s:body>
</body></html>
