<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>树</title></head>
<body><div class="tree" data-tree="${treeName}"></div></body></html>
