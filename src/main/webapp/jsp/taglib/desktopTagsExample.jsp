<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%-- Example of the desktop tag library: a form with several widgets in a panel, tabs, a layout with a
     field set and a segment, sheet and lane containers, a dock bar, a menu bar and a multi-file upload.
     Open as /jsp/taglib/desktopTagsExample.jsp?_width=1000&_height=600 (the body tag lays out to these sizes). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>desktop tags</title></head>
<body>
<s:body>
  <s:menuBar name="exampleMenu"/>
  <s:panel name="examplePanel" height="260">
    <s:form name="exampleForm" colCount="4">
      <s:formTitle value="人员信息">
        <s:titleButtons name="exampleTitleButtons"/>
      </s:formTitle>
      <s:textInput name="xm" dataType="string" labelValue="姓名" required="true" colspan="2"/>
      <s:password name="mm" labelValue="密码" colspan="2"/>
      <s:checkbox name="sfyx" labelValue="是否有效" colspan="2"/>
      <s:radio name="xb" labelValue="性别" code="XB" colspan="2"/>
      <s:multiLineText name="bz" labelValue="备注" rowspan="3" colspan="4"/>
      <s:buttons>
        <s:button name="save" value="保存" onclick="alert('save')">
          <s:popMenu popValue="另存为" href="alert('saveAs')"/>
          <s:popMenuLine/>
        </s:button>
      </s:buttons>
    </s:form>
  </s:panel>
  <s:tab name="exampleTab">
    <s:tabPage name="page1" labelValue="第一页">
      <s:form name="pageForm" colCount="2">
        <s:label name="tip" value="页签中的表单"/>
      </s:form>
    </s:tabPage>
    <s:tabPage name="page2" labelValue="第二页">
      <%-- the remaining layout containers and form widgets --%>
      <s:hLayout name="exampleLayout" height="300">
        <s:fieldSet name="exampleFieldSet" labelValue="更多控件">
          <s:form name="moreForm" colCount="4">
            <s:dropdown name="mz" labelValue="民族" code="1:汉族;2:其他" colspan="2"/>
            <s:multiSelect name="ah" labelValue="爱好" code="1:读书;2:运动" colspan="2"/>
            <s:checkboxList name="yy" labelValue="语言" code="1:中文;2:英文" colspan="2"/>
            <s:lovInput name="dw" labelValue="单位" lovUrl="lov.do" colspan="2"/>
            <s:fileSelector name="fj" labelValue="附件" colspan="2"/>
            <s:dropdownGrid name="xbgrid" labelValue="性别表" ddgridDataName="xbexample" colspan="2"/>
            <s:nextLine/>
            <s:cell colspan="2"/>
            <s:picLabel name="picTip" value="图片标签" iconId="info" colspan="2"/>
            <s:collapsibleBlock name="more" value="可折叠块" colCount="4">
              <s:textInput name="dh" dataType="string" labelValue="电话" colspan="2"/>
            </s:collapsibleBlock>
            <s:buttons>
              <s:smallerButton name="small" value="小按钮"/>
              <s:picButton name="pic" iconId="save" title="图片按钮"/>
            </s:buttons>
          </s:form>
        </s:fieldSet>
        <s:segment name="exampleSegment">
          <s:segmentTitle value="段落"/>
          <s:linkButton name="link" value="链接按钮" onclick="alert('link')"/>
        </s:segment>
      </s:hLayout>
      <s:multiFileUpload name="exampleUpload" labelValue="附件上传" action="beSessionUtil.do?method=isUserExist" height="120"/>
      <s:sheetContainer name="exampleSheets" height="100"/>
      <s:laneContainer name="exampleLanes" height="100"/>
    </s:tabPage>
  </s:tab>
  <s:sDockBar name="exampleBar">
    <s:sDockBarItem name="item1" title="项一" url="about:blank"/>
  </s:sDockBar>
</s:body>
</body></html>
