/*
 * Report view that draws nothing itself: init passes baseURL followed by the report's SOP instance
 * UID to OpenLink.openLink, so the HTML served for that UID is shown outside the application. Root
 * and print components are null, and the rendering hooks do nothing.
 */
package com.renvorio.pacs.impaxee.cdviewer.reports;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.CDAReportViewUtil;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.tools.OpenLink;

import java.awt.Component;

import javax.swing.JComponent;

public class CDCDAReportView implements IReportView {

	private String baseURL;
	private IReport report;
	
	public CDCDAReportView(String baseURL) {
		this.baseURL = baseURL;
	}

	@Override
	public String getReportViewType() {
		return CDAReportViewUtil.getReportViewType();
	}

	@Override
	public boolean isReportTypeSupported(ReportType rtype) {
		return supportsReport(rtype);
	}

	@Override
	public Component getAWTRootComponent() {
		return null;
	}

	@Override
	public JComponent getPrintComponent() {
		return null;
	}

	@Override
	public void postInit() {
	}

	@Override
	public IReport getReport() {
		return report;
	}

	@Override
	public void init(IReport report) {
		// The base URL already ends in a slash, so the UID becomes the last path segment, and the
		// provider's handler looks it up from that segment.
		OpenLink.openLink(baseURL + report.getReportInfo().getSOPInstanceUID());
		this.report = report;
	}

	@Override
	public void waitUntilRendered() throws InterruptedException {
	}

	public static boolean supportsReport(ReportType type) {
		return CDAReportViewUtil.supportsReport(type);
	}
}
