package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.hap.pacs.impaxee.reports.IReportMetaData;
import com.renvorio.hap.pacs.impaxee.reports.ReportMetaDataFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import org.dcm4che3.data.Attributes;

public class ReportFactory {
    /**
     * Static-only utility class.
     */
    private ReportFactory() {
        // hide public constructor
    }

    /**
     * Checks whether the specified report is supported at all.
     *
     * @param reportInfo
     *            the report to be checked, not <code>null</code>
     * @return <code>true</code> iff report is supported
     */
    public static boolean supportsReport(IObjectInfo reportInfo) {
        // Throws NullPointerException if reportInfo is null.
        return ReportMetaDataFactory.supportsReport(reportInfo.getDicomObjectMerged());
    }

    /**
     * Gets the type of the specified report.
     *
     * @param reportInfo
     *            the report whose type is to be retrieved
     * @param filter
     *            specifies whether to check whether the specified {@code report} matches the filter conditions the GUI is designed for
     * @return the type of the specified <code>reportInfo</code>
     */
    public static ReportType getReportType(IObjectInfo reportInfo, boolean filter) {
        return ReportType.getReportType(reportInfo.getDicomObjectMerged(), filter);
    }

    /**
     * Creates a new report from the specified dicom object, but does not load the content of the report (if any).
     *
     * @param reportInfo
     *            the report header information, not <code>null</code>
     * @param filter
     *            specifies whether to check whether the specified {@code report} matches the filter conditions the GUI is designed for
     * @return a new <code>{@link Report}</code> instance (never <code>null</code>)
     * @throws Exception
     *             if the report meta data could not be created
     */
    public static IReport createReport(IObjectInfo reportInfo, boolean filter) throws Exception {
        return createReport(reportInfo, null, filter);
    }

    /**
     * Creates a new report from the specified dicom object.
     *
     * @param reportInfo
     *            the report header information, not <code>null</code>
     * @param reportObject
     *            the dicom object that contains the report content (or <code>null</code> if not loaded yet)
     * @param filter
     *            specifies whether to check whether the specified {@code report} matches the filter conditions the GUI is designed for
     * @return a new <code>{@link Report}</code> instance (never <code>null</code>)
     * @throws Exception
     *             if the report meta data could not be created
     */
    public static IReport createReport(IObjectInfo reportInfo, Attributes reportObject, boolean filter) throws Exception {
        // The merged DICOM object drives the metadata; any exception from it propagates and no
        // report is created.
        IReportMetaData reportMetaData = ReportMetaDataFactory.createReportMetaData(reportInfo.getDicomObjectMerged(), filter);
        return new Report(reportInfo, reportObject, reportMetaData);
    }
}
