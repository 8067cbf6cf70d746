<%-- Stand-in for /Test04 of product_test_servlet2_4_webapp2 (outside this program):
     takes part in the session and prints its id and whether it is new. --%>
<%@ page session="false" %>
<% HttpSession webapp2Session = request.getSession(); %>
<font color=blue>[webapp2 /Test04]</font> session.getId() = <%= webapp2Session.getId() %><br>
<font color=blue>[webapp2 /Test04]</font> session.isNew() = <%= webapp2Session.isNew() %><br>
