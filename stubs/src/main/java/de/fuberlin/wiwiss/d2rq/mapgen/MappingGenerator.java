/*
 * Stand-in for the D2RQ mapping generator, which no registry serves: a small replacement
 * written from the calls of com.rentabex.d2rqmappingfile.CreateMappingFile. It reads the
 * schema of a database over JDBC and returns the D2RQ mapping of its own tables as a Jena Model.
 */
package de.fuberlin.wiwiss.d2rq.mapgen;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MappingGenerator {
	public static final String D2RQ = "http://www.wiwiss.fu-berlin.de/suhl/bizer/D2RQ/0.1#";

	private String jdbcURL;
	private String driverClass;
	private String user;
	private String password;

	public MappingGenerator(String jdbcURL, String driverClass, String user, String password) {
		this.jdbcURL = jdbcURL;
		this.driverClass = driverClass;
		this.user = user;
		this.password = password;
	}

	/**
	 * The mapping of every table of the database; vocab is BASEURI/DB/vocab/, DB being the last
	 * part of the JDBC URL.
	 */
	public Model mappingModel(String baseURI) throws ClassNotFoundException, SQLException {
		String db = jdbcURL.substring(jdbcURL.lastIndexOf('/') + 1);
		String mapNs = baseURI + "/" + db + "/map#";
		String vocabNs = baseURI + "/" + db + "/vocab/";
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("map", mapNs);
		model.setNsPrefix("d2rq", D2RQ);
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix("xsd", XSD.getURI());
		model.setNsPrefix("vocab", vocabNs);

		Resource database = model.createResource(mapNs + "database", d2rq(model, "Database"));
		database.addProperty(d2rq(model, "jdbcDSN"), jdbcURL);
		database.addProperty(d2rq(model, "jdbcDriver"), driverClass);
		database.addProperty(d2rq(model, "username"), user);
		database.addProperty(d2rq(model, "password"), password);

		Class.forName(driverClass);
		Connection connection = DriverManager.getConnection(jdbcURL, user, password);
		try {
			DatabaseMetaData meta = connection.getMetaData();
			String catalog = connection.getCatalog();
			String schema = connection.getSchema();
			List<String> tables = new ArrayList<String>();
			ResultSet rs = meta.getTables(catalog, schema, "%", new String[] { "TABLE" });
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME"));
			rs.close();

			for (String table : tables) {
				Resource classMap = model.createResource(mapNs + table, d2rq(model, "ClassMap"));
				classMap.addProperty(d2rq(model, "dataStorage"), database);
				classMap.addProperty(d2rq(model, "class"), model.createResource(vocabNs + table));

				Map<Short, String> keys = new TreeMap<Short, String>();
				rs = meta.getPrimaryKeys(catalog, schema, table);
				while (rs.next())
					keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				rs.close();
				if (!keys.isEmpty()) {
					String pattern = table;
					for (String key : keys.values())
						pattern += "/@@" + table + "." + key + "@@";
					classMap.addProperty(d2rq(model, "uriPattern"), pattern);
				}

				Map<String, String[]> foreignKeys = new HashMap<String, String[]>();
				rs = meta.getImportedKeys(catalog, schema, table);
				while (rs.next())
					foreignKeys.put(rs.getString("FKCOLUMN_NAME"),
							new String[] { rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME") });
				rs.close();

				rs = meta.getColumns(catalog, schema, table, "%");
				while (rs.next()) {
					String column = rs.getString("COLUMN_NAME");
					Resource bridge = model.createResource(mapNs + table + "_" + column, d2rq(model, "PropertyBridge"));
					bridge.addProperty(d2rq(model, "belongsToClassMap"), classMap);
					bridge.addProperty(d2rq(model, "property"), model.createResource(vocabNs + table + "_" + column));
					String[] referred = foreignKeys.get(column);
					if (referred == null) {
						// Column bridges here get no d2rq:datatype or label, whereas D2RQ's
						// generator adds both, for example d2rq:datatype xsd:integer for an INT
						// column.
						bridge.addProperty(d2rq(model, "column"), table + "." + column);
					} else {
						bridge.addProperty(d2rq(model, "refersToClassMap"), model.createResource(mapNs + referred[0]));
						bridge.addProperty(d2rq(model, "join"), table + "." + column + " => " + referred[0] + "." + referred[1]);
					}
				}
				rs.close();
			}
		} finally {
			connection.close();
		}
		return model;
	}

	private static Property d2rq(Model model, String localName) {
		return model.createProperty(D2RQ, localName);
	}
}
