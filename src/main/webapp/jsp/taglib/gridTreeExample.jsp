<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="http://www.solvovex.com/taglib/sgrid" prefix="g" %>
<%-- Example of a grid and a tree. Open as /jsp/taglib/gridTreeExample.jsp?_width=1000&_height=600.
     The tree asks smartTree.do for its nodes; the grid asks sGrid.do for the rows a controller parked with fillGrid. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>grid and tree</title></head>
<body>
<s:body>
  <g:tree treeName="exampleTree"/>
  <%-- A tree built by a builder class, expanded through smartTree.do --%>
  <g:tree treeName="sessionTree" className="com.solvovex.framework.sessionmonitor.SessionItemsEnumTree" initMethod="init"/>
  <g:grid name="exampleGrid" dataSource="__pageablegridds">
    <g:gridColumns>
      <g:gridTextInput name="xm" head="姓名" dataType="string"/>
      <g:gridTextInput name="je" head="金额" dataType="number" tail="sum"/>
      <g:gridCheckbox name="sfyx" head="是否有效"/>
    </g:gridColumns>
  </g:grid>
  <%-- Charts over the same data source as the grid --%>
  <g:bar name="exampleBar" title="金额" dataSource="__pageablegridds" xAxisDsColumnName="xm" height="300px">
    <g:series dsColumnName="je" title="金额"/>
  </g:bar>
  <g:pie name="examplePie" title="金额占比" dataSource="__pageablegridds" keyDsColunmName="xm" valueDsColunmName="je" height="300px"/>
</s:body>
