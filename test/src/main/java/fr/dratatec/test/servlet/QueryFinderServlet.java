/*
 * Finds, across the mapping files of the N3 repository, the queries that link the requested input
 * type to the output type, then forwards to a JSP listing the matching files. Each query is kept
 * in the session under a key built from this request's timestamp and the file name, so later
 * requests can fetch it by sending that time and name back.
 */
package fr.dratatec.test.servlet;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.rentabex.repository.FindQueryForAllMappingFiles;
import com.rentabex.repository.QueryCorrepondances;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

/**
 * Servlet find query according to the selected mapping files
 */
public class QueryFinderServlet extends AxisServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
			
		String mappingDir = CustomAxisServlet.getN3RepositoryPath();
		String inputOT = req.getParameter("input_ot");
		String outputOT = req.getParameter("output_ot");
		Resource inputR = new ResourceImpl(inputOT);
		Resource outputR = new ResourceImpl(outputOT);
	
		FindQueryForAllMappingFiles queries = new FindQueryForAllMappingFiles(mappingDir, inputR, outputR);
		
		// One timestamp is shared by every session key and the requestTime attribute, since later
		// requests rebuild keys as time + "_query_" + file name.
		long now = (new Date()).getTime();
	
		int i=1;
		for(QueryCorrepondances qc : queries.getQueryCorres()) {
			// Keeps only the text after the last separator, e.g. /repo/a.n3 gives a.n3; with no
			// separator lastIndexOf returns -1, so the whole string is kept.
			String mappingFileName = qc.getMappingFile().substring(qc.getMappingFile().lastIndexOf(File.separator) + 1);
			// Attribute numbering starts at 1, as n3_1, n3_2, and so on.
			req.setAttribute("n3_" + (i++), mappingFileName);
			req.getSession().setAttribute(now + "_query_" + mappingFileName, qc.getQuery());
		}
		
		req.setAttribute("requestTime", now);
		req.setAttribute("input_ot", inputOT);
		req.setAttribute("output_ot", outputOT);
		
		RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/ServiceCreator/mappingFileList.jsp");
		dispatcher.forward(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		doPost(req,resp);
	}
}
