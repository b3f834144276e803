/*
 * Turns a chosen mapping file and a query into an Axis2 service. deploy writes a services.xml
 * naming GenericServiceImpl as the service class and passing the mapping path and each query line
 * as parameters, puts it under the repository path of CustomAxisServlet, then starts the
 * repository listener held in the servlet context's Axis2 configuration.
 */
package fr.dratatec.test;

import fr.dratatec.test.service.impl.GenericServiceImpl;
import fr.dratatec.test.servlet.CustomAxisServlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.deployment.DeploymentEngine;
import org.apache.axis2.transport.http.AxisServlet;

/**
 * Deploys the Axis2 services that answer a query on a mapping file.
 */
public class ServiceManager {

	/**
	 * Writes the service under WEB-INF/services, then has Axis2 deploy it at once.
	 */
	public static void deploy(ServletContext context, String inputOT, String outputOT, String serviceName,
			String mappingPath, Vector<String> query) throws IOException {
		// Every text placed in the XML goes through escape, so a query line with "<" or a quote
		// does not break the file.
		String xml = "<service name=\"" + escape(serviceName) + "\">\n"
				+ "\t<description>" + escape(inputOT) + " to " + escape(outputOT) + "</description>\n"
				+ parameter("ServiceClass", GenericServiceImpl.class.getName())
				+ parameter("n3FilePath", mappingPath);
		// Each query line becomes its own parameter, query_0, query_1 and so on, so the receiver
		// can rebuild the lines in order from the index.
		for (int i = 0; i < query.size(); i++)
			xml += parameter("query_" + i, query.elementAt(i));
		xml += "\t<messageReceivers>\n"
				+ "\t\t<messageReceiver mep=\"http://www.w3.org/ns/wsdl/in-out\" class=\"org.apache.axis2.rpc.receivers.RPCMessageReceiver\"/>\n"
				+ "\t</messageReceivers>\n</service>\n";

		File metaInf = new File(CustomAxisServlet.getWSRepositoryPath() + serviceName + File.separator + "META-INF");
		// mkdirs creates the service folder and META-INF when they are missing. If the service
		// folder already exists, the existing services.xml is overwritten.
		metaInf.mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(metaInf, "services.xml")), "UTF-8");
		out.write(xml);
		out.close();

		ConfigurationContext configContext = (ConfigurationContext) context.getAttribute(AxisServlet.CONFIGURATION_CONTEXT);
		((DeploymentEngine) configContext.getAxisConfiguration().getConfigurator()).getRepoListener().startListener();
	}

	private static String parameter(String name, String value) {
		return "\t<parameter name=\"" + name + "\">" + escape(value) + "</parameter>\n";
	}

	private static String escape(String text) {
		// "&" is replaced first; otherwise the "&" inside "&lt;" and the others would be escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
