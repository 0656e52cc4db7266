<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.solvovex.framework.util.DataStore, com.solvovex.framework.util.DataObject, java.util.LinkedHashMap" %>
<%@ taglib prefix="m" uri="/WEB-INF/tlds/mobile.tld" %>
<%-- Example of the mobile tags. Call it with the screen size: mTagsExample.jsp?_width=360&_height=640 --%>
<%
	DataStore person = new DataStore();
	DataObject row = new DataObject();
	row.put("xm", "张三");
	row.put("xb", "1");
	person.addRow(row);
	request.setAttribute("person", person);
	LinkedHashMap<String, String> sex = new LinkedHashMap<String, String>();
	sex.put("1", "男");
	sex.put("2", "女");
	request.setAttribute("sex", sex);
	DataStore items = new DataStore();
	for (int i = 1; i <= 3; i++) {
		DataObject item = new DataObject();
		item.put("mc", "item" + i);
		item.put("sl", i * 10);
		items.addRow(item);
	}
	request.setAttribute("items", items);
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>mobile tags</title></head>
<body>
<m:lovBody haveLovButtons="false">
	<m:menuBar name="mainMenu"/>
	<m:panel name="top" height="auto">
		<m:form name="personForm" dataSource="person">
			<m:textInput name="xm" labelValue="姓名" dataType="string" required="true"/>
			<m:dropdown name="xb" labelValue="性别" codeMap="${sex}"/>
			<m:multiLineText name="bz" labelValue="备注"/>
			<m:searchLovInput name="dw" labelValue="单位" lovUrl="mobile/mTagsExample.jsp" searchKeys="dwmc,dwbh"/>
		</m:form>
	</m:panel>
	<m:sheetContainer name="sheets" height="120">
		<m:panel name="sheet1">
			<m:form name="sheetForm">
				<m:textInput name="bh" labelValue="编号" dataType="string"/>
			</m:form>
		</m:panel>
	</m:sheetContainer>
	<m:panel name="list">
		<m:grid name="itemGrid" dataSource="items">
			<m:gridColumns>
				<m:gridTextInput name="mc" head="名称" dataType="string"/>
				<m:gridTextInput name="sl" head="数量" dataType="number"/>
			</m:gridColumns>
		</m:grid>
	</m:panel>
</m:lovBody>
</body></html>
