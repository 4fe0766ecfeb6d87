<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询结果</title></head>
<body>
<p>共${page.totalCount}条,第${page.pageNo}页</p>
<ul>
<#list page.result as row>
    <li>${row.toStringBuffer(false)}</li>
</#list>
</ul>
</body>
</html>
