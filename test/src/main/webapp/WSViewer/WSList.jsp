<html>
<body>
<h1>Services</h1>
<ul>
<% for (int i = 0; request.getAttribute("ws_" + i) != null; i++) { String name = new java.io.File((String) request.getAttribute("ws_" + i)).getName(); %>
	<li><%= name %>: <%= request.getContextPath() %>/services/<%= name %>/method?input=...</li>
<% } %>
</ul>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
