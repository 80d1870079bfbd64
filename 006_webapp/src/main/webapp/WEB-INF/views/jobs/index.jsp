<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>计划任务管理</title></head>
<body>
<h1>计划任务管理</h1>
<form action="search" method="get">
  名称包含 <input name="search_LIKE_name"/>
  每页 <input name="P_pagesize" value="10" size="3"/>
  <button type="submit">查询</button>
</form>
<p><a href="new">新增计划任务</a></p>
</body></html>
