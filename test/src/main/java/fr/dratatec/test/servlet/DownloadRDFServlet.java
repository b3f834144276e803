package fr.dratatec.test.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

/**
 * 
 * This servlet downloads an RDF file from the repository; the file name is
 * given by the "value" request parameter
 * 
 */
public class DownloadRDFServlet extends AxisServlet {

	private static final String DESTINATION_DIR_PATH = "/repository";
	private File destinationDir;

	/**
	 * Read the configuration and set the repository
	 * 
	 * @param config
	 * @throws ServletException
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String realPath = this.getServletContext().getRealPath("WEB-INF")
				+ File.separator;
		destinationDir = new File(realPath + DESTINATION_DIR_PATH);
		if (!destinationDir.isDirectory()) {
			throw new ServletException(DESTINATION_DIR_PATH
					+ " is not a directory");
		}
	}

	/**
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		final String n3Path = destinationDir.getAbsolutePath()
				+ File.separator + request.getParameter("value");
		File n3file = null;
		BufferedInputStream from = null;
		response.setContentType("application/download");
		response.setHeader("Content-Disposition",
				"attachment;filename=\"" + request.getParameter("value") + "\"");
		ServletOutputStream out = response.getOutputStream();
		try {
			// only the file name is kept so the lookup stays in the repository
			n3file = new File(destinationDir, new File(n3Path).getName());
			final int bufferSize = 1 << 16;
			try {
				from = new BufferedInputStream(new FileInputStream(n3file),
						bufferSize * 2);
				byte[] bufferFile = new byte[bufferSize];
				while (true) {
					int len = from.read(bufferFile);
					if (len < 0)
						break;
					out.write(bufferFile, 0, len);
				}
				out.flush();
			} catch (Exception e) {
			}
			from.close();
			out.close();
		} catch (Exception e) {
			System.out.println("Exception " + e.getCause());
		}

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
