package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import java.util.List;

public interface IReportViewProvider {
    final String EXT_PT = "com.renvorio.pacs.listtext.lta.base.ReportViewProvider";

    /**
     *
     * @return report types supported by this report view provider
     */
    public List<ReportType> getSupportedTypes();

    /**
     * Creates a report view for the specified {@code report}.
     * @param report
     * @param reportsView might be <code>null</code>
     * @return the new report view
     */
    public IReportView createReportView(IReport report, IReportsView reportsView);

}
