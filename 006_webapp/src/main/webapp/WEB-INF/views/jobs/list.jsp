<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>计划任务列表</title></head>
<body>
<h1>计划任务列表</h1>
<p><a href="index">查询</a> | <a href="new">新增</a> | 共 ${total} 条</p>
<table border="1">
  <tr><th>名称</th><th>cron表达式</th><th>目标Bean</th><th>方法</th><th>状态</th><th>操作</th></tr>
  <c:forEach items="${data}" var="job">
  <tr>
    <td><c:out value="${job.name}"/></td>
    <td><c:out value="${job.cronExpression}"/></td>
    <td><c:out value="${job.targetBean}"/></td>
    <td><c:out value="${job.targetMethod}"/></td>
    <td>${job.status}</td>
    <td>
      <a href="show?id=${job.id}">查看</a>
      <a href="edit?id=${job.id}">修改</a>
      <a href="destory?id=${job.id}">删除</a>
      <a href="pause?id=${job.id}">暂停</a>
      <a href="resume?id=${job.id}">恢复</a>
      <a href="runOnce?id=${job.id}">运行一次</a>
    </td>
  </tr>
  </c:forEach>
</table>
<c:url var="pageUrl" value="search">
  <c:param name="search_LIKE_name" value="${param.search_LIKE_name}"/>
  <c:param name="P_pagesize" value="${pageSize}"/>
</c:url>
<p>
  第 ${pageNumber} / ${totalPages} 页
  <c:if test="${pageNumber > 1}"><a href="${pageUrl}&amp;P_pageNumber=${pageNumber - 1}">上一页</a></c:if>
  <c:if test="${pageNumber < totalPages}"><a href="${pageUrl}&amp;P_pageNumber=${pageNumber + 1}">下一页</a></c:if>
</p>
</body></html>
