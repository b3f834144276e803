package fr.dratatec.test.servlet;

import fr.dratatec.test.Index;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Servlet implementation class for Servlet: CommonsFileUploadServlet
 *
 */
public class CommonsFileUploadServlet extends HttpServlet {

	private static final String TMP_DIR_PATH = "/tmp";

	private File tmpDir;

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
		tmpDir = new File(realPath + TMP_DIR_PATH);
		if (!tmpDir.isDirectory()) {
			throw new ServletException(TMP_DIR_PATH + " is not a directory");
		}
		destinationDir = new File(realPath + DESTINATION_DIR_PATH);
		if (!destinationDir.isDirectory()) {
			throw new ServletException(DESTINATION_DIR_PATH
					+ " is not a directory");
		}
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * Stores uploaded N3 files in the repository, or in the temporary
	 * directory when a file of the same name already exists there.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		DiskFileItemFactory fileItemFactory = new DiskFileItemFactory();
		fileItemFactory.setSizeThreshold(1 * 1024 * 1024);
		fileItemFactory.setRepository(tmpDir);

		ServletFileUpload uploadHandler = new ServletFileUpload(fileItemFactory);

		try {
			@SuppressWarnings("rawtypes")
			List items = uploadHandler.parseRequest(request);
			Iterator itr = items.iterator();
			while (itr.hasNext()) {
				boolean alreadyExist = false;
				FileItem item = (FileItem) itr.next();
				if (item.isFormField())
					continue;
				request.setAttribute("rdfBoolean", true);
				if (item.getContentType().equals("text/n3")) {
					File[] alreadyExistedFiles = destinationDir.listFiles();
					if (!item.isFormField()) {
						for (int i = 0; i < alreadyExistedFiles.length; i++) {
							if (alreadyExistedFiles[i].getName().equals(
									item.getName())) {
								alreadyExist = true;
								i = alreadyExistedFiles.length;
							}
						}

						if (!alreadyExist) {
							request.setAttribute("FileName", item.getName());
							request.setAttribute("exist", false);
							File file = new File(destinationDir, new File(item.getName()).getName());
							item.write(file);
							new Index().updateIndex(file.getName());
						} else {
							request.setAttribute("exist", true);
							File file = new File(tmpDir, new File(item.getName()).getName());
							item.write(file);
							request.setAttribute("FileName", item.getName());
						}
					}
				} else {
					request.setAttribute("rdfBoolean", false);
					request.setAttribute("FileName", item.getName());
				}

			}
			
			RequestDispatcher dispatcher= getServletContext().getRequestDispatcher("/UploadFile/uploaded.jsp");
			dispatcher.forward(request, response);

		} catch (FileUploadException ex) {
			log("Error encountered while parsing the request", ex);
			throw new ServletException(ex);
		} catch (Exception ex) {
			log("Error encountered while uploading file", ex);
			throw new ServletException(ex);
		}
	}
}
