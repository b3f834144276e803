<%
	Object requestTime = request.getAttribute("requestTime");
	String inputOT = (String) request.getAttribute("input_ot");
	String outputOT = (String) request.getAttribute("output_ot");
%>
<html>
<body>
<h1>Mappings that join <%= inputOT %> to <%= outputOT %></h1>
<form action="ServiceDeployServlet" method="post">
	<input type="hidden" name="requestTime" value="<%= requestTime %>">
	<input type="hidden" name="input_ot" value="<%= inputOT %>">
	<input type="hidden" name="output_ot" value="<%= outputOT %>">
<%
	for (int i = 1; request.getAttribute("n3_" + i) != null; i++) {
		String n3 = (String) request.getAttribute("n3_" + i);
%>
	<input type="checkbox" name="n3" value="<%= n3 %>"> <%= n3 %>
	<a href="QueryViewerServlet?time=<%= requestTime %>&amp;n3=<%= java.net.URLEncoder.encode(n3, "UTF-8") %>">query</a><br>
<% } %>
	<input type="submit" value="Deploy">
</form>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
