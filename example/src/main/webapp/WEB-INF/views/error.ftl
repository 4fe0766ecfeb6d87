<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>出错了</title></head>
<body><p>操作未能完成,原因见响应头errMsg。</p></body>
</html>
