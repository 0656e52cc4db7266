<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.solvovex.com/taglib/desktop" prefix="s" %>
<%@ taglib uri="http://www.solvovex.com/taglib/sgrid" prefix="g" %>
<%-- The debug tree of the instance (piid): instance, version and definition, built by
     debug.tree.PiBOPTree through smartTree.do; then every value the controller forwards.
     Open with _width and _height (the body lays out to that size). --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>pagePiBop</title></head>
<body><h3>pagePiBop</h3>
<s:body>
  <g:tree treeName="piBopTree" className="com.solvovex.apps.process.detail.debug.tree.PiBOPTree" initMethod="piBOPTreeRoot">
    <g:para key="piid" value="${piid}"/>
  </g:tree>
</s:body>
<%@ include file="/jsp/plainView.jspf" %>
</body></html>
