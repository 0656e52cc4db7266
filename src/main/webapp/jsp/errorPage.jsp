<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>出错了</title></head>
<body><div class="errorPage">${message}</div></body></html>
