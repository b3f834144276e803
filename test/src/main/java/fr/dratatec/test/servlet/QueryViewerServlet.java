/*
 * Shows one stored query, or stores an edited one, then forwards to the query viewer JSP. The
 * session key is time + "_query_" + n3, the same form used when queries were found, and an edited
 * query replaces the stored lines under that key.
 */
package fr.dratatec.test.servlet;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

/** 
 * Servlet for viewing the queries
 */
public class QueryViewerServlet extends AxisServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
				
		String time = req.getParameter("time");
		String n3 = req.getParameter("n3");
		String query = req.getParameter("query");
		String queryId = time + "_query_" + n3;
		// An empty query parameter counts as absent, so the stored version is shown instead.
		boolean fGotQuery = query != null && query.length() > 0;
		String sQueryToDisplay = fGotQuery ? query : queryVectorToString((Vector<String>) req.getSession().getAttribute(queryId));
		
		if (fGotQuery)
			req.getSession().setAttribute(queryId, queryStringToVector(sQueryToDisplay));
					
		req.setAttribute("query", sQueryToDisplay);
		
		RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/ServiceCreator/queryViewer.jsp");
		dispatcher.forward(req, resp);
	}
	
	/**
	 * Adds a newline after each element, so ["a","b"] gives "a\nb\n"; a null vector gives an empty
	 * string.
	 */
	public static String queryVectorToString(Vector<String> v) {
		String result = "";
		for (int j=0; v != null && j<v.size(); j++)
			result += v.elementAt(j) + "\n";
		return result;
	}
	
	/**
	 * split drops trailing empty strings, so "a\nb\n" gives ["a","b"] and converting back yields
	 * the same text.
	 */
	public static Vector<String> queryStringToVector(String s) {
		Vector<String> result = new Vector<String>();
		for (String line : s.split("\n"))
			result.add(line);
		return result;
	}
}
