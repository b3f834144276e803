package com.rentabex.d2rqmappingfile;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Vector;

/**
 * The primary key of a table: the columns of its uriPattern.
 */
public class PrimaryKeys {
	private Vector<String> uriPattern = new Vector<String>();
	private Resource table;
	private Resource database;

	public PrimaryKeys(String uriPattern, Resource table, Resource database){
		this.table = table;
		this.database = database;
		// "customer/@@customer.id@@" : the columns stand between @@
		String[] parts = uriPattern.split("@@");
		for(int i=1; i<parts.length; i+=2){
			this.uriPattern.add(parts[i]);
		}
	}

	public Resource getTable(){
		return table;
	}

	public Resource getDatabase(){
		return database;
	}

	public Vector<String> getUriPattern(){
		return uriPattern;
	}
}
