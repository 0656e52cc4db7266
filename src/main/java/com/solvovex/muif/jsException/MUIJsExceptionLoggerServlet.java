/*
 * Records script errors reported by the browser: the errordescmsg and errorstack parameters are
 * joined under a banner into one info log entry, and GET is treated as POST.
 */
package com.solvovex.muif.jsException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MUIJsExceptionLoggerServlet extends HttpServlet {
	private static Log log = LogFactory.getLog(MUIJsExceptionLoggerServlet.class);
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String errorStack = request.getParameter("errorstack");
		String errorMsg = request.getParameter("errordescmsg");

		// A missing parameter shows up as the text null; nothing is written to the response, so
		// the caller gets an empty body.
		StringBuffer sb = new StringBuffer();
		sb.append("\n>>>>>>>>>>Javascript Exception>>>>>>>>>>\n");
		sb.append(errorMsg + "\n");
		sb.append(errorStack + "\n");
		log.info(sb.toString());
	}
}
