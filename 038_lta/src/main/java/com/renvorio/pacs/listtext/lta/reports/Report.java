/*
 * Wraps a report's header info, an optional preloaded dataset and its metadata, and answers most
 * questions about type, title, dates and flags by delegating to the metadata. The report dataset
 * is loaded lazily, on the first getReportObject call, by a blocking request, and registered
 * listeners are notified before and after each load. The instance also serves as the metadata's
 * field translator, since getTitle and toString pass this to the metadata, which can call back
 * into the format and translate methods.
 */
package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.hap.pacs.impaxee.reports.IReportMetaData;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.data.SingleObjectDataListener;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.base.Messages;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;

public class Report implements IReport, IReportMetaData.IReportFieldTranslator {

    protected IObjectInfo reportInfo;
    /**
     * Stays null until a load succeeds, so a failed load leaves it null and allows another
     * attempt.
     */
    protected Attributes reportObject;

    private final IReportMetaData reportMetaData;

    /**
     * Counts every load started, whether or not it succeeded, and is guarded by the synchronized
     * getReportObject.
     */
    private int loadingAttempts = 0;
    private Map<ReportFlag, Boolean> flags;
    /**
     * Static, so the limit applies alike to every report.
     */
    private static int maxLoadingAttempts = 2;

    /**
     * Copy-on-write, so firing iterates a snapshot and a listener may add or remove listeners
     * during its callback.
     */
    private List<IReportListener> listeners;

    protected Report(IObjectInfo reportInfo, Attributes reportObject, IReportMetaData reportMetaData) {
        this.reportInfo = reportInfo;
        this.reportObject = reportObject;
        this.reportMetaData = reportMetaData;

        // A flag that was never set reads as null, not false.
        this.flags = new EnumMap<>(ReportFlag.class);

        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public ReportType getType() {
        return reportMetaData.getType();
    }

    @Override
    public String getTitle() {
        return reportMetaData.getTitle(this);
    }

    public Date getCreationDate() {
        return reportMetaData.getCreationDate();
    }

    public Date getCreationTime() {
        return reportMetaData.getCreationTime();
    }

    @Override
    public Date getCreationDateTime() {
        return reportMetaData.getCreationDateTime();
    }

    public CompletionFlag getCompletionFlag() {
        return reportMetaData.getCompletionFlag();
    }

    @Override
    public CompletionState getCompletionState() {
        // An unknown or missing completion flag gives a null state.
        return CompletionState.valueOf(getCompletionFlag());
    }

    public VerificationFlag getVerificationFlag() {
        return reportMetaData.getVerificationFlag();
    }

    @Override
    public VerificationState getVerificationState() {
        return VerificationState.valueOf(getVerificationFlag());
    }

    @Override
    public boolean isInvalid() {
        return reportMetaData.isInvalid();
    }

    @Override
    public Boolean getReportFlag(ReportFlag flag) {
        return flags.get(flag);
    }

    @Override
    public void setReportFlag(ReportFlag flag, Boolean value) {
        flags.put(flag, value);
    }

    @Override
    public String getHtmlDigest() {
        StringBuilder sbuffer = new StringBuilder();
        sbuffer.append("<html><body>"); //$NON-NLS-1$
        // The body is the metadata's text form of this report, inserted as it is.
        sbuffer.append(toString());
        sbuffer.append("</body></html>"); //$NON-NLS-1$
        return sbuffer.toString();
    }

    @Override
    public IObjectInfo getReportInfo() {
        return reportInfo;
    }

    @Override
    public synchronized Attributes getReportObject() {
        // load the report object lazily, with a limited number of attempts
        if (reportObject == null) {
            // With the limit of 2, if both loads return null, a third call returns null without
            // loading or firing any event.
            if (loadingAttempts < maxLoadingAttempts) {
                fireLoadingReportObjectStarted();

                // Incremented before loading, so a load that throws still uses up an attempt, and
                // the finished event is then skipped.
                loadingAttempts++;
                reportObject = loadReportObject(reportInfo);

                fireLoadingReportObjectFinished();
            }
        }

        return reportObject;
    }

    public Attributes getReportAttributes() {
        return reportMetaData.getReportAttributes();
    }

    @Override
    public void addReportListener(IReportListener l) {
        // The contains check keeps each listener registered at most once; null is ignored.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeReportListener(IReportListener l) {
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    @Override
    public String toString() {
        return reportMetaData.toString(this);
    }

    private void fireLoadingReportObjectStarted() {
        for (IReportListener l : listeners) {
            l.loadingReportObjectStarted(this);
        }
    }

    private void fireLoadingReportObjectFinished() {
        for (IReportListener l : listeners) {
            l.loadingReportObjectFinished(this);
        }
    }

    /**
     * Synchronously loads a dicom object representing the specified {@code report}.
     * @param report
     *            the report whose corresponding dicom object is to be loaded (might be <code>null</code>)
     * @return a dicom representation of the specified {@code report} (might be <code>null</code>)
     */
    protected Attributes loadReportObject(IObjectInfo report) {
        if (report != null) {
            // Collects the dataset received for this SOP Instance UID.
            SingleObjectDataListener reportListener = new SingleObjectDataListener(report.getSOPInstanceUID());

            IDicomDataRequest req = DicomDataRequester.getInstance().createDicomDataRequest(report,
                    (byte) 0);
            req.setListener(reportListener);
            // Forces a fresh retrieval instead of a cached copy.
            req.setFromCache(false);
            DicomDataRequester.getInstance().addRequest(req);

            // Blocks the caller, and therefore every other caller waiting on this report's lock in
            // getReportObject, until the request ends.
            req.waitUntilFinished();

            return reportListener.getDataset();
        }

        return null;
    }

    public String getDefaultTitle() {
        // Types not listed here yield no default title.
        switch (reportMetaData.getType()) {
            case PDFReport:
                return Messages.getString("PDFReport.DefaultTitle"); //$NON-NLS-1$
            case StructuredReport:
            case OrbisReport:
            case MammoPreprocessingReport:
            case DoseReport:
            case CDAReport:
            case ElectronicFilmPresentation:
                return Messages.getString("StructuredReport.DefaultTitle"); //$NON-NLS-1$
            default:
                return null;
        }
    }

    public String formatDate(Date date) {
        return DateTimeUtils.date2String(date);
    }

    public String formatDateTime(Date dateTime) {
        return DateTimeUtils.dateTime2String(dateTime);
    }

    public String translateCompletionFlag(CompletionFlag flag) {
        // An unmatched flag gives a null state, which String.valueOf turns into the text "null".
        return String.valueOf(CompletionState.valueOf(flag));
    }

    public String translateVerificationFlag(VerificationFlag flag) {
        return String.valueOf(VerificationState.valueOf(flag));
    }
}
