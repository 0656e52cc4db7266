<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.solvovex.framework.util.*" %>
<%-- Plain view of 打印: every value the controller forwards, DataStores as tables. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>打印</title></head>
<body><h3>打印</h3>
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
    } else if (v instanceof com.solvovex.framework.dwPrint.PrintConfigInfo) {
      com.solvovex.framework.dwPrint.PrintConfigInfo p = (com.solvovex.framework.dwPrint.PrintConfigInfo) v;
%><div id="<%= key %>">template: <%= p.getFilePath() %>/<%= p.getFileName() %><pre><%= String.valueOf(p.getPrintData()).replace("<", "&lt;") %></pre></div><%
    } else {
%><div id="<%= key %>"><%= key %>: <%= String.valueOf(v).replace("<", "&lt;") %></div><%
    }
  }
%>
</body></html>
