<html>
<body>
<h1>Mappings</h1>
<ul>
<%
	for (int i = 0; request.getAttribute("n3_" + i) != null; i++) {
		String name = new java.io.File((String) request.getAttribute("n3_" + i)).getName();
%>
	<li><a href="DownloadRDFServlet?value=<%= java.net.URLEncoder.encode(name, "UTF-8") %>"><%= name %></a></li>
<% } %>
</ul>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
