<%@ page contentType="text/html" %>
<html><body>
<font face="Arial,Helvetica"><font size=+1>
ErrorPage.jsp<br><br>
status_code = <%= request.getAttribute("javax.servlet.error.status_code") %><br>
message = <%= request.getAttribute("javax.servlet.error.message") %><br>
exception_type = <%= request.getAttribute("javax.servlet.error.exception_type") %><br>
Filter-Error = <%= session.getAttribute("Filter-Error") %><br>
</font></font>
</body></html>
