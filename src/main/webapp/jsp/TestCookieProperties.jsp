<%@ page contentType="text/html" session="true" %>
<html><body>
<font face="Arial,Helvetica"><font size=+1>
TestCookieProperties.jsp<br>
session id = <%= session.getId() %><br>
</font></font>
</body></html>
