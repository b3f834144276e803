<html>
<body>
<h1>Deployed services</h1>
<ul>
<% for (int i = 0; request.getAttribute("serviceName_" + i) != null; i++) { String name = (String) request.getAttribute("serviceName_" + i); %>
	<li><%= name %>: <%= request.getContextPath() %>/services/<%= name %>/method?input=...</li>
<% } %>
</ul>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
