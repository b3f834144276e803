/*
 * Runs, in name order, the whole workflow of the web application over HTTP against the war that
 * Jetty serves: generating a mapping, uploading it and confirming its replacement, listing and
 * downloading it, choosing concepts, finding and editing a query, and deploying and calling the
 * resulting service. Each test uses what earlier ones left behind, both in the static fields and
 * in the files under WEB_INF, so a single test cannot be run alone. The database tables are
 * created once, before every test.
 */
package fr.dratatec.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the web application, over HTTP, on the war that Jetty runs during the build.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebApplicationIT {
	static final String BASE = "http://127.0.0.1:8080/test/";
	static final File WEB_INF = new File("target/jetty/webapp/WEB-INF");
	static final String URL = System.getProperty("test.jdbc.url");
	static final String HOST = URL.split("/")[2].split("[.:]")[0];
	static final String DB = URL.substring(URL.lastIndexOf('/') + 1);
	static final String NAME = "mapping-" + HOST.toUpperCase() + "-" + DB.toUpperCase() + ".n3";
	static final String SERVICE = "get_" + HOST + "_" + DB + "_name_amount";
	/**
	 * %23 encodes the "#" of each concept URI, which a form body would otherwise pass unchanged to
	 * the server.
	 */
	static final String CONCEPTS = "ctx=http://example.org/ctx%23&input_ot=http://example.org/ctx%23name&output_ot=http://example.org/ctx%23amount";
	/**
	 * These fields carry data between tests: the edited mapping text, the requestTime that the
	 * query page gives, and the last Content-Disposition header.
	 */
	static String mapping;
	static String requestTime;
	static String contentDisposition;

	@BeforeClass
	public static void database() throws Exception {
		// A default CookieManager keeps any cookies the server sets, so later requests send them
		// back.
		CookieHandler.setDefault(new CookieManager());
		Connection c = DriverManager.getConnection(URL, System.getProperty("test.jdbc.user"), System.getProperty("test.jdbc.password"));
		Statement s = c.createStatement();
		s.execute("DROP TABLE IF EXISTS orders, customer, note");
		s.execute("CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(50))");
		s.execute("CREATE TABLE orders (id INT PRIMARY KEY, amount INT, customer_id INT REFERENCES customer(id))");
		s.execute("INSERT INTO customer VALUES (1, 'Ann'), (2, 'Bob')");
		s.execute("INSERT INTO orders VALUES (10, 12, 1), (11, 30, 2), (12, 7, 1)");
		c.close();
	}

	static String http(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		// The header is read before the body. getInputStream throws an IOException for an error
		// status, and c_confirmReplacement relies on that.
		contentDisposition = connection.getHeaderField("Content-Disposition");
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			bytes.write(b);
		return bytes.toString("UTF-8");
	}

	static String post(String path, String form) throws Exception {
		return http(path, "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
	}

	/**
	 * The multipart body uses the boundary "b" and sends a text field "note" before the file
	 * field.
	 */
	static String upload(String fileName, String type, String content) throws Exception {
		String body = "--b\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nfrom a test\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: " + type
				+ "\r\n\r\n" + content + "\r\n--b--\r\n";
		return http("CommonsFileUploadServlet", "multipart/form-data; boundary=b", body.getBytes("UTF-8"));
	}

	@Test
	public void a_createMapping() throws Exception {
		mapping = post("MappingCreatorServlet", "jdbc_url=" + URLEncoder.encode(URL, "UTF-8") + "&driver=postgresql&username="
				+ System.getProperty("test.jdbc.user") + "&password=" + System.getProperty("test.jdbc.password"));
		assertEquals("attachment;filename=\"" + NAME + "\"", contentDisposition);
		// The generated file must already contain the subClassOf link from orders to customer,
		// before any concepts are added to it.
		assertTrue(mapping.contains("map:orders a d2rq:ClassMap;\n\trdfs:subClassOf map:customer;"));
		// the concepts a person adds before uploading it
		mapping = mapping.replace("@prefix rdfs:", "@prefix ctx: <http://example.org/ctx#> .\n@prefix rdfs:")
				.replace("d2rq:property vocab:customer_name;", "d2rq:property ctx:name;")
				.replace("d2rq:property vocab:orders_amount;", "d2rq:property ctx:amount;");
	}

	@Test
	public void b_uploadMapping() throws Exception {
		new File(WEB_INF, "index.txt").delete();
		// A .txt file is refused. The first mapping under NAME is stored directly, with ctx:price
		// in place of ctx:amount. Uploading the same name again is held in tmp and only offers a
		// confirmation link.
		assertTrue(upload("notes.txt", "text/plain", "not a mapping").contains("is not an N3 file"));
		assertTrue(upload(NAME, "text/n3", mapping.replace("ctx:amount;", "ctx:price;")).contains("is in the repository"));
		assertTrue(post("IndexSelectionServlet", "").contains("http://example.org/ctx#price"));
		assertTrue(upload(NAME, "text/n3", mapping).contains("UploadArchiveServlet?name=" + NAME));
		assertTrue(new File(WEB_INF, "tmp/" + NAME).exists());
	}

	@Test
	public void c_confirmReplacement() throws Exception {
		// Confirming moves the held file into the repository and puts exactly one older file into
		// oldN3Files.
		assertTrue(post("UploadArchiveServlet?name=" + NAME, "").contains("is in the repository"));
		assertEquals(1, new File(WEB_INF, "oldN3Files").list().length);
		assertFalse(new File(WEB_INF, "tmp/" + NAME).exists());
		try {
			// With the tmp file gone, a second confirmation gets an error status, which http turns
			// into an IOException.
			post("UploadArchiveServlet?name=" + NAME, "");
			fail("a confirmation with no uploaded file is refused");
		} catch (IOException expected) {
		}
		assertTrue(new File(WEB_INF, "repository/" + NAME).exists());
	}

	@Test
	public void d_listMappings() throws Exception {
		assertTrue(post("RDFFinderServlet", "").contains("DownloadRDFServlet?value=" + NAME));
	}

	@Test
	public void e_downloadMapping() throws Exception {
		// The downloaded file must match the second upload byte for byte.
		assertEquals(mapping, http("DownloadRDFServlet?value=" + NAME, null, null));
	}

	@Test
	public void f_chooseConcepts() throws Exception {
		String page = post("IndexSelectionServlet", "");
		assertTrue(page.contains("<option value=\"http://example.org/ctx#amount\">"));
		// After the replacement the index lists amount and no longer lists price.
		assertFalse(page.contains("http://example.org/ctx#price"));
	}

	@Test
	public void g_findQueries() throws Exception {
		String page = post("QueryFinderServlet", CONCEPTS);
		assertTrue(page.contains("name=\"n3\" value=\"" + NAME + "\""));
		// Takes the digits of the requestTime hidden field; h_viewAndEditQuery and i_deployService
		// need it.
		requestTime = page.replaceAll("(?s).*name=\"requestTime\" value=\"(\\d+)\".*", "$1");
	}

	@Test
	public void h_viewAndEditQuery() throws Exception {
		String path = "QueryViewerServlet?time=" + requestTime + "&n3=" + NAME;
		String query = http(path, null, null).replaceAll("(?s).*<textarea[^>]*>(.*)</textarea>.*", "$1");
		assertTrue(query.contains("?orders vocab:orders_customer_id ?customer .\n"));
		// A requestTime of 0 matches no search, so the page shows an empty textarea.
		assertTrue(http("QueryViewerServlet?time=0&n3=" + NAME, null, null).contains("></textarea>"));
		// The edit adds a comment line and removes ?input from the SELECT, so only ?output is
		// returned; the next request must show the edited text.
		post(path, "query=" + URLEncoder.encode(query.replace("WHERE {\n", "WHERE {\n# edited\n").replace("?input ?output", "?output"), "UTF-8"));
		assertTrue(http(path, null, null).contains("WHERE {\n# edited\n"));
	}

	@Test
	public void i_deployService() throws Exception {
		// Without an n3 value nothing is deployed, so the page lists no service.
		assertFalse(post("ServiceDeployServlet", CONCEPTS + "&requestTime=" + requestTime).contains("<li>"));
		assertTrue(post("ServiceDeployServlet", CONCEPTS + "&n3=" + NAME + "&requestTime=" + requestTime).contains(SERVICE));
		// The deployed services.xml must hold the edited query, not the one first found.
		assertTrue(new String(Files.readAllBytes(new File(WEB_INF, "services/" + SERVICE + "/META-INF/services.xml").toPath()), "UTF-8")
				.contains("# edited"));
	}

	@Test
	public void j_listServices() throws Exception {
		assertTrue(post("WSFinderServlet", "").contains(SERVICE));
	}

	@Test
	public void k_callService() throws Exception {
		String ann = http("services/" + SERVICE + "/method?input=Ann", null, null);
		// Ann has orders with amounts 12 and 7 and Bob has one with 30, so Ann's call returns the
		// first two only, and an unknown name returns none.
		assertTrue(ann.contains("<ns:return>12</ns:return>") && ann.contains("<ns:return>7</ns:return>"));
		assertFalse(ann.contains("<ns:return>30</ns:return>"));
		assertFalse(http("services/" + SERVICE + "/method?input=Zed", null, null).contains("<ns:return>"));
	}
}
