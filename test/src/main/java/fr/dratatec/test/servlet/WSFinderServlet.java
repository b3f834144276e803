/*
 * Lists each entry of the web-service repository directory as a request attribute and forwards to
 * the web-service list JSP; GET and POST behave the same.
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
 * Servlet that searches for web services and displays them
 */
public class WSFinderServlet extends AxisServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
			
		String wsDir = CustomAxisServlet.getWSRepositoryPath();
		File dir = new File(wsDir);
		File[] WSFiles = dir.listFiles();
	
		for (int i=0; i<WSFiles.length; i++) {
			File wsFile = WSFiles[i];
			// Attributes are ws_0, ws_1, and so on, in the order listFiles returns them, each
			// holding the full path string.
			req.setAttribute("ws_" + i, wsFile.toString());
		}
		
		RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/WSViewer/WSList.jsp");
		dispatcher.forward(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		doPost(req,resp);
	}
}
