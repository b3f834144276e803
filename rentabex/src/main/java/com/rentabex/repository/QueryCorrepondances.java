package com.rentabex.repository;

import java.util.Vector;

/**
 * A mapping file and the query that joins the two concepts in it.
 */
public class QueryCorrepondances {
	private String mappingFile;
	private Vector<String> query;

	public QueryCorrepondances(String mappingFile, Vector<String> query){
		this.mappingFile = mappingFile;
		this.query = query;
	}

	public String getMappingFile(){
		return mappingFile;
	}

	public Vector<String> getQuery(){
		return query;
	}
}
