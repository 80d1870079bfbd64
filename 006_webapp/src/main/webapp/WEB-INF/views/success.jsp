<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>成功</title></head>
<body>
<p>操作成功。</p>
<p><a href="${pageContext.request.contextPath}/jobs/search">计划任务列表</a></p>
</body></html>
