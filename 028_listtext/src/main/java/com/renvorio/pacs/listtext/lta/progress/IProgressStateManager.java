/*
 * Declares the manager that keeps progress state models: implementations register finished models
 * or create and register them in one call, show a non-modal progress dialog and report whether
 * jobs are running.
 */
package com.renvorio.pacs.listtext.lta.progress;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;

import java.awt.Component;
import java.util.List;

import javax.swing.JDialog;

import org.dcm4che3.data.Attributes;

/**
 * Manager interface for progress models. The model can be added explicitly after creating.
 */
public interface IProgressStateManager {

   public static final String JOB_RUNNING_COUNT_CHANGED = "RUNNING_JOBS_CHANGED";
   public static final String JOB_FAILED_COUNT_CHANGED = "FAILED_JOBS_CHANGED";
   public static final String EVENT_JOBS_PATH = "lta.jobs";

   public void addProgressState(ProgressStateModel m);

   /**
    * Converts the data items into patient attributes with JobControl.getPatients and delegates to
    * the varargs overload, so implementations supply only that one.
    */
   public default ProgressStateModel createAndAddProgress(String title, String target, List<? extends IDataInfo> data) {
      return createAndAddProgress(title, target, JobControl.getPatients(data));
   }

   public ProgressStateModel createAndAddProgress(String title, String target, Attributes... patients);

   public JDialog showNonModalDialog(Component parent, boolean autoclose);

   public boolean hasRunningJobs();
}
