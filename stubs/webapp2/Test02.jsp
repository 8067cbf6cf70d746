<%-- Stand-in for /Test02 of product_test_servlet2_4_webapp2 (outside this program):
     sets an application and a session attribute in its own application and prints them. --%>
<%
    application.setAttribute("ContextAttribute", application.getServletContextName());
    session.setAttribute("SessionAttribute", session.getId());
%>
<font color=blue>[webapp2 /Test02]</font> application.getAttribute("ContextAttribute") = <%= application.getAttribute("ContextAttribute") %><br>
<font color=blue>[webapp2 /Test02]</font> session.getAttribute("SessionAttribute") = <%= session.getAttribute("SessionAttribute") %><br>
