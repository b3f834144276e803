/*
 * Loads the entries of the index file and forwards them to the service creator page as four
 * parallel lists, one per field. Position i in each list belongs to the same entry, so the page
 * can pair prefix, namespace, concept and vocab URL by position. GET requests are handled the same
 * way as POST.
 */
package fr.dratatec.test.servlet;

import fr.dratatec.test.Index;
import fr.dratatec.test.IndexObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

public class IndexSelectionServlet extends AxisServlet {

	/**
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// A new Index per request, so its vector starts empty and readIndex returns only what it
		// reads from the file now; after a read error it returns whatever was parsed before the
		// failure.
		Index index = new Index();

		Vector<IndexObject> vect = index.readIndex();
		ArrayList<String> prefixes = new ArrayList<String>();
		ArrayList<String> namespaces = new ArrayList<String>();
		ArrayList<String> concepts = new ArrayList<String>();
		ArrayList<String> rDFViewURLs = new ArrayList<String>();
		for (int i = 0; i < vect.size(); i++) {
			prefixes.add(vect.elementAt(i).getPrefix());
			namespaces.add(vect.elementAt(i).getNamespace());
			concepts.add(vect.elementAt(i).getConcept());
			rDFViewURLs.add(vect.elementAt(i).getRDFViewURL());
		}

		request.setAttribute("prefixes",prefixes);
		request.setAttribute("namespaces",namespaces);
		request.setAttribute("concepts",concepts);
		request.setAttribute("rDFViewURLs",rDFViewURLs);

		RequestDispatcher dispatcher = this.getServletContext()
				.getRequestDispatcher(
						"/ServiceCreator/creator.jsp");
		dispatcher.forward(request, response);

	}

	/**
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

}
