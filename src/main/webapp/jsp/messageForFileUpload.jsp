<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>提示</title></head>
<body><div class="messageForFileUpload">${message}</div></body></html>
