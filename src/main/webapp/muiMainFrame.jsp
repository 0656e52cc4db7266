<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>sef</title></head>
<body><div id="usersession">${__usersession_uuid}</div></body></html>
