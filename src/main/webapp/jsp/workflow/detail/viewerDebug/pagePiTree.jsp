<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="http://www.solvovex.com/taglib/sgrid" prefix="g" %>
<%-- The viewer's debug tree of the instance (piid), the part menu_type (pi, pda, pd) chooses, built by
     viewerDebug.PiBOPTree through smartTree.do; then every value the controller forwards.
     Open with _width and _height (the body lays out to that size). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pagePiTree</title></head>
<body><h3>pagePiTree</h3>
<s:body>
  <g:tree treeName="piTree" className="com.solvovex.apps.process.detail.viewerDebug.PiBOPTree" initMethod="piBOPTreeRoot">
    <g:para key="piid" value="${piid}"/>
    <g:para key="menu_type" value="${menu_type}"/>
  </g:tree>
</s:body>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
