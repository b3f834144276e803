/*
 * Builds the customer, orders and note tables in the database named by the test.jdbc system
 * properties, runs CreateMappingFile against it, and reads back the N3 file it writes. It then
 * checks the vocab namespace, the uriPattern, column and join values, that orders gets a one-way
 * rdfs:subClassOf link to customer, and that the keyless note table is left out.
 */
package com.rentabex.d2rqmappingfile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

public class CreateMappingFileTest {
	static final String D2RQ = "http://www.wiwiss.fu-berlin.de/suhl/bizer/D2RQ/0.1#";

	@Test
	public void createsTheMappingOfADatabaseWithItsHeritageLinks() throws Exception {
		String url = System.getProperty("test.jdbc.url");
		String user = System.getProperty("test.jdbc.user");
		String password = System.getProperty("test.jdbc.password");
		Connection c = DriverManager.getConnection(url, user, password);
		Statement s = c.createStatement();
		s.execute("DROP TABLE IF EXISTS orders, customer, note");
		s.execute("CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(50))");
		s.execute("CREATE TABLE orders (id INT PRIMARY KEY, amount INT, customer_id INT REFERENCES customer(id))");
		s.execute("CREATE TABLE note (body VARCHAR(50))");
		c.close();

		File out = File.createTempFile("mapping", ".n3");
		String server = url.split("/")[2];
		new CreateMappingFile(new D2rqParamaters(user, password, "postgresql", "http://" + server, url, out.getPath()));

		Model m = ModelFactory.createDefaultModel();
		m.read(out.toURI().toString(), "N3");
		String map = m.getNsPrefixURI("map");
		// The vocab namespace ends with the database part of the JDBC URL, so this assertion needs
		// a database named rentabex_test.
		assertTrue(m.getNsPrefixURI("vocab").endsWith("/rentabex_test/vocab/"));
		Resource customer = m.getResource(map + "customer");
		Resource orders = m.getResource(map + "orders");
		assertTrue(m.contains(customer, m.getProperty(D2RQ + "uriPattern"), "customer/@@customer.id@@"));
		assertTrue(m.contains(m.getResource(map + "customer_name"), m.getProperty(D2RQ + "column"), "customer.name"));
		assertTrue(m.contains(m.getResource(map + "orders_customer_id"), m.getProperty(D2RQ + "join"), "orders.customer_id => customer.id"));
		// The foreign key from orders.customer_id to customer's whole primary key makes orders a
		// subclass of customer, and the link only goes that way.
		assertTrue(m.contains(orders, RDFS.subClassOf, customer));
		assertFalse(m.contains(customer, RDFS.subClassOf, orders));
		// The note table has no primary key, so it gets no uriPattern and is absent from the
		// written file.
		assertFalse(m.containsResource(m.getResource(map + "note")));
	}
}
