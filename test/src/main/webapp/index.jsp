<html>
<head><title>Mappings and services</title></head>
<body>
<h1>Mappings and services</h1>

<h2>Create a mapping from a database</h2>
<form action="MappingCreatorServlet" method="post">
	JDBC URL <input name="jdbc_url" size="60" value="jdbc:postgresql://127.0.0.1:5432/database"><br>
	User <input name="username"> Password <input name="password" type="password"><br>
	Driver <select name="driver">
		<option>mysql</option>
		<option>postgresql</option>
		<option>oracle</option>
	</select>
	<input type="submit" value="Create">
</form>

<h2>Upload a mapping (N3)</h2>
<form action="CommonsFileUploadServlet" method="post" enctype="multipart/form-data">
	<input type="file" name="file">
	<input type="submit" value="Upload">
</form>

<ul>
	<li><a href="RDFFinderServlet">List the mappings</a></li>
	<li><a href="IndexSelectionServlet">Create a service</a></li>
	<li><a href="WSFinderServlet">List the services</a></li>
</ul>
</body>
</html>
