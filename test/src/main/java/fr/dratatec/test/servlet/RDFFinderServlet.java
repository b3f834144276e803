/*
 * Lists each entry of the N3 repository directory as a request attribute and forwards to the RDF
 * list JSP; GET and POST behave the same.
 */
package fr.dratatec.test.servlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

/**
 * Servlet that lists the mapping files of the N3 repository
 */
public class RDFFinderServlet extends AxisServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
			
		String mappingDir = CustomAxisServlet.getN3RepositoryPath();
		File dir = new File(mappingDir);
		File[] RDFFiles = dir.listFiles();
	
		for (int i=0; i<RDFFiles.length; i++) {
			File mappingFile = RDFFiles[i];
			// Attributes are numbered from 0 as n3_0, n3_1, and so on, in the order listFiles
			// returns them, which is not guaranteed to be sorted; each value is the full path
			// string.
			req.setAttribute("n3_" + i, mappingFile.toString());
		}
		
		RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/RDFViewer/RDFList.jsp");
		dispatcher.forward(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		doPost(req,resp);
	}
}
