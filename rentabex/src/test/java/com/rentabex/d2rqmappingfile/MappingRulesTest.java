/*
 * Checks the rules AddHeritageRelationships uses for rdfs:subClassOf links on an in-memory
 * mapping, and what Writter keeps when it writes a mapping. The fixture gives each case one table:
 * orders joins customer's single key column, bill joins both of project's key columns, task joins
 * only one of them, memo joins the non-key column customer.name, and note has no @@ column in its
 * uriPattern.
 */
package com.rentabex.d2rqmappingfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;

public class MappingRulesTest {
	static final String MAP = "http://x/map#";
	static final String MAPPING = "@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> .\n"
			+ "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
			+ "@prefix d2rq: <" + CreateMappingFileTest.D2RQ + "> .\n"
			+ "@prefix map: <" + MAP + "> .\n"
			+ "map:db a d2rq:Database; d2rq:jdbcDriver \"org.postgresql.Driver\" .\n"
			+ "map:customer a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"customer/@@customer.id@@\" .\n"
			+ "map:project a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"project/@@project.a@@/@@project.b@@\" .\n"
			+ "map:note a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"note\" .\n"
			+ "map:orders a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"orders/@@orders.id@@\" .\n"
			+ "map:orders_c a d2rq:PropertyBridge; d2rq:belongsToClassMap map:orders; d2rq:join \"orders.c => customer.id\" .\n"
			+ "map:bill a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"bill/@@bill.id@@\" .\n"
			+ "map:bill_a a d2rq:PropertyBridge; d2rq:belongsToClassMap map:bill; d2rq:join \"bill.a => project.a\" .\n"
			+ "map:bill_b a d2rq:PropertyBridge; d2rq:belongsToClassMap map:bill; d2rq:join \"bill.b => project.b\" .\n"
			+ "map:task a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"task/@@task.id@@\" .\n"
			+ "map:task_a a d2rq:PropertyBridge; d2rq:belongsToClassMap map:task; d2rq:join \"task.a => project.a\" .\n"
			+ "map:memo a d2rq:ClassMap; d2rq:dataStorage map:db; d2rq:uriPattern \"memo/@@memo.id@@\" .\n"
			+ "map:memo_x a d2rq:PropertyBridge; d2rq:belongsToClassMap map:memo; d2rq:join \"memo.x => customer.name\" .\n";

	/**
	 * A null base URI is passed, which works here because every name in MAPPING uses an absolute
	 * prefix.
	 */
	static Model mapping() {
		Model m = ModelFactory.createDefaultModel();
		m.read(new StringReader(MAPPING), null, "N3");
		return m;
	}

	@Test
	public void heritageNeedsEveryKeyColumnAndTheSameCount() {
		// A link is made only when a table's joins cover every key column of the target and match
		// their count: bill covers both project keys, task covers one of two, and memo joins a
		// column that is not a key.
		Model m = new AddHeritageRelationships(mapping()).getModel();
		assertTrue(m.contains(m.getResource(MAP + "orders"), RDFS.subClassOf, m.getResource(MAP + "customer")));
		assertTrue(m.contains(m.getResource(MAP + "bill"), RDFS.subClassOf, m.getResource(MAP + "project")));
		assertFalse(m.contains(m.getResource(MAP + "task"), RDFS.subClassOf, m.getResource(MAP + "project")));
		assertFalse(m.contains(m.getResource(MAP + "memo"), RDFS.subClassOf, m.getResource(MAP + "customer")));
		// Exactly the two expected links exist, so no other pair, such as bill to customer, gets
		// one.
		assertEquals(2, m.listStatements(null, RDFS.subClassOf, (String) null).toList().size());
	}

	@Test
	public void heritageIsKeptWhenItsFixedFileCannotBeWritten() {
		// A directory is put where the fixed output file would go, so writing that file fails, and
		// the links must still be in the returned model.
		File fixed = new File("c:\\mapping_heritage.n3");
		fixed.delete();
		// mkdir returning false would mean the path already exists, for example as a file that
		// delete could not remove, so the test stops there.
		assertTrue(fixed.mkdir());
		try {
			Model m = new AddHeritageRelationships(mapping()).getModel();
			assertTrue(m.contains(m.getResource(MAP + "orders"), RDFS.subClassOf, m.getResource(MAP + "customer")));
		} finally {
			// The directory is empty, so delete removes it and the next run can create it again.
			fixed.delete();
		}
	}

	@Test
	public void writterWritesTheDatabaseAndTheTablesWithAKey() throws Exception {
		File out = File.createTempFile("written", ".n3");
		new Writter(mapping(), out);
		Model m = ModelFactory.createDefaultModel();
		m.read(out.toURI().toString(), "N3");
		assertTrue(m.contains(m.getResource(MAP + "db"), m.getProperty(CreateMappingFileTest.D2RQ + "jdbcDriver"), "org.postgresql.Driver"));
		assertTrue(m.contains(m.getResource(MAP + "bill_b"), m.getProperty(CreateMappingFileTest.D2RQ + "belongsToClassMap"), m.getResource(MAP + "bill")));
		assertTrue(m.containsResource(m.getResource(MAP + "project")));
		assertFalse(m.containsResource(m.getResource(MAP + "note")));
	}
}
