<%
	Boolean rdfBoolean = (Boolean) request.getAttribute("rdfBoolean");
	Boolean exist = (Boolean) request.getAttribute("exist");
	String fileName = (String) request.getAttribute("FileName");
%>
<html>
<body>
<% if (rdfBoolean == null || !rdfBoolean) { %>
<p>The file <%= fileName %> is not an N3 file: it was refused.</p>
<% } else if (exist != null && exist) { %>
<p>A mapping named <%= fileName %> is already in the repository.
<a href="UploadArchiveServlet?name=<%= java.net.URLEncoder.encode(fileName, "UTF-8") %>">Replace it</a></p>
<% } else { %>
<p>The mapping <%= fileName %> is in the repository.</p>
<% } %>
<a href="<%= request.getContextPath() %>/">Home</a>
</body>
</html>
