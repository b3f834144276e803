package com.rentabex.d2rqmappingfile;

/**
 * Connection parameters of a database to map.
 * outFile : Nom du fichier RDF de sortie
 */
public class D2rqParamaters {
	public String user 			= "";
	public String password 		= "";
	public String typeDeDriver 	= "";
	public String baseURI 		= "";
	public String jdbcURL 		= null;
	public String outFile 		= "";
	public String driverClass;
	
	public D2rqParamaters(){
	}
	
	public D2rqParamaters(String user, String password, String typeDeDriver, String baseURI, String jdbcURL, String outfile){
		this.user 			= user;
		this.password 		= password;
		this.typeDeDriver 	= typeDeDriver;
		this.baseURI 		= baseURI;
		this.jdbcURL 		= jdbcURL;
		this.outFile 		= outfile;
		// Only this constructor sets driverClass. After the no-argument constructor it stays null
		// until findDriverClass is called.
		findDriverClass();
	}
	
	/**
	 * Sets and returns the JDBC driver class for the driver type, or null if unknown.
	 */
	public String findDriverClass(){
		// The constant-first equals lets a null typeDeDriver fall through to null. Matching is
		// case-sensitive, so "MySQL" is unknown.
		if("mysql".equals(typeDeDriver)){
			driverClass = "com.mysql.jdbc.Driver";
			return "com.mysql.jdbc.Driver";
		}
		else if("postgresql".equals(typeDeDriver)){
			driverClass = "org.postgresql.Driver";
			return "org.postgresql.Driver";
		}
		else if("oracle".equals(typeDeDriver)){
			driverClass = "oracle.jdbc.OracleDriver";
			return "oracle.jdbc.OracleDriver";
		}
		else{
			driverClass = null;
			return null;
		}
	}
}
