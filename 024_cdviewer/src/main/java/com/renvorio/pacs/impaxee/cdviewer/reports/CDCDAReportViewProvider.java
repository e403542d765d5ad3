/*
 * Creates views for CDA reports by converting each report to HTML, caching it by SOP instance UID
 * and serving it from an embedded HTTP server on a system-chosen port. createReportView starts the
 * server on first use, stores the HTML, then builds a CDCDAReportView from the server's base URL,
 * and that view's init opens the address. handle takes the last path segment of each request as
 * the UID and returns the cached HTML. The cache map is written by createReportView and read by
 * handle on the server's side.
 */
package com.renvorio.pacs.impaxee.cdviewer.reports;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.CDAReportViewUtil;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.IReportViewProvider;
import com.renvorio.pacs.listtext.lta.reports.provider.AbstractReportViewProvider;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;
import com.renvorio.pacs.logging.ALogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class CDCDAReportViewProvider extends AbstractReportViewProvider
		implements IReportViewProvider, HttpHandler {

	private Map<String, String> reportCache = new HashMap<>();
	/**
	 * Starts at 1, so only the first decrementAndGet reaches 0 and creates the server; later calls
	 * go negative and skip it.
	 */
	private AtomicInteger startServerLatch = new AtomicInteger(1);
	private String baseURL;
	
	@Override
	public IReportView createReportView(IReport report, IReportsView view) {
		ReportType type = report.getType();
        if (CDAReportViewUtil.supportsReport(type)) {
            String sopInstance = report.getReportInfo().getSOPInstanceUID();
            String html = CDAReportViewUtil.convertSRToHTML(report);
            // The server must be started first, because the view copies baseURL in its
            // constructor. The HTML is cached before init opens the link, so the request that
            // follows finds it.
            startServer();
            reportCache.put(sopInstance, html);
            CDCDAReportView reportView = new CDCDAReportView(baseURL);
            reportView.init(report);
            return reportView;
        }
        return null;
	}

    private void startServer() {
		if (startServerLatch.decrementAndGet() == 0) {
			// Port 0 lets the system pick a free port, which is read back afterwards to build
			// baseURL.
			InetSocketAddress addr = new InetSocketAddress(0);
			try {
				HttpServer server = HttpServer.create(addr, 0);
				server.createContext("/", this);
				server.start();
				baseURL = "http://localhost:" + server.getAddress().getPort() + "/";
			}catch(IOException e) {
				ALogger.getLogger(CDCDAReportViewProvider.class).error("Could not start embedded webserver");
			}
		}
	}

    @Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[]{ReportType.CDAReport};
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InetAddress remote = exchange.getRemoteAddress().getAddress();
		// Only allow requests from localhost
		if (!remote.isLoopbackAddress()) {
			// Callers not on a loopback address get status 400 with an empty body. A length of 0
			// selects chunked output, so closing the stream ends the exchange.
			exchange.sendResponseHeaders(400, 0);
			OutputStream out = exchange.getResponseBody();
			out.close();
			return;
		}
		String path = exchange.getRequestURI().getPath();
		// For a path such as /a/1.2.3 the key looked up is 1.2.3; any earlier segments are
		// ignored.
		String sop = StringUtils.substringAfterLast(path, "/");
		String html = reportCache.get(sop);
		// A UID with no cached HTML gets status 404 with an empty body.
		if (html == null) {
			exchange.sendResponseHeaders(404, 0);
			OutputStream out = exchange.getResponseBody();
			out.close();
		}else{
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			IOUtils.write(html.toCharArray(), out, StandardCharsets.UTF_8);
			out.close();
		}
	}
    
}
