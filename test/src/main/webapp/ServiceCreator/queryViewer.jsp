<html>
<body>
<h1>Query of <%= request.getParameter("n3") %></h1>
<form action="QueryViewerServlet" method="post">
	<input type="hidden" name="time" value="<%= request.getParameter("time") %>">
	<input type="hidden" name="n3" value="<%= request.getParameter("n3") %>">
	<textarea name="query" rows="15" cols="100"><%= request.getAttribute("query") %></textarea><br>
	<input type="submit" value="Save">
</form>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
