/*
 * Stand-in for D2RQ's ModelD2RQ, which no registry serves: a small replacement written from the
 * calls of fr.dratatec.test.service.impl.GenericServiceImpl. It reads a D2RQ mapping file, reads
 * the rows of the database it names over JDBC, and holds them as a Jena Model, as the mapping says.
 */
package de.fuberlin.wiwiss.d2rq;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

public class ModelD2RQ extends ModelCom {
	static final String D2RQ = "http://www.wiwiss.fu-berlin.de/suhl/bizer/D2RQ/0.1#";
	static final String BASE = "http://localhost/";

	private Model mapping = ModelFactory.createDefaultModel();

	/**
	 * Copies every row into this in-memory model once, when it is built. D2RQ's own ModelD2RQ
	 * instead rewrites each query to SQL against the live database, so changes made after
	 * construction show there but never here.
	 */
	public ModelD2RQ(String mappingFile) {
		super(com.hp.hpl.jena.graph.Factory.createGraphMem());
		mapping.read(new File(mappingFile).toURI().toString(), "N3");
		Resource database = mapping.listSubjectsWithProperty(d2rq("jdbcDSN")).nextResource();
		try {
			Class.forName(value(database, "jdbcDriver"));
			Connection connection = DriverManager.getConnection(value(database, "jdbcDSN"),
					value(database, "username"), value(database, "password"));
			try {
				for (Resource classMap : mapping.listSubjectsWithProperty(d2rq("uriPattern")).toList())
					addRows(connection, classMap);
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			throw new JenaException(e);
		}
	}

	/**
	 * One resource a row of the class map's table, with its type and the values of its bridges
	 */
	private void addRows(Connection connection, Resource classMap) throws Exception {
		String pattern = value(classMap, "uriPattern");
		String[] parts = pattern.split("@@");
		if (parts.length < 2)
			return;
		String table = parts[1].substring(0, parts[1].lastIndexOf('.'));
		ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM " + table);
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 1; i <= meta.getColumnCount(); i++)
				row.put(table + "." + meta.getColumnName(i), rs.getString(i));
			Resource subject = createResource(fill(pattern, row));
			for (Statement type : classMap.listProperties(d2rq("class")).toList())
				add(subject, RDF.type, type.getObject());

			for (Resource bridge : mapping.listSubjectsWithProperty(d2rq("belongsToClassMap"), classMap).toList()) {
				RDFNode object = null;
				// Only d2rq:column and d2rq:refersToClassMap bridges produce values in this stub,
				// always as plain literals or URIs. D2RQ itself also maps d2rq:pattern and
				// d2rq:sqlExpression bridges and applies d2rq:datatype.
				if (bridge.hasProperty(d2rq("column"))) {
					String value = row.get(value(bridge, "column"));
					if (value != null)
						object = createLiteral(value);
				} else if (bridge.hasProperty(d2rq("refersToClassMap"))) {
					Map<String, String> referred = new HashMap<String, String>();
					for (Statement join : bridge.listProperties(d2rq("join")).toList()) {
						String[] sides = join.getString().split(" => ");
						referred.put(sides[1], row.get(sides[0]));
					}
					String uri = fill(value(bridge.getProperty(d2rq("refersToClassMap")).getResource(), "uriPattern"), referred);
					if (uri != null)
						object = createResource(uri);
				}
				if (object != null)
					for (Statement property : bridge.listProperties(d2rq("property")).toList())
						add(subject, createProperty(property.getResource().getURI()), object);
			}
		}
		rs.close();
	}

	/**
	 * The URI of the pattern, its @@TABLE.COL@@ parts replaced by the values; null where one is null
	 */
	private static String fill(String pattern, Map<String, String> values) throws UnsupportedEncodingException {
		String[] parts = pattern.split("@@");
		String uri = BASE;
		for (int i = 0; i < parts.length; i++) {
			if (i % 2 == 0) {
				uri += parts[i];
			} else {
				String value = values.get(parts[i]);
				if (value == null)
					return null;
				uri += URLEncoder.encode(value, "UTF-8");
			}
		}
		return uri;
	}

	private Property d2rq(String localName) {
		return mapping.createProperty(D2RQ, localName);
	}

	private String value(Resource subject, String localName) {
		return subject.getProperty(d2rq(localName)).getString();
	}
}
