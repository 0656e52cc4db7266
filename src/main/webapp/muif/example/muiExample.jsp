<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/mui" prefix="mui" %>
<%-- rows the list view shows; a page or controller parks them in a scope under the tag's dataSource name --%>
<%
  com.solvovex.framework.util.DataStore rows = new com.solvovex.framework.util.DataStore();
  rows.put(0, "title", "申请一");
  rows.put(0, "amount", 12.5);
  rows.put(0, "day", "20240102");
  rows.put(1, "title", "申请二");
  rows.put(1, "amount", "7");
  rows.put(1, "day", "");
  request.setAttribute("exampleRows", rows);
%>
<%-- Example of the MUI tags; open with ?_width=375&_height=600 (the body lays out to that size). --%>
<mui:body>
  <mui:resTitle name="title" value="示例"/>
  <mui:panel name="main" height="auto">
    <mui:form name="userForm">
      <mui:formTitle name="formTitle" value="基本信息"/>
      <mui:stringBox name="username" labelValue="姓名" value="张三" required="true"/>
      <mui:singleDropdown name="sex" labelValue="性别" arrayCode="1:男,2:女" value="1"/>
      <mui:numberBox name="age" labelValue="年龄" value="30"/>
      <mui:label name="note" value="备注">
        <mui:suffix>
          <mui:suffixLabel name="unit" value="元"/>
        </mui:suffix>
      </mui:label>
    </mui:form>
    <mui:badgeGroup name="badges">
      <mui:badge name="todo" value="待办"/>
    </mui:badgeGroup>
    <mui:latticeGroup name="lattices">
      <mui:lattice name="news" value="消息"/>
    </mui:latticeGroup>
    <mui:listView name="list" dataSource="exampleRows" height="200">
      <mui:listPanel name="row">
        <mui:listText name="title" labelValue="标题"/>
        <mui:listNumber name="amount" labelValue="金额" required="true"/>
        <mui:listDate name="day" labelValue="日期" sourceMask="yyyyMMdd"/>
      </mui:listPanel>
    </mui:listView>
  </mui:panel>
</mui:body>
