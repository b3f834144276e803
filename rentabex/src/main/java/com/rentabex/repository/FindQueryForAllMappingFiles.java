/*
 * For every .n3 file in a folder, finds the query that links an input concept to an output concept
 * through that file's D2RQ class maps. Each file is read into its own Jena model, and findQuery
 * runs on it in three steps: classMap finds the class map of each concept, a breadth-first search
 * follows rdfs:subClassOf links between the two, and predicate supplies the join property for each
 * step of the path. The query is built as a SPARQL SELECT from BlocRequete blocs. A result is kept
 * only for files where both concepts are found and connected, and a file that cannot be parsed is
 * printed and skipped.
 */
package com.rentabex.repository;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.rentabex.createrequest.BlocRequete;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * For each mapping file of a folder, the query that joins an input concept to an output concept.
 */
public class FindQueryForAllMappingFiles {
	static final String D2RQ = "http://www.wiwiss.fu-berlin.de/suhl/bizer/D2RQ/0.1#";
	private Vector<QueryCorrepondances> queryCorres = new Vector<QueryCorrepondances>();
	/**
	 * These three are set again by findQuery on each model, and classMap and predicate read them,
	 * so those two must only run after findQuery has set them for the same model.
	 */
	private Property property;
	private Property belongsToClassMap;
	private Property refersToClassMap;

	public FindQueryForAllMappingFiles(String mappingDir, Resource input, Resource output){
		// If mappingDir is not a readable directory, listFiles gives null and the loop throws a
		// NullPointerException.
		File[] mappingFiles = new File(mappingDir).listFiles();
		for(int i=0; i<mappingFiles.length; i++){
			if(mappingFiles[i].getName().endsWith(".n3")){
				// Each file has its own try, so one unreadable or non-N3 file does not stop the
				// others.
				try{
					Model model = ModelFactory.createDefaultModel();
					model.read(mappingFiles[i].toURI().toString(), "N3");
					Vector<String> query = findQuery(model, input, output);
					if(query != null){
						queryCorres.add(new QueryCorrepondances(mappingFiles[i].getPath(), query));
					}
				}
				catch(Exception e){
					// not a mapping file
					System.out.println(mappingFiles[i].getName()+" : "+e.getMessage());
				}
			}
		}
	}

	public Vector<QueryCorrepondances> getQueryCorres(){
		return queryCorres;
	}

	private Vector<String> findQuery(Model model, Resource input, Resource output){
		property = model.createProperty(D2RQ, "property");
		belongsToClassMap = model.createProperty(D2RQ, "belongsToClassMap");
		refersToClassMap = model.createProperty(D2RQ, "refersToClassMap");
		Resource inputMap = classMap(model, input);
		Resource outputMap = classMap(model, output);
		// A concept that no bridge of this file maps to yields null, and the file gets no
		// QueryCorrepondances.
		if(inputMap == null || outputMap == null){
			return null;
		}

		/*
		 * Breadth-first search of the heritage links, followed up or down
		 */
		Map<Resource, Resource> previous = new HashMap<Resource, Resource>();
		LinkedList<Resource> toVisit = new LinkedList<Resource>();
		previous.put(inputMap, null);
		toVisit.add(inputMap);
		// Links are followed both ways, to super and to sub class maps, and the search stops as
		// soon as outputMap is reached, so the path found has the fewest steps.
		while(!toVisit.isEmpty() && !previous.containsKey(outputMap)){
			Resource current = toVisit.removeFirst();
			Vector<Resource> joined = new Vector<Resource>();
			for(Statement stmt : model.listStatements(current, RDFS.subClassOf, (RDFNode)null).toList()){
				joined.add((Resource)stmt.getObject());
			}
			joined.addAll(model.listSubjectsWithProperty(RDFS.subClassOf, current).toList());
			for(Resource next : joined){
				if(!previous.containsKey(next)){
					previous.put(next, current);
					toVisit.add(next);
				}
			}
		}
		if(!previous.containsKey(outputMap)){
			return null;
		}
		LinkedList<Resource> path = new LinkedList<Resource>();
		// The walk back ends at inputMap, whose entry in previous is null. If inputMap equals
		// outputMap, the path has one element, the loop below does not run, and a single FIRSTBLOC
		// holds both the input line and the output line.
		for(Resource r = outputMap; r != null; r = previous.get(r)){
			path.addFirst(r);
		}

		/*
		 * One bloc a step of the path: the input's class map first, a step up to a super
		 * class map one level higher, any other step on the same level
		 */
		String vocab = model.getNsPrefixURI("vocab");
		Vector<BlocRequete> blocs = new Vector<BlocRequete>();
		Vector<String> lines = new Vector<String>();
		lines.add("?"+inputMap.getLocalName()+" <"+input.getURI()+"> ?input .");
		int blocType = BlocRequete.FIRSTBLOC;
		int level = 0;
		// With amount to stars in the test fixture, the path is orders, customer, review. At i=1,
		// orders subClassOf customer, so the step goes up: the line is "?orders
		// vocab:orders_customer_id ?customer .", the bloc is NEWLEVELBLOC and level becomes 1. At
		// i=2 the step goes down, so sub is review and sup is customer, and the bloc is
		// SAMELEVELBLOC.
		for(int i=1; i<path.size(); i++){
			// The lines of the previous step are closed into a bloc before the lines of this step
			// are started.
			blocs.add(new BlocRequete(lines, blocType, level));
			boolean up = model.contains(path.get(i-1), RDFS.subClassOf, path.get(i));
			Resource sub = up ? path.get(i-1) : path.get(i);
			Resource sup = up ? path.get(i) : path.get(i-1);
			lines = new Vector<String>();
			lines.add("?"+sub.getLocalName()+" "+predicate(model, sub, sup, vocab)+" ?"+sup.getLocalName()+" .");
			blocType = up ? BlocRequete.NEWLEVELBLOC : BlocRequete.SAMELEVELBLOC;
			if(up){
				level++;
			}
		}
		// The output line is appended to the lines of the last step, so it shares that step's bloc
		// type and level.
		lines.add("?"+outputMap.getLocalName()+" <"+output.getURI()+"> ?output .");
		blocs.add(new BlocRequete(lines, blocType, level));

		Vector<String> query = new Vector<String>();
		query.add("PREFIX vocab: <"+vocab+">");
		query.add("SELECT DISTINCT ?input ?output WHERE {");
		for(BlocRequete bloc : blocs){
			query.addAll(bloc.getBloc());
		}
		// "inputString" is a placeholder that the caller replaces with the input value, as the
		// test does with "Ann".
		query.add("FILTER (str(?input) = \"inputString\")");
		query.add("}");
		return query;
	}

	/**
	 * The class map of the bridge whose d2rq:property is the concept, or null
	 */
	private Resource classMap(Model model, Resource concept){
		// The first bridge that has belongsToClassMap wins. Jena's listing order is not specified,
		// so a concept mapped in more than one class map may resolve to either of them.
		for(Resource bridge : model.listSubjectsWithProperty(property, concept).toList()){
			if(bridge.hasProperty(belongsToClassMap)){
				return bridge.getProperty(belongsToClassMap).getResource();
			}
		}
		return null;
	}

	/**
	 * The d2rq:property of the sub class map's bridge that refers to the super class map
	 */
	private String predicate(Model model, Resource sub, Resource sup, String vocab){
		// Looks for a bridge of sub that refers to sup. A property in the vocab namespace is
		// returned at once in prefixed form; otherwise the last full URI seen is returned in angle
		// brackets. The result is null when no such bridge exists.
		String predicate = null;
		for(Resource bridge : model.listSubjectsWithProperty(refersToClassMap, sup).toList()){
			if(bridge.hasProperty(belongsToClassMap, sub)){
				for(Statement stmt : bridge.listProperties(property).toList()){
					String uri = stmt.getResource().getURI();
					if(vocab != null && uri.startsWith(vocab)){
						return "vocab:"+uri.substring(vocab.length());
					}
					predicate = "<"+uri+">";
				}
			}
		}
		return predicate;
	}
}
