<%-- Stand-in for /Test01 of product_test_servlet2_4_webapp2 (outside this program):
     says which application served it and under which context path it was included. --%>
<%@ page session="false" %>
<font color=blue>[webapp2 /Test01]</font> served by <%= application.getServletContextName() %><br>
<font color=blue>[webapp2 /Test01]</font> javax.servlet.include.context_path = <%= request.getAttribute("javax.servlet.include.context_path") %><br>
