/*
 * Replaces a mapping file in the N3 repository with an uploaded copy waiting in a tmp folder and
 * archives the previous version under a timestamped name. It then shows the upload page and
 * refreshes the index for that file. The tmp and oldN3Files folders sit in the path left after
 * cutting 11 characters off the repository path.
 */
package fr.dratatec.test.servlet;

import fr.dratatec.test.Index;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

public class UploadArchiveServlet extends AxisServlet {

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		String mappingDir = CustomAxisServlet.getN3RepositoryPath();
		String indexDir = mappingDir.substring(0, mappingDir.length() - 11);
		String tmpDir = indexDir + "tmp";
		String archiveDir = indexDir + "oldN3Files";
		
		String fileName = req.getParameter("name"); 
		Date date = new Date();
		// Date getters return a zero-based month and a year counted from 1900, so the suffix is
		// day-month-year_hour-minute-second in those units.
		String oldPrefix = "_"+date.getDate()+"-"+date.getMonth()+"-"+date.getYear()+"_"+date.getHours()+"-"+date.getMinutes()+"-"+date.getSeconds();
		
		// backing up old file
		File file = new File(mappingDir + File.separator + fileName);
		// The last three characters of fileName are treated as the extension, e.g. map.n3 becomes
		// map + suffix + .n3.
		File oldFile = new File(archiveDir + File.separator + fileName.substring(0, fileName.length() - 3) + oldPrefix + ".n3");
		
		// adding new file
		File tmpFile = new File(tmpDir + File.separator + fileName);
		File newFile = new File(mappingDir + File.separator + fileName.substring(0, fileName.length() - 3) + ".n3");
		if (!isInside(new File(mappingDir), file) || !isInside(new File(archiveDir), oldFile)
				|| !isInside(new File(tmpDir), tmpFile) || !isInside(new File(mappingDir), newFile))
			throw new ServletException("Invalid file name: " + fileName);
		if (!tmpFile.exists() || !file.renameTo(oldFile))
			throw new ServletException("Could not replace " + fileName);
		// The old file has already been archived; if moving the upload in fails, it is renamed
		// back so that a file under that name stays in the repository.
		if (!tmpFile.renameTo(newFile)) {
			oldFile.renameTo(file);
			throw new ServletException("Could not replace " + fileName);
		}
		
		// go to UploadFile/uploaded.jsp
		req.setAttribute("rdfBoolean", true);
		req.setAttribute("exist", false);
		req.setAttribute("FileName", fileName);
		
		RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/UploadFile/uploaded.jsp");
		dispatcher.forward(req, resp);
		
		// updating the index
		Index index = new Index();
		index.updateIndex(fileName);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * Compares canonical paths and adds a trailing separator to the base, so a base of /data/n3
	 * does not accept /data/n3x/f.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}
}
