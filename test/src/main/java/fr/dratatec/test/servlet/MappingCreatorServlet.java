/*
 * Generates a mapping file with CreateMappingFile for the database named by the posted JDBC URL
 * and credentials, and sends it to the browser as a download. The file is written into
 * WEB-INF/tmp, which init requires to exist. It is then streamed to the response and deleted
 * afterwards. GET requests are handled the same way as POST.
 */
package fr.dratatec.test.servlet;

import com.rentabex.d2rqmappingfile.CreateMappingFile;
import com.rentabex.d2rqmappingfile.D2rqParamaters;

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

public class MappingCreatorServlet extends AxisServlet {
	private File tmpDir;
	private static final String TMP_DIR_PATH = "tmp" + File.separator;

	/**
	 * 
	 * @param config
	 * @throws ServletException
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		String realPath = this.getServletContext().getRealPath("WEB-INF")
				+ File.separator;
		tmpDir = new File(realPath + TMP_DIR_PATH);
		if (!tmpDir.isDirectory()) {
			throw new ServletException(TMP_DIR_PATH + " is not a directory");
		}
	}

	/**
	 * @throws IOException
	 * 
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		String baseURI = null;

		String serverName = null;
		String serverURL = null;
		String outFileName = null;
		String outFilePath = null;

		String[] jdbcValues = request.getParameter("jdbc_url").split("/");
		String bd = jdbcValues[jdbcValues.length - 1];
		serverURL = jdbcValues[jdbcValues.length - 2];
		serverName = serverURL.split("[.:]")[0];

		baseURI = "http://" + serverURL;

		outFileName = "mapping-" + serverName.toUpperCase() + "-"
				+ bd.toUpperCase() + ".n3";

		outFilePath = tmpDir.getAbsolutePath() + File.separator + outFileName;

		// A missing username or password parameter makes toString throw here before any file is
		// generated.
		D2rqParamaters param = new D2rqParamaters(request.getParameter(
				"username").toString(), request.getParameter("password")
				.toString(), request.getParameter("driver"), baseURI,
				request.getParameter("jdbc_url"), outFilePath);

		// The object is discarded; the code below expects the mapping at outFilePath once the
		// constructor returns.
		new CreateMappingFile(param);

		response.setContentType("application/download");
		response.setHeader("Content-Disposition", "attachment;filename=\""
				+ outFileName + "\"");

		ServletOutputStream out = response.getOutputStream();
		File file = null;
		BufferedInputStream from = null;
		try {

			file = new File(outFilePath);
			// The cast to int means the declared length is only correct for files under 2 GB.
			response.setContentLength((int) file.length());

			// Reads 64 KB at a time through a 128 KB buffered stream.
			final int bufferSize = 1 << 16;
			try {
				from = new BufferedInputStream(new FileInputStream(file),
						bufferSize * 2);
				byte[] bufferFile = new byte[bufferSize];
				while (true) {
					int len = from.read(bufferFile);
					if (len < 0)
						break;
					out.write(bufferFile, 0, len);
				}
				out.flush();
			} finally {

				// Close errors are ignored so the code after this block still runs and deletes the
				// temporary file.
				try {
					from.close();
				} catch (Exception e) {
				}
				try {
					out.close();
				} catch (Exception e) {
				}
			}

			
			if (file != null) {
				file.delete();
			}

		} catch (Exception e) {

		} finally {
			// Deletes the temporary mapping even when generation or streaming failed; exceptions
			// in the outer try are swallowed, so the client only sees an incomplete or empty
			// response.
			try {
				file.delete();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * 
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
