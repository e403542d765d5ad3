/*
 * Callbacks a report fires around each load of its report object.
 */
package com.renvorio.pacs.listtext.lta.reports;

public interface IReportListener {
    public void loadingReportObjectStarted(IReport report);

    public void loadingReportObjectFinished(IReport report);
}
