/*
 * Tests FindQueryForAllMappingFiles on mapping files written to a fresh temporary folder. One test
 * runs the query found for name to amount on a small data model and checks the answer. The other
 * checks the exact lines of queries for a path within one class map and for a path going up and
 * then down, and checks that no query is found when the concepts are not linked.
 */
package com.rentabex.repository;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class FindQueryForAllMappingFilesTest {
	static final String VOCAB = "http://127.0.0.1:5432/shop/vocab/";
	static final String CTX = "http://example.org/ctx#";
	static final String PREFIXES = "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
			+ "@prefix d2rq: <" + FindQueryForAllMappingFiles.D2RQ + "> .\n"
			+ "@prefix map: <http://127.0.0.1:5432/shop/map#> .\n@prefix vocab: <" + VOCAB + "> .\n"
			+ "@prefix ctx: <" + CTX + "> .\n";
	/**
	 * Customer's bridges map ctx:name and ctx:email. customer_name also has a vocab property,
	 * which findQuery does not use for its input line.
	 */
	static final String CUSTOMER = "map:customer_name d2rq:belongsToClassMap map:customer; d2rq:property vocab:customer_name, ctx:name .\n"
			+ "map:customer_email d2rq:belongsToClassMap map:customer; d2rq:property ctx:email .\n";
	/**
	 * orders and review are both subclasses of customer and refer to it, while supplier has no
	 * link to any other class map.
	 */
	static final String SHOP = PREFIXES + CUSTOMER
			+ "map:orders rdfs:subClassOf map:customer .\n"
			+ "map:orders_customer_id d2rq:belongsToClassMap map:orders; d2rq:property vocab:orders_customer_id; d2rq:refersToClassMap map:customer .\n"
			+ "map:orders_amount d2rq:belongsToClassMap map:orders; d2rq:property ctx:amount .\n"
			+ "map:review rdfs:subClassOf map:customer .\n"
			+ "map:review_customer_id d2rq:belongsToClassMap map:review; d2rq:property vocab:review_customer_id; d2rq:refersToClassMap map:customer .\n"
			+ "map:review_stars d2rq:belongsToClassMap map:review; d2rq:property ctx:stars .\n"
			+ "map:supplier_city d2rq:belongsToClassMap map:supplier; d2rq:property ctx:city .\n";

	/**
	 * files holds pairs of a file name and its contents. The temporary file is deleted and made
	 * again as a directory to get a unique folder.
	 */
	static Vector<QueryCorrepondances> find(String input, String output, String... files) throws Exception {
		File dir = File.createTempFile("mappings", "");
		dir.delete();
		dir.mkdir();
		for (int i = 0; i < files.length; i += 2) {
			FileWriter w = new FileWriter(new File(dir, files[i]));
			w.write(files[i + 1]);
			w.close();
		}
		return new FindQueryForAllMappingFiles(dir.getPath(), new ResourceImpl(CTX + input), new ResourceImpl(CTX + output)).getQueryCorres();
	}

	static Vector<String> query(String... body) {
		Vector<String> query = new Vector<String>();
		query.add("PREFIX vocab: <" + VOCAB + ">");
		query.add("SELECT DISTINCT ?input ?output WHERE {");
		query.addAll(Arrays.asList(body));
		query.add("FILTER (str(?input) = \"inputString\")");
		query.add("}");
		return query;
	}

	@Test
	public void findsTheQueryOfEachMappingThatJoinsTheConcepts() throws Exception {
		// partial.n3 lacks ctx:amount, so findQuery gives null for it, and notes.n3 fails to parse
		// and is caught; only shop.n3 remains.
		Vector<QueryCorrepondances> found = find("name", "amount", "shop.n3", SHOP, "partial.n3", PREFIXES + CUSTOMER,
				"notes.n3", "not a mapping {");
		assertEquals(1, found.size());
		assertEquals("shop.n3", new File(found.get(0).getMappingFile()).getName());

		Model data = ModelFactory.createDefaultModel();
		// The data has the shape that shop.n3 describes: two customers, each with one order linked
		// by vocab:orders_customer_id.
		data.read(new StringReader("@prefix vocab: <" + VOCAB + "> .\n@prefix ctx: <" + CTX + "> .\n"
				+ "<http://d/customer/1> ctx:name \"Ann\" .\n<http://d/customer/2> ctx:name \"Bob\" .\n"
				+ "<http://d/orders/1> vocab:orders_customer_id <http://d/customer/1>; ctx:amount \"12\" .\n"
				+ "<http://d/orders/2> vocab:orders_customer_id <http://d/customer/2>; ctx:amount \"30\" .\n"), null, "N3");
		String sparql = "";
		for (String line : found.get(0).getQuery())
			sparql += line.replaceAll("inputString", "Ann") + "\n";
		ResultSet rs = QueryExecutionFactory.create(sparql, data).execSelect();
		// Only Ann's order, with amount 12, matches, and Bob's order with amount 30 must not come
		// back.
		assertEquals("12", rs.nextSolution().getLiteral("output").getString());
		assertEquals(false, rs.hasNext());
	}

	@Test
	public void pathRules() throws Exception {
		// name and email both belong to customer, so the path is one class map long and the query
		// has only the input and output lines.
		assertEquals(query("?customer <" + CTX + "name> ?input .", "?customer <" + CTX + "email> ?output ."),
				find("name", "email", "shop.n3", SHOP).get(0).getQuery());
		// amount to stars goes up from orders to customer and down to review, and each join uses
		// the vocab property of the sub class map's referring bridge.
		assertEquals(query("?orders <" + CTX + "amount> ?input .", "?orders vocab:orders_customer_id ?customer .",
				"?review vocab:review_customer_id ?customer .", "?review <" + CTX + "stars> ?output ."),
				find("amount", "stars", "shop.n3", SHOP).get(0).getQuery());
		// supplier has no subClassOf link to anything, so the search never reaches it and shop.n3
		// yields no result.
		assertEquals(0, find("name", "city", "shop.n3", SHOP).size());
	}
}
