<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.solvovex.framework.util.*" %>
<%-- P3: plainest view of 会话对象: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>会话对象</title></head>
<body><h3>会话对象</h3>
<%
  for (Enumeration<String> en = request.getAttributeNames(); en.hasMoreElements();) {
    String key = en.nextElement();
    if (key.indexOf('.') >= 0) continue;
    Object v = request.getAttribute(key);
    if (v instanceof DataStore) {
      DataStore ds = (DataStore) v;
%><table border="1" id="<%= key %>"><caption><%= key %></caption><%
      for (int i = 0; i < ds.rowCount(); i++) {
        %><tr><%
        for (Object o : ds.getRow(i).entrySet()) { Map.Entry c = (Map.Entry) o;
          %><td title="<%= c.getKey() %>"><%= String.valueOf(c.getValue()).replace("<", "&lt;") %></td><%
        }
        %></tr><%
      }
%></table><%
    } else {
%><div id="<%= key %>"><%= key %>: <%= String.valueOf(v).replace("<", "&lt;") %></div><%
    }
  }
%>
</body></html>
