<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>列宽</title></head>
<body><textarea name="widthConfig" readonly>${widthConfig}</textarea></body></html>
