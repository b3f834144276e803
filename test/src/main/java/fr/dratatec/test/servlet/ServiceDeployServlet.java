/*
 * Deploys one service per mapping file selected in the request, each with the query stored in the
 * session for that file and request time. It then forwards to a confirmation page listing the
 * service names. The server and database parts of each name come from the mapping file's "vocab"
 * namespace prefix.
 */
package fr.dratatec.test.servlet;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

import fr.dratatec.test.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

/**
 * Servlet to deploy chosen query and its mapping file(s) 
 */
public class ServiceDeployServlet extends AxisServlet
{
	private static final String repositoryFolderName = "repository";
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException
	{
		String[] n3Selection = req.getParameterValues("n3");
		// No selection means nothing is deployed, but the confirmation page is still shown.
		if (n3Selection == null)
			n3Selection = new String[0];
		
		for (int i=0; i<n3Selection.length; i++) {
			Model model = ModelFactory.createDefaultModel();
			// Only the file-name part of the selection is kept and appended to the repository
			// path.
			String mappingPath = CustomAxisServlet.getN3RepositoryPath() + new File(n3Selection[i]).getName();
			model.read((new File(mappingPath)).toURI().toString(), "N3");
			Map<String, String> nsPrefix = model.getNsPrefixMap();
			String vocab = nsPrefix.get("vocab");
			String serverURL = vocab.split("/")[vocab.split("/").length - 3];
			String server = serverURL.split("[.:]")[0];
			String db = vocab.split("/")[vocab.split("/").length - 2];
		
			Resource inputR = new ResourceImpl(req.getParameter("input_ot"));
			Resource outputR = new ResourceImpl(req.getParameter("output_ot"));
					
			String sServiceName = "get_" + server + "_" + db + "_" + inputR.getLocalName() + "_" + outputR.getLocalName();
			@SuppressWarnings("unchecked")
			Vector<String> query = (Vector<String>) req.getSession().getAttribute(req.getParameter("requestTime") + "_query_" + n3Selection[i]);
			
			ServiceManager.deploy(req.getSession().getServletContext(), req.getParameter("input_ot"), req.getParameter("output_ot"), sServiceName, mappingPath, query);
			
			// Indexed from 0, in the same order as the selection.
			req.setAttribute("serviceName_" + i, sServiceName);
		}
		
		RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/ServiceCreator/confirmation.jsp");
		dispatcher.forward(req, resp);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException
	{
		doPost(req,resp);
	}
}
