<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>新增计划任务</title></head>
<body>
<h1>新增计划任务</h1>
<form action="create" method="post">
<%@ include file="form.jspf" %>
<button type="submit">保存</button>
</form>
</body></html>
