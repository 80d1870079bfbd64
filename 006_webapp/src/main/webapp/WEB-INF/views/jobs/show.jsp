<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>计划任务</title></head>
<body>
<h1><c:out value="${model.name}"/></h1>
<table>
  <tr><td>ID</td><td>${model.id}</td></tr>
  <tr><td>描述</td><td><c:out value="${model.description}"/></td></tr>
  <tr><td>cron表达式</td><td><c:out value="${model.cronExpression}"/></td></tr>
  <tr><td>开始时间</td><td><fmt:formatDate value="${model.startTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
  <tr><td>结束时间</td><td><fmt:formatDate value="${model.endTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
  <tr><td>目标Bean</td><td><c:out value="${model.targetBean}"/></td></tr>
  <tr><td>目标方法</td><td><c:out value="${model.targetMethod}"/></td></tr>
  <tr><td>日历名称</td><td><c:out value="${model.calendarName}"/></td></tr>
  <tr><td>优先级</td><td>${model.priority}</td></tr>
  <tr><td>允许并发</td><td>${model.concurrent}</td></tr>
</table>
<p><a href="edit?id=${model.id}">修改</a> | <a href="search">列表</a></p>
</body></html>
