/*
 * Builds and reads index.txt, a tab-separated list under the web application's WEB-INF folder of
 * the external vocabulary terms that an N3 mapping file refers to. updateIndex parses one mapping
 * from the repository folder and collects an IndexObject for each "property" statement whose
 * target lies outside the mapping's own "vocab" namespace. It then rewrites the file, dropping old
 * lines that start with that vocab URL and appending the new entries. readIndex parses the file
 * back into IndexObjects. indexPath is built once when the class loads, so CustomAxisServlet must
 * have run init before Index is first used.
 */
package fr.dratatec.test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fr.dratatec.test.servlet.CustomAxisServlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Index {

	public static void main(String[] args) {
		
		String mappingName = "mapping-GRAMENEDB-ONTOLOGY34.n3";
		Index index = new Index();
		index.updateIndex(mappingName);

		Vector<IndexObject> vect = index.getIndexVector();
		for (int i = 0; i < vect.size(); i++) {
			System.out.println(vect.elementAt(i));
		}

	}
	
	final static File indexPath = 	new File(CustomAxisServlet.getrootPath()
							+ File.separator + "index.txt");
	/**
	 * Shared by updateIndex and readIndex, which both only append to it, so each call adds to what
	 * earlier calls on the same instance collected.
	 */
	private Vector <IndexObject> indexVector = new Vector<IndexObject>();

	public Vector <IndexObject> getIndexVector(){
		return indexVector;
	}

	public void updateIndex(String mappingName) {
		try {
			Model model = ModelFactory.createDefaultModel();
			model.read(new File(CustomAxisServlet.getrootPath()
					+ File.separator + "repository" + File.separator
					+ mappingName).toURI().toString(), "N3");
	
			// Cherche le préfixe du namespace
			Map<String, String> namespaces = model.getNsPrefixMap();
	
			// The mapping's own namespace; it also marks which lines in index.txt belong to this
			// mapping.
			String RDFViewURL = namespaces.get("vocab");
	
			StmtIterator stmts = model.listStatements();
	
			// Permet de sauvegarder les différentes mappings qu'il y a dans le
			// fichiers rdf.
	
			while (stmts.hasNext()) {
				Statement stmt = stmts.next();
				// Only predicates with local name "property" are indexed; their object is cast to
				// Resource, so a literal object throws and the catch below ends the whole update.
				if (stmt.getPredicate().getLocalName().equals("property")) {
					Resource object = (Resource) stmt.getObject();
					// Terms from the mapping's own vocabulary are skipped; any other term becomes
					// an entry of vocab URL, the prefix declared for its namespace, the namespace,
					// and its local name.
					if (!object.getNameSpace().equals(RDFViewURL)) {
						indexVector.add(new IndexObject(RDFViewURL, model
								.getNsURIPrefix(object.getNameSpace()), object
								.getNameSpace(), object.getLocalName()));
					}
				}
	
			}
			// Creates an empty index on first use so the read below does not fail.
			indexPath.createNewFile();
			InputStream ips = new FileInputStream(indexPath);
			InputStreamReader ipsr = new InputStreamReader(ips);
			BufferedReader br = new BufferedReader(ipsr);
			String ligne;
			List<String> newFile = new ArrayList<String>();
	
			// Keeps each line that does not start with this mapping's URL, so re-indexing the same
			// mapping replaces its old entries instead of duplicating them; a line no longer than
			// the URL is always kept.
			while ((ligne = br.readLine()) != null) {
				if (ligne.length() > RDFViewURL.length()) {
					if (!(ligne.substring(0, RDFViewURL.length()).equals(RDFViewURL))) {
						newFile.add(ligne);
					}
				} else {
					newFile.add(ligne);
				}
			}
			br.close();
			// Opened only after reading has finished, because FileWriter truncates the file.
			FileWriter fw = new FileWriter(indexPath);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter outputFile = new PrintWriter(bw);
	
			for (int i = 0; i < indexVector.size(); i++) {
				newFile.add(indexVector.elementAt(i).toString());
			}
	
			Iterator <String> it = newFile.iterator();		
			while (it.hasNext()) {
				outputFile.write(it.next() + "\n");
			}
			outputFile.close();
		} catch (Exception e) {
			// Any failure, including a missing "vocab" prefix, is only printed and the method
			// returns normally.
			System.out.println(e.toString());
		}
		return;
	}
	
	public Vector <IndexObject> readIndex()
	{
		try {
			InputStream ips = new FileInputStream(indexPath);
			InputStreamReader ipsr = new InputStreamReader(ips);
			BufferedReader br = new BufferedReader(ipsr);
			String ligne;
			while ((ligne =br.readLine()) != null) {
				// Fields are in the order IndexObject.toString writes them; a line with fewer than
				// four fields throws, and the catch stops reading and returns the entries parsed
				// so far.
				String [] ligneSplit = ligne.split("\t");
				IndexObject indexLine = new IndexObject(ligneSplit[0],ligneSplit[1],ligneSplit[2],ligneSplit[3]);
				indexVector.add(indexLine);
			}
			br.close();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		return indexVector;
	}

}
