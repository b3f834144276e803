<%@ page import="java.util.List" %>
<%
	List<String> prefixes = (List<String>) request.getAttribute("prefixes");
	List<String> namespaces = (List<String>) request.getAttribute("namespaces");
	List<String> concepts = (List<String>) request.getAttribute("concepts");
	List<String> rDFViewURLs = (List<String>) request.getAttribute("rDFViewURLs");
	String options = "";
	for (int i = 0; i < concepts.size(); i++)
		options += "<option value=\"" + namespaces.get(i) + concepts.get(i) + "\">" + prefixes.get(i) + ":"
				+ concepts.get(i) + " (" + rDFViewURLs.get(i) + ")</option>";
%>
<html>
<body>
<h1>Create a service</h1>
<form action="QueryFinderServlet" method="post">
	Input <select name="input_ot"><%= options %></select><br>
	Output <select name="output_ot"><%= options %></select><br>
	<input type="submit" value="Find the mappings">
</form>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
