<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/mui" prefix="mui" %>
<%-- P8 example of the MUI tags; open with ?_width=375&_height=600 (the body lays out to that size). --%>
<mui:body>
  <mui:resTitle name="title" value="示例"/>
  <mui:panel name="main" height="auto">
    <mui:form name="userForm">
      <mui:formTitle name="formTitle" value="基本信息"/>
      <mui:stringBox name="username" labelValue="姓名" value="张三" required="true"/>
      <mui:singleDropdown name="sex" labelValue="性别" arrayCode="1:男,2:女" value="1"/>
      <mui:numberBox name="age" labelValue="年龄" value="30"/>
    </mui:form>
    <mui:badgeGroup name="badges">
      <mui:badge name="todo" value="待办"/>
    </mui:badgeGroup>
    <mui:latticeGroup name="lattices">
      <mui:lattice name="news" value="消息"/>
    </mui:latticeGroup>
  </mui:panel>
</mui:body>
