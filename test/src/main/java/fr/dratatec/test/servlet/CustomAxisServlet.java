/*
 * Extends the Axis2 servlet to publish the WEB-INF, repository and services folder paths through
 * static getters, and to prepare each service's settings before Axis2 handles a request. For each
 * GET or POST it takes the service name from the request URI. The first time a service is seen, it
 * caches that service's N3 file name and numbered query parts. It then stores the name in
 * GenericServiceImpl's ThreadLocal so the service code can find those settings.
 */
package fr.dratatec.test.servlet;

import fr.dratatec.test.service.impl.GenericServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.transport.http.AxisServlet;

public class CustomAxisServlet extends AxisServlet {

	/**
	 * Mapping of <servicename> -> <service attributes (in the 'services.xml')>
	 */
	private static ConcurrentHashMap<String, String[]> serviceN3params = new ConcurrentHashMap<String, String[]>();
	/**
	 * These static paths stay null until init runs, so Index and GenericServiceImpl rely on this
	 * servlet being initialized first.
	 */
	static private String m_sRepositoryPath = null;
	static private String m_sWebServicePath = null;
	static private String m_rootPath = null;
	private final static String repositoryFolderName = "repository";
	private final static String webServicesFolderName = "services";

	@Override
	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);
		m_sRepositoryPath = this.getServletContext().getRealPath("WEB-INF")
				+ File.separator + repositoryFolderName + File.separator;
		m_sWebServicePath = this.getServletContext().getRealPath("WEB-INF")
				+ File.separator + webServicesFolderName + File.separator;
		m_rootPath = this.getServletContext().getRealPath("WEB-INF");
	}

	public static String getN3RepositoryPath() {
		return m_sRepositoryPath;
	}
	
	public static String getWSRepositoryPath() {
		return m_sWebServicePath;
	}
	
	public static String getrootPath() {
		return m_rootPath;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		setServiceName(request);
		super.doPost(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		setServiceName(request);
		super.doGet(request, response);
	}

	private void setServiceName(HttpServletRequest request)
			throws ServletException, AxisFault {
		String sServiceName;
		// A URI such as /app/services/Foo/run splits on "/" into "", "app", "services", "Foo",
		// "run", so element 3 is the service name; fewer than four parts is rejected.
		String[] splittedURI = request.getRequestURI().split("/");
		if (splittedURI.length < 4)
			throw new ServletException(
					"Unexpected number of slashes in requestURI: "
							+ request.getRequestURI());

		sServiceName = splittedURI[3];
		// Settings are built once per service and then reused; a name Axis2 does not know still
		// goes into the ThreadLocal but gets no cached entry, so GenericServiceImpl returns
		// nothing for it.
		if (serviceN3params.get(sServiceName) == null && axisConfiguration.getService(sServiceName) != null) {
			AxisService service = axisConfiguration.getService(sServiceName);
			ArrayList<String> serviceParams = new ArrayList<String>();

			// get n3File path
			String n3FilePath = (String) service.getParameterValue("n3FilePath");
			// Only the part after the last separator is kept; GenericServiceImpl prefixes it with
			// the repository path.
			serviceParams.add(n3FilePath.substring(n3FilePath
					.lastIndexOf(File.separator) + 1));

			// Reads query_0, query_1 and so on until the first missing number, so a gap ends the
			// list.
			for (int i = 0;;) {
				String queryPart = (String) service.getParameterValue("query_"
						+ (i++));
				if (queryPart == null)
					break;
				serviceParams.add(queryPart);
			}
			serviceN3params.put(sServiceName,
					serviceParams.toArray(new String[serviceParams.size()]));
		}

		// Reached on each request with a valid URI, replacing any name left on this pooled thread
		// by an earlier request.
		GenericServiceImpl.serviceName.set(sServiceName);
	}

	public static String[] getServiceN3params(String sServiceName) {
		return serviceN3params.get(sServiceName);
	}

}
