<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Licence information (CertManageController.openCertIssueInfoPage); certinfo is empty while checking is off --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>软件授权信息</title></head>
<body>
<div class="certinfo">
  <div>授权码：<span id="sqm">${certinfo[0].sqm}</span></div>
  <div>授权有效期：<span id="sqyxq">${certinfo[0].sqyxq}</span></div>
  <div class="redtip" style="color:red">${certinfo[0].showredtip ? certinfo[0].redtip : ''}</div>
</div>
</body></html>
