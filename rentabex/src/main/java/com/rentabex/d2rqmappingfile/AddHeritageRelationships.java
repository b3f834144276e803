package com.rentabex.d2rqmappingfile;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.StatementImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class AddHeritageRelationships {
	String mappingPath 					= "";
	Vector<PrimaryKeys> primaryKeys 	= new Vector<PrimaryKeys>();
	Vector<ForeignKeys> foreignKeys 	= new Vector<ForeignKeys>();
	ParseD2RQ d2rq;
	Model model							= ModelFactory.createDefaultModel();
	
	public Model getModel(){
		return model;
	}
	
	/**
	 * Building the object runs the whole pipeline, including writing the output file.
	 */
	public AddHeritageRelationships(Model model){
		/*
		 * Keep the given model
		 */
		this.model = model;
		
		/*
		 * Create a ParseD2RQ Object to parse the model
		 */
		d2rq = new ParseD2RQ(this.model);

		/*
		 * Run the program
		 */
		run();
	}

	private void run(){
		
		/*
		 * Get the Model from the D2RQ parser
		 */
		Model modelToParse = d2rq.getModel();
		
		/*
		 * List every statements in the mapping
		 */
		StmtIterator stmts = modelToParse.listStatements();
		/*
		 * For each statement, check if it is :
		 * 		- a join : it is a foreign key, go run the function findForeignKeys
		 * 		- a dataStorage : it is a primary key, go run the function findPrimaryKeys
		 */
		while(stmts.hasNext()){
			Statement stmt = stmts.next();
			// Predicates are matched by local name only, so a "join" or "dataStorage" from any
			// namespace is taken.
			if(stmt.getPredicate().getLocalName().equals("join")){
				findForeignKeys(stmt);
			}
			else if(stmt.getPredicate().getLocalName().equals("dataStorage")){
				findPrimaryKeys(stmt);
			}
		}
		/*
		 * Find the heritage relationships between PK and FK
		 */
		findHeritageRelationships();
		
		/*
		 * Write the results in a file
		 */
		writeRelationships();
	}
	
	public void findForeignKeys(Statement stmt){
		Statement oneStmt;
		
		/*
		 * When a foreign key is found (a join in the mapping file), the subject is a column.
		 * For this column, list every informations about it.
		 */
		Resource column = stmt.getSubject();
		Vector<Statement> columnInfos = d2rq.infosSurUneColonne(column);
		
		/*
		 * Initialize the variables foreignKeys
		 */
		Resource table = model.getResource("");
		Resource database = model.getResource("");
		String join = "";
		
		boolean find1= false;
		
		/*
		 * Find the belongsToClassMap predicate : it is the table name to which this 
		 * 		column belong.
		 * Find the database in which is located the table to which this column belong.
		 * Find the join predicate : it is the foreign key specific to this column.
		 */
		for(int i=0; i<columnInfos.size(); i++){
			oneStmt = columnInfos.elementAt(i);
			if(oneStmt.getPredicate().getLocalName().equals("belongsToClassMap")){
				table = (Resource)oneStmt.getObject();
				database = d2rq.refersToDatabase((Resource)oneStmt.getObject());
				find1 = true;
			}
			else if(oneStmt.getPredicate().getLocalName().equals("join")){
				// If a column has several join statements, only the last one seen is kept.
				join = oneStmt.getObject().toString();
			}
		}
		
		/*
		 * The record in the vector containing foreign keys is created only if 
		 * 		the column has been found inside the mapping file.
		 * Add the record into the vector "foreignKeys".
		 * Notice : a table can have more than one foreign key
		 */
		if(find1){
			boolean find = false;
			for(int i=0; i<foreignKeys.size(); i++){
				Resource currentTable = foreignKeys.elementAt(i).getTable();
				Resource currentDB = foreignKeys.elementAt(i).getDatabase();
				// An entry with no database matches on the table alone.
				if(currentDB==null){
					if(currentTable.equals(table)){
						foreignKeys.elementAt(i).setOneJoin(join);
						find = true;
					}
				}
				else if(currentDB.equals(database) && currentTable.equals(table)){
					foreignKeys.elementAt(i).setOneJoin(join);
					find = true;
				}
			}
			if(!find){
				// One entry per table and database pair. Later joins for the same pair are
				// appended to it through setOneJoin.
				foreignKeys.add(new ForeignKeys(join, table, database));
			}
		}
	}

	private void findPrimaryKeys(Statement stmt){
		Resource table;
		Resource database;
		String pk = "";
		
		/*
		 * When a primary key is found (a dataStorage in the mapping file), the subject 
		 * 		is a table.
		 * The dataStorage value is the reference ot the database in which is located
		 * 		this table.
		 */
		table = stmt.getSubject();
		database = (Resource)stmt.getObject();
		
		/*
		 * Find informations about this table : more specifically the column(s) 
		 * 		included in the uri pattern
		 */
		Vector<Statement> tableInfos = d2rq.infosSurUneTable(table);
		
		/*
		 * Find the column(s) that make the uriPattern
		 */
		for(int i=0; i<tableInfos.size(); i++){
			if(tableInfos.elementAt(i).getPredicate().getLocalName().equals("uriPattern")){
				// The last uriPattern wins. pk stays "" when the table has none.
				pk = tableInfos.elementAt(i).getObject().toString();
			}
		}
		/*
		 * Add the record in the vector containing primary keys
		 */
		primaryKeys.add(new PrimaryKeys(pk, table, database));
	}

	private void findHeritageRelationships(){
		boolean equal = false;
		
		/*
		 * Syntax of PKs and FKs  :
		 * 
		 * 			PK			id_cutomer
		 * 						id_project__id_year_project
		 * 						id_order__id_customer
		 * 
		 * 			FK			table_project.id_customer		=		table_customer.id_customer
		 * 						table_project.id_project__id_year_project		=		table_project.id_project,table_project.id_year_project
		 * 						
		 */
				
		/*
		 * For each primary key :
		 * 		- select the similar foreign key
		 */
		for(int i=0; i<primaryKeys.size(); i++){
			equal = false;
			
			/*
			 * Get database containing the related table (PK) - if it is different from 
			 * 		the FK's table's database, then the similar TABLES are not concerned.
			 */
			Resource database = primaryKeys.elementAt(i).getDatabase();
			
			Vector<String> vectorPK = primaryKeys.elementAt(i).getUriPattern();
			
			for(int j=0; j<foreignKeys.size(); j++){
				Resource fkDB = foreignKeys.elementAt(j).getDatabase();
				// Foreign keys without a database never match any primary key.
				if(fkDB!=null && fkDB.equals(database)){
				
					Vector<String> vectorFK = foreignKeys.elementAt(j).getJoin();

					// A subClassOf link needs the same number of key columns on both sides.
					if(vectorFK.size()==vectorPK.size()){
						for(int k=0; k<vectorPK.size(); k++){
							// equal is reset for each primary-key column, so after the loop it is
							// true only if every column found a match.
							equal = false;
							for(int l=0; l<vectorFK.size(); l++){
								// Entries of four characters or fewer are skipped. The right-hand
								// side of " => ", " = " or " <= " is compared with the primary-key
								// column.
								if(vectorFK.elementAt(l).length()>4){
									String fk = "";
									if(vectorFK.elementAt(l).contains(" => ")){
										fk = vectorFK.elementAt(l).split(" => ")[1];
									}
									else if(vectorFK.elementAt(l).contains(" = ")){
										fk = vectorFK.elementAt(l).split(" = ")[1];
									}
									else{
										fk = vectorFK.elementAt(l).split(" <= ")[1];
									}
									if(fk.equals(vectorPK.elementAt(k))){
										equal = true;
										// Setting l to the size ends the search at the first
										// match.
										l = vectorFK.size();
									}
								}
							}
							if(equal==false){
								// Setting k to the size stops at the first unmatched primary-key
								// column, leaving equal false.
								k = vectorPK.size();
							}
						}
						/*
						 * If the tables are related (PK - FK relational database constraint),
						 * 		then: Add this specific heritage relationship into the model
						 */
						
						if(equal == true){
							//Créer une nouvelle ligne dans le modèle : subClassOf
							Property predicate = new PropertyImpl("http://www.w3.org/2000/01/rdf-schema#subClassOf");
							// The foreign-key table becomes rdf:subClassOf the primary-key table.
							Statement heritage = new StatementImpl(foreignKeys.elementAt(j).getTable(), predicate, primaryKeys.elementAt(i).getTable());
							model.add(heritage);
						}
					}
				}
			}
		}
	}
	
	private void writeRelationships(){
		// This fixed path is overwritten on every run, and it is written only after all subClassOf
		// statements are added.
		File outFile = new File("c:\\mapping_heritage.n3");
		OutputStream out = null;
		try{
			outFile.createNewFile();
			out = new FileOutputStream(outFile);
			model.write(out, "N3");
			out.close();
		}
		catch(FileNotFoundException e){
			System.out.println(""+e.getMessage());
		}
		catch(IOException e){
			System.out.println(""+e.getMessage());
		}
	}
}
