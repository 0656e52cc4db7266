<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>重新登录</title></head>
<body><div id="muiImitateLogon">重新登录</div></body></html>
