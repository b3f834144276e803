/*
 * Holds one table's d2rq:join strings together with its class map and database resources. The
 * constructor stores the first join and setOneJoin appends each later one, keeping their order and
 * any duplicates.
 */
package com.rentabex.d2rqmappingfile;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Vector;

/**
 * The foreign keys of a table: its joins ("orders.customer_id => customer.id").
 */
public class ForeignKeys {
	private Vector<String> join = new Vector<String>();
	private Resource table;
	private Resource database;

	public ForeignKeys(String join, Resource table, Resource database){
		this.join.add(join);
		this.table = table;
		this.database = database;
	}

	public Resource getTable(){
		return table;
	}

	public Resource getDatabase(){
		return database;
	}

	public void setOneJoin(String join){
		this.join.add(join);
	}

	public Vector<String> getJoin(){
		return join;
	}
}
