package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.hap.pacs.impaxee.reports.IBasicReportMetaData;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.base.Messages;

import org.dcm4che3.data.Attributes;

/**
 * Report wrapper over DICOM metadata whose content object may be loaded lazily.
 */
public interface IReport extends IBasicReportMetaData {
    /**
     * Returns the human-readable digest of this report as HTML document.
     * @return the human-readable digest of this report as HTML document
     */
    public String getHtmlDigest();

    public CompletionState getCompletionState();

    public VerificationState getVerificationState();

    public IObjectInfo getReportInfo();

    /**
     * Returns a dicom representation of this report. This might be the same dicom object over all invocations
     * of this method.
     * @return a dicom representation of this report (might be <code>null</code>)
     */
    public Attributes getReportObject();

    /**
     * Gets the report flag of <code>flag</code>.
     * @param flag
     *            the flag to be retrieved, not <code>null</code>
     * @return <code>flag</code>'s value
     */
    public Boolean getReportFlag(ReportFlag flag);

    /**
     * Sets the report flag <code>(flag, value)</code>.
     * @param flag
     *            the flag to be set, not <code>null</code>
     * @param value
     *            the flag's value
     */
    public void setReportFlag(ReportFlag flag, Boolean value);

    public void addReportListener(IReportListener l);

    public void removeReportListener(IReportListener l);

    public static enum CompletionState {
        COMPLETE, PARTIAL;

        @Override
        public String toString() {
            return Messages.getString("Report.CompletionState." + name());
        }

        /**
         * Returns null for a null or unrecognised flag instead of throwing.
         */
        public static CompletionState valueOf(CompletionFlag flag) {
            if (flag != null) {
                if (CompletionFlag.Complete.equals(flag))
                    return COMPLETE;
                if (CompletionFlag.Partial.equals(flag))
                    return PARTIAL;
            }
            return null;
        }
    }

    public static enum VerificationState {
        UNVERIFIED, VERIFIED;

        @Override
        public String toString() {
            return Messages.getString("Report.VerificationState." + name());
        }

        /**
         * Returns null for a null or unrecognised flag instead of throwing.
         */
        public static VerificationState valueOf(VerificationFlag flag) {
            if (flag != null) {
                if (VerificationFlag.Verified.equals(flag))
                    return IReport.VerificationState.VERIFIED;
                if (VerificationFlag.Unverified.equals(flag))
                    return IReport.VerificationState.UNVERIFIED;
            }
            return null;
        }
    }

    /**
     * Flags hold Boolean values, so an unset flag reads as null rather than false.
     */
    public enum ReportFlag {
        SELECTABLE
    }
}
