/*
 * Turns a Jena model holding a D2RQ mapping back into Turtle-style text and writes that text to a
 * file. The constructor builds the whole text through write(). That text has the prefix lines
 * first, then one block per database, then a block for each table whose uriPattern references a
 * column, each followed by a block per attribute bridge. The prefix map and the table list are
 * kept in fields because later steps read them, so writePrefix must run before any database or
 * resource block and listTables before writeResource.
 */
package com.rentabex.d2rqmappingfile;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Writter {
	Model model;
	/**
	 * Filled by writePrefix; namespace lookups here return null for an absent prefix, so
	 * comparisons against that prefix simply never match.
	 */
	Map<String, String> prefix;
	/**
	 * Set in write() and read by isATable to decide whether a block gets a table header comment.
	 */
	List<Resource> tables;
	
	public Writter(Model model, File outputFile){
		this.model = model;
		
		// The full text is built in memory before the file is opened, and the file is then
		// overwritten rather than appended to.
		String write = write();
		try {
			@SuppressWarnings("resource")
			FileWriter out = new FileWriter(outputFile, false);
			BufferedWriter output = new BufferedWriter(out);
			output.write(write);
			output.flush();
			output.close();
		}
		catch (FileNotFoundException e) {
			// Errors are only printed, and the constructor still returns normally.
			System.out.println(e.getMessage());
		}
		catch (IOException e) {
			System.out.println(""+e.getMessage());
		}
	}
	
	private String write(){
		String write = "";
		
		/*
		 * Write prefixes (namespaces) and databases
		 */
		write = writePrefix()+"\n"+writeDatabases();
		
		/*
		 * List every 'real' table that will be mapped to a context information class
		 */
		tables = listTables();

		/*
		 * For each table, write the mapping from database to context model
		 */
		Iterator<Resource> i = tables.iterator();
		// Tables come out sorted by URI, while each table's attributes keep the model's iteration
		// order; a blank line separates table groups.
		while(i.hasNext()){
			Resource table = i.next();
			write +=writeResource(table);
			List<Resource> attributs = listTableAttributs(table);
			
			/*
			 * For each attribut of the table, write the mapping
			 */
			Iterator<Resource> j = attributs.iterator();
			while(j.hasNext()){
				Resource attribut = j.next();
				write +=writeResource(attribut);
			}
			write +="\n";
		}
		return write;
	}
	
	private String writePrefix(){
		String write = "";
		prefix = model.getNsPrefixMap();
		Iterator<String> i = prefix.keySet().iterator();
		while(i.hasNext()){
			String key = i.next();
			String value = prefix.get(key);
			// Each entry becomes a line of the form @prefix key: <namespace> . in the map's
			// iteration order.
			write += "@prefix "+key+": "+"<"+value+"> .\n";
		}
		return write;
	}
	
	private String writeDatabases(){
		String write = "";
		List<Resource> databases = listDatabases();
		Iterator<Resource> i = databases.iterator();
		while(i.hasNext()){
			Resource db = i.next();
			write += "map:"+db.getLocalName()+" a "+"d2rq:Database;";
			StmtIterator stmts = model.listStatements();
			List<String> tri = new ArrayList<String>();
			while(stmts.hasNext()){
				Statement stmt = stmts.next();
				// A statement belongs to the database when its subject has the same local name, so
				// only local names are compared here.
				if(stmt.getSubject().getLocalName().equals(db.getLocalName())){
					String ns = stmt.getPredicate().getNameSpace();
					// Only d2rq and jdbc predicates are kept, each with its object quoted;
					// predicates from other namespaces are dropped from the database block.
					if(ns.equals(prefix.get("d2rq"))){
						tri.add("d2rq:"+stmt.getPredicate().getLocalName()+" \""+stmt.getObject().toString()+"\";");
					}
					else if(ns.equals(prefix.get("jdbc"))){
						tri.add("jdbc:"+stmt.getPredicate().getLocalName()+" \""+stmt.getObject()+"\";");
					}
				}
			}
			Comparator<String> comp = new Comparator<String>(){
				public int compare(String f1, String f2){
						return f1.compareTo(f2);
				}
			};
			// Sorted alphabetically for a stable order, e.g. d2rq:jdbcDSN before d2rq:jdbcDriver
			// before d2rq:password, with all jdbc: lines after the d2rq: ones.
			Collections.sort(tri, comp);
			Iterator<String> j = tri.iterator();
			while(j.hasNext()){
				String rs = j.next();
				write += "\n\t"+rs;
			}
			// The closing dot ends the Turtle subject block for this database.
			write +="\n\t.\n\n";
		}
		return write;
	}
	
	private String writeResource(Resource resource) {
		String write = "";
		if(isATable(resource)){
			write += "# Table "+resource.getLocalName()+"\n";
		}
		List<Statement> tp = listTableProperties(resource);
		Iterator<Statement> j = tp.iterator();
		/*
		 * Write every statement in which the URI is concerned as a Class (rdf:type)
		 */
		while(j.hasNext()){
			Statement stmt = j.next();
			String predNs = stmt.getPredicate().getNameSpace();
			// The first pass writes the subject line, and the type's local name always gets the
			// d2rq prefix, e.g. map:customer typed d2rq:ClassMap yields map:customer a
			// d2rq:ClassMap;.
			if(predNs.equals(prefix.get("rdf")) && stmt.getObject().isResource() && stmt.getPredicate().getLocalName().equals("type")){
				Resource object = (Resource)stmt.getObject();
				write +="map:"+stmt.getSubject().getLocalName()+" a d2rq:"+object.getLocalName()+";\n"; 
			}
		}
		
		Iterator<Statement> j1 = tp.iterator();
		/*
		 * Write every other statement, whether its predicate is from the d2rq namespace
		 * or from the other namespaces
		 */
		while(j1.hasNext()){
			Statement stmt = j1.next();
			String predNs = stmt.getPredicate().getNameSpace();
			
			if(predNs.equals(prefix.get("d2rq"))){
				if(stmt.getObject().isResource()){
					Resource object = (Resource)stmt.getObject();
					String objectNs = object.getNameSpace();
					write +="\td2rq:"+stmt.getPredicate().getLocalName()+" ";
					
					Set<String> keys = prefix.keySet();
					Collection<String> values = prefix.values();
					Iterator<String> it1 = keys.iterator();
					Iterator<String> it2 = values.iterator();
					while(it1.hasNext()){
						String key = it1.next();
						String value = it2.next();
						// Keys and values are walked in step, which relies on the map's key and
						// value views iterating in the same order.
						if(value.equals(objectNs)){
							write+=key+":"+object.getLocalName()+";\n";
						}
					}
				}
				else{	
					// Literal objects of d2rq predicates are quoted, unlike literals under other
					// prefixes, which are written bare further down.
					write+="\td2rq:"+stmt.getPredicate().getLocalName()+" \""+stmt.getObject()+"\";\n";
				}			
			}
			else{
				String predicatNs = stmt.getPredicate().getNameSpace();
				Set<String> keys = prefix.keySet();
				Collection<String> values = prefix.values();
				Iterator<String> predIt1 = keys.iterator();
				Iterator<String> predIt2 = values.iterator();
				while(predIt1.hasNext()){
					String key = predIt1.next();
					String value = predIt2.next();
					if(value.equals(predicatNs)){
						// rdf:type was already written by the first pass, so it is skipped here.
						if(!key.equals("rdf") || !stmt.getPredicate().getLocalName().equals("type")){
							write+="\t"+key+":"+stmt.getPredicate().getLocalName()+" ";
							
							Iterator<String> objIt1 = keys.iterator();
							Iterator<String> objIt2 = values.iterator();
							while(objIt1.hasNext()){
								String objKey = objIt1.next();
								String objValue = objIt2.next();
								
								if(stmt.getObject().isResource()){
									Resource object = (Resource)stmt.getObject();
									String objectNs = object.getNameSpace();
									if(objValue.equals(objectNs)){
										write+=objKey+":"+object.getLocalName()+";\n";
									}
								}
							}
							// Literals under non-d2rq prefixes are written without quotes,
							// straight after the predicate.
							if(!stmt.getObject().isResource()){
								write+=stmt.getObject()+";\n";
							}
						}
					}
				}
			}
		}
		// Every resource block ends with the terminating dot, even when no statements matched.
		write +="\t.\n";
		return write;
	}
	
	private List<Resource> listDatabases(){
		List<Resource> databases = new ArrayList<Resource>();
		StmtIterator stmts = model.listStatements();

		while(stmts.hasNext()){
			Statement stmt = stmts.next();
			String pred = stmt.getPredicate().getLocalName();
			// Any subject carrying a jdbcDriver property counts as a database, and sorting by URI
			// string fixes the order of the database blocks.
			if(pred.equals("jdbcDriver")){
				Resource database = stmt.getSubject();
				databases.add(database);
			}
		}
		Comparator<Resource> comp = new Comparator<Resource>(){
			public int compare(Resource f1, Resource f2){
					return f1.toString().compareTo(f2.toString());
			}
		};
		Collections.sort(databases, comp);
		return databases;
	}
	
	private List<Resource> listTables(){
		List<Resource> tables = new ArrayList<Resource>();
		StmtIterator stmts = model.listStatements();

		while(stmts.hasNext()){
			Statement stmt = stmts.next();
			String pred = stmt.getPredicate().getLocalName();
			if(pred.equals("uriPattern")){
				Resource table = stmt.getSubject();
				// Tables whose uriPattern has no column reference are left out, together with all
				// their attribute blocks.
				if(tableHasPK(stmt)){
					tables.add(table);
				}
			}
		}
		Comparator<Resource> comp = new Comparator<Resource>(){
			public int compare(Resource f1, Resource f2){
					return f1.toString().compareTo(f2.toString());
			}
		};
		Collections.sort(tables, comp);
		return tables;
	}
	
	private List<Resource> listTableAttributs(Resource table){
		List<Resource> attributs = new ArrayList<Resource>();
		StmtIterator stmts = model.listStatements();

		while(stmts.hasNext()){
			Statement stmt = stmts.next();
			if(stmt.getObject().isResource()){
				Resource isItTheTable = (Resource)stmt.getObject();
				// A bridge belongs to the table through belongsToClassMap; the one whose URI is
				// the table URI plus __label is excluded, so for map:customer the bridge
				// map:customer__label is not written.
				if(isItTheTable.equals(table) && stmt.getPredicate().getLocalName().equals("belongsToClassMap") && !stmt.getSubject().toString().equals(table+"__label")){
					attributs.add(stmt.getSubject());
				}
			}
		}
		return attributs;
	}
	
	private List<Statement> listTableProperties(Resource table) {
		List<Statement> list = new ArrayList<Statement>();
		StmtIterator stmts = model.listStatements();	
	
		while(stmts.hasNext()){
			Statement stmt = stmts.next();
			// Only local names are compared, so a subject in another namespace with the same local
			// name is listed as well.
			if(stmt.getSubject().getLocalName().equals(table.getLocalName())){
				list.add(stmt);
			}
		}
		return list;
	}
	
	private boolean isATable(Resource resource) {
		boolean isATable = false;
		
		Iterator<Resource> i = tables.iterator();
		while(i.hasNext()){
			Resource table = i.next();
			// A linear scan over the list that write() stored, so this only works after listTables
			// has run.
			if(table.equals(resource)){
				isATable = true;
			}
		}
		return isATable;
	}
	
	/**
	 * A table has a primary key when its uriPattern contains a column reference ('@').
	 */
	private boolean tableHasPK(Statement stmt){
		boolean tableHasPK = false;
		
		String pk = stmt.getObject().toString();
		// For a pattern such as customer/@@customer.id@@ this returns true, while a fixed pattern
		// with no @ returns false.
		if(pk.contains("@")){
			tableHasPK = true;
		}
		return tableHasPK;
	}
}
