/*
 * Shows a teaching-file report as a text-area panel inside the reports UI. The panel is built once
 * in the constructor from properties taken from the TCE provider configuration, and init then
 * fills it from the report's object. The static supportsReport check is shared with
 * isReportTypeSupported.
 */
package com.renvorio.pacs.impaxee.tce.report;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.data.export.tce.TCEProviderFactory;
import com.renvorio.pacs.data.export.tce.TeachingFileUtilities;
import com.renvorio.pacs.impaxee.tce.TeachingFileUtilities2;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class TeachingFileReportView implements IReportView {

	private static final String TYPE = "TEACHINGFILE_VIEW";

	private IReport report;
	private TeachingFilesTextAreaPanel panel;

	/**
	 * Create a TeachingFileReportView for a null report
	 */
	public TeachingFileReportView() {
		this(null);
	}

	/**
	 * Create a TeachingFileReportView for a given report.
	 * 
	 * @param report the report to show, may be null
	 */
	public TeachingFileReportView(IReport report) {
		// The panel must exist before init runs, because init fills it; each construction reads
		// the configuration again from the provider factory.
		panel = new TeachingFilesTextAreaPanel(TeachingFileUtilities.extractProperties(TCEProviderFactory.getInstance().getConfiguration()
				.getProperties().getAllProperties()));
		panel.setName("ReportView");
		init(report);
	}

	@Override
	public String getReportViewType() {
		return TYPE;
	}

	@Override
	public boolean isReportTypeSupported(ReportType rtype) {
		return supportsReport(rtype);
	}

	@Override
	public Component getAWTRootComponent() {
		return panel;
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
		this.report = report;
		// With a null report the field is still cleared, but the panel is left unfilled and keeps
		// its default size.
		if (null != report) {
			panel.initComponents(TeachingFileUtilities2.createAndInit(report.getReportObject()));
			panel.setPreferredSize(new Dimension(1024, 800));
		}
	}

	@Override
	public void waitUntilRendered() throws InterruptedException {
	}

	public static boolean supportsReport(ReportType rtype) {
		// A null type gives false instead of throwing, and only ReportType.TeachingFileReport
		// matches.
		return rtype != null && rtype.equals(ReportType.TeachingFileReport);
	}
}
