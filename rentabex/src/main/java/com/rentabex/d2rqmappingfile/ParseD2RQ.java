package com.rentabex.d2rqmappingfile;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.util.Vector;

/**
 * Reads the tables and columns of a D2RQ mapping model.
 */
public class ParseD2RQ {
	Model model;

	public ParseD2RQ(Model model){
		this.model = model;
	}

	public Model getModel(){
		return model;
	}

	/**
	 * Every statement whose subject is the column (a property bridge)
	 */
	public Vector<Statement> infosSurUneColonne(Resource column){
		Vector<Statement> infos = new Vector<Statement>();
		StmtIterator stmts = model.listStatements(column, null, (Resource)null);
		while(stmts.hasNext()){
			infos.add(stmts.next());
		}
		return infos;
	}

	/**
	 * Every statement whose subject is the table (a class map)
	 */
	public Vector<Statement> infosSurUneTable(Resource table){
		return infosSurUneColonne(table);
	}

	/**
	 * The database (d2rq:dataStorage) in which the table is located, or null
	 */
	public Resource refersToDatabase(Resource table){
		Vector<Statement> infos = infosSurUneTable(table);
		for(int i=0; i<infos.size(); i++){
			if(infos.elementAt(i).getPredicate().getLocalName().equals("dataStorage")){
				return (Resource)infos.elementAt(i).getObject();
			}
		}
		return null;
	}
}
