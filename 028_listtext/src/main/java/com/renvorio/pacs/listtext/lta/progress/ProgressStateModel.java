package com.renvorio.pacs.listtext.lta.progress;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.data.shared.util.CancelableCollector;
import com.renvorio.pacs.tools.IDisposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;

/**
 * Model for progress. Used to update some progress bar like UI from the model data.<br>
 * State, progress value and message can be updated. These changes are broadcast by a {@link PropertyChangeEvent}.<br>
 * The progress can be added to some manager dealing with them.
 */
public class ProgressStateModel implements ProgressState, CancelableCollector {

   public static final String ELLIPSIS = "..."; //$NON-NLS-1$

   /** Indicates that the properties related to cancelability have changed */
   public static final String CANCELABLE_CHANGED = "CANCELABLE_CHANGED";

   /** Indicates that the progress state has changed */
   public static final String PROGRESS_STATE_CHANGED = "PROGRESS_STATE_CHANGED";

   /** Indicates that the progress message has changed */
   public static final String PROGRESS_MESSAGE_CHANGED = "PROGRESS_MESSAGE_CHANGED";

   /** Indicates that the detail staus message has changed */
   public static final String PROGRESS_DETAIL_MESSAGE_CHANGED = "PROGRESS_DETAIL_MESSAGE_CHANGED";

   /** Indicates that the progress value has changed */
   public static final String PROGRESS_VALUE_CHANGED = "PROGRESS_VALUE_CHANGED";

   /** Indicates that the progress title was set */
   public static final String PROGRESS_TITLE_CHANGED = "PROGRESS_TITLE_CHANGED";

   protected JobState state = JobState.CREATED;

   protected boolean canceled = false;
   private boolean cancelPossible = true;
   private double progressValue = 0;
   protected String progressTitle = "";
   protected String progressMsg = "";
   protected String detailMsg = null;

   private Vector<Cancelable> toCancelJobs = new Vector<>();

   private final String target;

   private final List<Attributes> patients;

   private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

   /**
    * The patients array is wrapped, not copied, so later writes to the caller's array show through
    * this list.
    */
   public ProgressStateModel(String title, String target, Attributes... patients) {
      this.progressTitle = title;
      this.target = target;
      this.patients = Collections.unmodifiableList(Arrays.asList(patients));
   }

   public boolean isCancelPossible() {
      return cancelPossible;
   }

   /**
    * Tells if the {@link JobState#CANCELLED} state has been set. Further state changes are ignored.<br>
    * To distinguish the state {@link JobState#FAILED} with an actual cancellation use this method.
    * 
    * @return
    */
   public boolean isCanceled() {
      return canceled;
   }

   /**
    * Tells if this model shoud be discarded. True if state is {@link JobState#RETIRED}.
    * 
    * @return
    */
   public boolean isRetired() {
      return state == JobState.RETIRED;
   }

   /**
    * Get the current state.
    */
   @Override
   public JobState getProgressState() {
      return state;
   }

   /**
    * Get the title to display.
    * 
    * @return
    */
   public String getProgressTitle() {
      return progressTitle;
   }

   /**
    * Get the state message.
    * 
    * @return
    */
   public String getProgressMessage() {
      return progressMsg;
   }

   /**
    * Get the detail message if set.
    * 
    * @return
    */
   public String getDetailMessage() {
      return detailMsg;
   }

   /**
    * Get the current progress value. 0..1
    * 
    * @return
    */
   public double getProgressValue() {
      return progressValue;
   }

   public String getTarget() {
      return target;
   }

   public List<Attributes> getPatients() {
      return patients;
   }

   /**
    * Use this to determine whether users are able to cancel the progress.
    * 
    * @param cancel
    */
   public void setCancelable(boolean cancel) {
      final boolean oldcancel = this.cancelPossible;
      this.cancelPossible = cancel;
      changeSupport.firePropertyChange(CANCELABLE_CHANGED, oldcancel, cancelPossible);
   }

   /**
    * Set progress within the range of 0..1
    * 
    * @param progress
    */
   public void setProgress(float progress) {
      // Any progress update moves a newly created job to STARTED, but without a state change
      // event.
      if (state == JobState.CREATED) {
         state = JobState.STARTED;
      }

      // Clamped to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0; an unchanged value fires no event.
      double value = Math.max(0, Math.min(1, progress));

      if (value != progressValue) {
         double oldValue = progressValue;
         progressValue = value;
         changeSupport.firePropertyChange(PROGRESS_VALUE_CHANGED, oldValue, value);
      }
   }

   /**
    * Set title to display
    * 
    * @param title
    */
   public void setProgressTitle(String title) {
      // A null title throws NullPointerException if the current title is null, and is stored as
      // the empty string otherwise.
      if (!progressTitle.equals(title)) {
         String oldTitle = progressTitle;
         progressTitle = title != null ? title : ""; //$NON-NLS-1$
         changeSupport.firePropertyChange(PROGRESS_TITLE_CHANGED, oldTitle, progressTitle);
      }
   }

   /**
    * Set a state message
    * 
    * @param message
    */
   public void setStateMessage(String message) {
      // A null message differs from the non-null current message and is stored as the empty
      // string, like an empty one.
      if (!progressMsg.equals(message)) {

         // No further messages once failed
         if (state == JobState.FAILED) {
            return;
         }

         String oldMsg = progressMsg;
         if (StringUtils.isEmpty(message)) {
            progressMsg = ""; //$NON-NLS-1$
         }
         else {
            progressMsg = message;
         }
         changeSupport.firePropertyChange(PROGRESS_MESSAGE_CHANGED, oldMsg, progressMsg);
      }
   }

   /**
    * Set a detailed message. Is displayed in a second message panel.<br>
    * Can indicate errors.
    * 
    * @param detailMessage
    */
   public void setDetailedMessage(String detailMessage) {
      // When both the old and new detail message are null an event with equal values is still
      // fired, which PropertyChangeSupport drops.
      if (detailMsg == null || !detailMsg.equals(detailMessage)) {
         // No further detailed messages once failed
         if (state == JobState.FAILED) {
            return;
         }

         String oldMsg = detailMsg;
         detailMsg = detailMessage;
         changeSupport.firePropertyChange(PROGRESS_DETAIL_MESSAGE_CHANGED, oldMsg, detailMessage);
      }
   }

   /**
    * Set a new state. A {@link JobState#FAILED} ignores all further state changes except a cancellation.<br>
    * A {@link JobState#FINISHED} or {@link JobState#CANCELLED} discards all cancelables.<br>
    * {@link PropertyChangeListener}s are notified about state changes.
    * 
    * @param state
    */
   public void setState(JobState state) {
      JobState oldState = this.state;

      // Once canceled, the state is frozen, including RETIRED, so a canceled model never reports
      // isRetired.
      if (canceled) {
         return;
      }

      // After FAILED only a cancellation is accepted; it runs the cancelables and re-announces
      // FAILED with a null old value so listeners see it, while the state stays FAILED.
      if (this.state == JobState.FAILED) {
         if (state == JobState.CANCELLED) {
            canceled = true;
            cancelJobs();

            changeSupport.firePropertyChange(PROGRESS_STATE_CHANGED, null, JobState.FAILED);
         }

         return;
      }

      // Cancellation runs the cancelables in reverse order of addition before the state is
      // written.
      if (state == JobState.CANCELLED) {
         // overwritten with CANCELLED by the branches below
         this.state = JobState.FINISHED;

         canceled = true;
         cancelJobs();
      }

      // STARTED resets progress to 0; FINISHED and RETIRED set it to 1 and drop the cancelables.
      if (state == JobState.STARTED) {
         this.state = state;
         setProgress(0f);
      }
      else if (state == JobState.FINISHED) {
         this.state = state;
         setProgress(1f);
         toCancelJobs.clear();
      }
      else if (state == JobState.RETIRED) {
         this.state = state;
         setProgress(1f);
         toCancelJobs.clear();
      }
      else {
         this.state = state;
      }

      // The event is fired only on an actual change and after progress events, so listeners see
      // the final value.
      if (oldState != this.state) {
         changeSupport.firePropertyChange(PROGRESS_STATE_CHANGED, oldState, this.state);
      }
   }

   public void addPropertyChangeListener(PropertyChangeListener l) {
      changeSupport.addPropertyChangeListener(l);
   }

   /**
    * Tell the progress to write an audit whenever the finish state is reached.<br>
    * On {@link JobState#CANCELLED} the audit is not fired.
    * 
    * @param message
    */
   public void addAuditMessage(AuditMessage message) {
      // The listener fires on the first FINISHED or FAILED event only; a cancellation ends up as
      // CANCELLED and is not audited.
      changeSupport.addPropertyChangeListener(new AuditMessageListener(message));
   }

   /**
    * Tell the progress to unregister the study usage when an end state is reached.
    * 
    * @param studyKeys
    */
   public void storeStudyUsageRegistration(Map<String, WeakReference<IDisposable>> studyKeys) {
      // The study usages are unregistered once, when FINISHED or FAILED is first reported.
      changeSupport.addPropertyChangeListener(new StudyUsageListener(studyKeys));
   }

   private static class AuditMessageListener extends FinishListener {

      private AuditMessage message;

      public AuditMessageListener(AuditMessage message) {
         this.message = message;
      }

      @Override
      protected void finished(boolean failed) {
         // audit outcome codes: "8" major failure, "0" success
         if (failed) {
            Audit.getInstance().logAuditMessage(message, "8");
         }
         else {
            Audit.getInstance().logAuditMessage(message, "0");
         }

         // Release references
         message = null;
      }
   };

   private static abstract class FinishListener implements PropertyChangeListener {
      private boolean finished = false;

      protected abstract void finished(boolean failed);

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         // The finished flag makes the callback run at most once, even if FAILED is announced
         // again after a cancellation.
         if (evt.getPropertyName().equals(PROGRESS_STATE_CHANGED) && !finished) {
            JobState newState = (JobState) evt.getNewValue();
            if (newState == JobState.FAILED) {
               finished = true;
               finished(true);
            }
            else if (newState == JobState.FINISHED) {
               finished = true;
               finished(false);
            }
         }
      }
   }

   private static class StudyUsageListener extends FinishListener {

      private Map<String, WeakReference<IDisposable>> studyKeys;

      public StudyUsageListener(Map<String, WeakReference<IDisposable>> studyKeys) {
         this.studyKeys = studyKeys;
      }

      @Override
      protected void finished(boolean failed) {
         IDicomCache cache = DicomCacheFactory.getInstance().getDicomCache();
         cache.unregisterStudyUsage(studyKeys);

         // Release references
         studyKeys = null;
      }
   };

   public void removePropertyChangeListener(PropertyChangeListener l) {
      changeSupport.removePropertyChangeListener(l);
   }

   /**
    * Discards models, discards cancelables.
    * 
    * @param remove
    */
   public void everythingDone(boolean remove) {
      // With remove false nothing happens.
      if (remove) {
         setState(JobState.RETIRED);
      }
   }

   /**
    * Access cancelables.
    */
   public Collection<Cancelable> getCancelables() {
      // Returns the live synchronized vector, not a copy.
      return toCancelJobs;
   }

   public void addCancelable(Cancelable cancelable) {
      toCancelJobs.add(cancelable);
   }

   public void cancelAll() {
      setState(JobState.CANCELLED);
   }

   private void cancelJobs() {
      // A snapshot lets cancel callbacks add cancelables without concurrent modification; any
      // added during the loop are cleared uncalled.
      List<Cancelable> toCancel = new ArrayList<>(toCancelJobs);
      Collections.reverse(toCancel);
      for (Cancelable el : toCancel) {
         el.cancel();
      }

      toCancelJobs.clear();
   }
}
