/*
 * Runs the SPARQL query configured for the web service handling the current request against a
 * ModelD2RQ built from its mapping file, and returns one result column as strings. The service
 * name comes from a ThreadLocal that CustomAxisServlet sets before dispatching. The mapping file
 * name and query lines come from the parameters that servlet cached for that service. The caller's
 * input is escaped and substituted for the word inputString.
 */
package fr.dratatec.test.service.impl;

import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import de.fuberlin.wiwiss.d2rq.ModelD2RQ;

import fr.dratatec.test.servlet.CustomAxisServlet;

import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class GenericServiceImpl
{
	private static final Logger LOG = Logger.getLogger(GenericServiceImpl.class);
	
	/**
	 * Set per request by CustomAxisServlet and read by method on the same thread.
	 */
	public static final ThreadLocal serviceName = new ThreadLocal(); 
	
	public Vector<String> method(String input)
	{
		String sServiceName = (String) serviceName.get();
			
		String[] serviceContext = CustomAxisServlet.getServiceN3params(sServiceName);
		Vector <String> output = new Vector<String>();
				
		// An unknown service yields an empty vector.
		if (serviceContext != null) {
			String inputConcept = "";
			String inputColumn = "";
			String outputConcept = "";
			String outputColumn = "";
			
			// Element 0 is the mapping file name and element 1 the first query part; later parts
			// are appended one per line.
			String mappingFile = CustomAxisServlet.getN3RepositoryPath() + serviceContext[0];
			ModelD2RQ m = new ModelD2RQ(mappingFile);
			
			String sparql = serviceContext[1];
			for (int i = 2; i < serviceContext.length; i++) {
				String line = serviceContext[i];
				
				if (line.startsWith("SELECT")) {
					String[] lineElements = line.split(" ");
					// Split on spaces, "SELECT DISTINCT ?in ?out WHERE {" has six tokens and gives
					// input ?in and output ?out, while "SELECT DISTINCT ?out WHERE {" has five and
					// gives only the output.
					if (lineElements.length == 6) {
						inputColumn = lineElements[2];
						outputColumn = lineElements[3];
					}
					
					if (lineElements.length == 5)
						outputColumn = lineElements[2];
				}
				else if (line.contains("inputString"))
					line = line.replaceAll("inputString",
							Matcher.quoteReplacement(escapeSparql(input)));
				else if (inputColumn.length() > 0 && line.contains(inputColumn))
					inputConcept =  line.split(" ")[1];
				else if (line.contains(outputColumn))
					outputConcept =  line.split(" ")[1];
				
				// Every line, rewritten or not, is appended after a newline.
				sparql += "\n" + line;
			}
			System.out.println(sparql);
			
			ResultSet rs1 = QueryExecutionFactory.create(sparql, m).execSelect();
			
			while(rs1.hasNext()){
		       	QuerySolution row = rs1.nextSolution(); 
		       	// substring(1) drops the leading '?' from the variable name; each solution must
		       	// bind that variable to a literal.
		       	output.add(row.getLiteral(outputColumn.substring(1)).getString());
			}			

			m.close();
		}
		return output;
	}

	// Escapes the characters that could end a SPARQL string literal
	private static String escapeSparql(String value)
	{
		// Backslashes are replaced first so the ones added by the later replacements are not
		// doubled.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
