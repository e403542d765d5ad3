package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.EventConst;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DataManagerListenerAdapter;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.lta.base.worklists.INormalizedWorklist;
import com.renvorio.pacs.listtext.lta.base.worklists.NormalizedWorklistManager;
import com.renvorio.pacs.listtext.lta.base.worklists.NormalizedWorklistUtils;
import com.renvorio.pacs.listtext.lta.util.AsyncWaitingMonitor;
import com.renvorio.pacs.listtext.lta.util.WeakListenerSupport;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;

/**
 * Functionality for navigating to next/previous patient. If {@code Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient} is enabled,
 * the opened {@link INormalizedWorklist} is used, otherwise patients within uber cache are iterated.
 * 
 *
 */
public class PatientNavigation {
	
	/**
	 * Lazily created singleton guarded by the synchronized getInstance; the constructor registers
	 * global listeners, so only one instance may ever exist.
	 */
	private static PatientNavigation instance;
	
	private final DataManager dataManager = DataManager.getInstance();
	private final DataSelectionManager selectionManager = DataSelectionManager.getInstance();
	private final NormalizedWorklistManager worklistManager = NormalizedWorklistManager.getInstance();
	
	private final WeakListenerSupport<IPatientNavigationListener> support = new WeakListenerSupport<>();
	
	private final IConfigurationChangeListener onlyOnePatientHandler;
	private WorklistChangeHandler worklistChangeHandler;
	private PatientPositionInfo patientPos;
	
	
	private PatientNavigation() {
		selectionManager.addListener(new DataSelectionListenerAdapter() {
			@Override
			public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient, IPatientRepresentation newPatient,
										   IPatientRepresentation nextPatient) {
				update();
			}
		});
		dataManager.addListener(new DataManagerListenerAdapter() {
			@Override
			public void patientRemoved(IPatientRepresentation pd, boolean receivedFromOutside) {
				// In worklist mode the loaded patient set does not decide the position, so adding
				// or removing patients is ignored.
				if (!Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get()) {
					update();
				}
			}
			@Override
			public void patientAdded(IPatientRepresentation pd) {
				if (!Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get()) {
					update();
				}
			}
		});
		onlyOnePatientHandler = new IConfigurationChangeListener() {
			@Override
			public void configurationChanged(String path) {
				update();
			}
		};
		Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.registerChangeListener(onlyOnePatientHandler);
		worklistManager.addListener(new NormalizedWorklistManager.INormalizedWorklistManagerListener() {
			@Override
			public void searchWorklistChanged(INormalizedWorklist worklist) {
				// do not care
			}
			@Override
			public void openedWorklistChanged(INormalizedWorklist worklist, boolean expanded) {
				// Only the opened worklist is watched: the old handler is removed before a new one
				// is added, so listeners never pile up on earlier worklists.
				if (worklistChangeHandler != null) {
					worklistChangeHandler.unregister();
					worklistChangeHandler = null;
				}
				// update runs before the new handler is registered, so the position reflects the
				// new worklist even if it sends no change event.
				update();
				if (worklist != null) {
					worklistChangeHandler = WorklistChangeHandler.register(worklist);
				}
			}
		});
	}
	
	/**
	 * Obtain the global instance for patient navigation
	 * @return PatientNavigation instance
	 */
	public static synchronized PatientNavigation getInstance() {
		if (instance == null) {
			instance = new PatientNavigation();
		}
		return instance;
	}
	
	/**
	 * Request the current patient left/right position
	 * @return position info, may be <code>null</code>
	 */
	public PatientPositionInfo getCurrentPatientPosition() {
		return patientPos;
	}
	
	/**
	 * Request if can navigate to a following patient (or sequence of data)
	 * @return <code>true</code> if can navigate
	 */
	public boolean hasNextPatient() {
		if (isWorklistNavigationUsed()) {
			INormalizedWorklist worklist = getNavigatedWorklist();
			if (worklist != null) {
				// With no known position, navigation counts as possible whenever the source has
				// any item, so the user can still start navigating.
				return (patientPos == null) ? (worklist.getDefaultItemWalker().getItemCount() > 0) : patientPos.getNextPatient() != null;
			} else {
				return false;
			}
		} else {
			return (patientPos == null) ? (dataManager.getPatientCount() > 0) : patientPos.getNextPatient() != null;
		}
	}
	
	/**
	 * Request if can navigate to a previous patient (or sequence of data)
	 * @return <code>true</code> if can navigate
	 */
	public boolean hasPreviousPatient() {
		if (isWorklistNavigationUsed()) {
			INormalizedWorklist worklist = getNavigatedWorklist();
			if (worklist != null) {
				return (patientPos == null) ? (worklist.getDefaultItemWalker().getItemCount() > 0) : patientPos.getPreviousPatient() != null;
			} else {
				return false;
			}
		} else {
			return (patientPos == null) ? (dataManager.getPatientCount() > 0) : patientPos.getPreviousPatient() != null;
		}
	}
	
	/**
	 * Trigger the navigate the next patient
	 * @param uiCtx UI context
	 * @return <code>true</code> if navigated
	 */
	public boolean nextPatient(Component uiCtx) {
		return scrollPatient(true, uiCtx);
	}
	
	/**
	 * Trigger a navigate to the prev. patient
	 * @param uiCtx UI context
	 * @return <code>true</code> if navigated
	 */
	public boolean previousPatient(Component uiCtx) {
		return scrollPatient(false, uiCtx);
	}
	
	/**
	 * Request the currently used navigation source. Either the opened worklist or
	 * other patients loaded into the uber cache.
	 * @return <code>true</code> if using a worklist
	 */
	public boolean isUsingWorklistAsSource() {
		return isWorklistNavigationUsed();
	}
	
	/**
	 * Add a patient navigation listener
	 * @param l listener to add
	 * @param weak <code>true</code> if listener should be added as weak reference
	 */
	public void addNavigationListener(IPatientNavigationListener l, boolean weak) {
		support.addListener(l, weak);
	}
	
	/**
	 * Remove a patient navigation listener
	 * @param l listener to remove
	 */
	public void removeNavigationListener(IPatientNavigationListener l) {
		support.removeListener(l);
	}
	
	/**
	 * Update internal data and notify listeners
	 */
	private void update() {
		PatientPositionInfo newPos = null;
		if (isWorklistNavigationUsed()) {
			INormalizedWorklist worklist = getNavigatedWorklist();
			if (worklist != null) {
				// ensure that the worklist is loaded
				if (worklist.hasProperty(INormalizedWorklist.WorklistProperty.DataLoaded)) {
					NormalizedWorklistUtils.NormalizedWorklistItemPositionInfo worklistPos = NormalizedWorklistUtils.NormalizedWorklistItemPositionInfo.currentPosition(worklist);
					if (worklistPos != null) {
						newPos = new PatientPositionInfo(worklistPos);
					}
				} else {
					// wait until data is loaded and retry 
					new AsyncWaitingMonitor(() -> worklist.hasProperty(INormalizedWorklist.WorklistProperty.DataLoaded), 300000L).invokeWhenReady(
											   							() -> update());
				}
			}
		} else {
			IPatientRepresentation currentPatient = selectionManager.getCurrentPatient();
			if (currentPatient != null) {
				int patientCount = dataManager.getPatientCount();
				int idx = dataManager.getPatientPosition(currentPatient);
				// getPatientPosition returns a negative index for a patient that is not loaded;
				// then no position is published.
				if (idx >= 0 && patientCount > 0) {
					String curPatient = PersonNameUtilities.personNameToHRReverse(dataManager.getPatientOnPosition(idx).getPatientData().getPatientName());
					
					String prevPatient = null;
					if (idx - 1 >= 0 && idx - 1 < patientCount) {
						prevPatient = PersonNameUtilities.personNameToHRReverse(dataManager.getPatientOnPosition(idx - 1).getPatientData().getPatientName());
					}
					
					String nextPatient = null;
					if (idx + 1 < patientCount) {
						nextPatient = PersonNameUtilities.personNameToHRReverse(dataManager.getPatientOnPosition(idx + 1).getPatientData().getPatientName());
					}
					// The stored position is 1-based: index 0 becomes position 1.
					newPos = new PatientPositionInfo(curPatient, prevPatient, nextPatient, idx + 1, patientCount);
				}
			}
		}
		// set and notify
		this.patientPos = newPos;
		notifyChange();
	}
	
	private void notifyChange() {
		support.getAllListeners().forEach(l -> l.onChange(this));
	}
	
	/**
	 * Switch to the next 'forward == true' or previous 'forward == false' patient
	 * @param uiCtx UI context
	 * @return <code>true</code> if navigated
	 */
	private boolean scrollPatient(boolean forward, Component uiCtx) {
		if (isWorklistNavigationUsed()) {
			// send internal patient navigation event to the worklist UI
			if (forward) {
				sendPatientEvent(EventConst.NEXT_PATIENT_EVENT_ID, uiCtx);
			} else {
				sendPatientEvent(EventConst.PREVIOUS_PATIENT_EVENT_ID, uiCtx);
			}
			// In worklist mode the list UI does the navigation itself, so true means only that the
			// event was sent, not that the patient changed.
			return true;
		} else {
			// iterate the loaded data using the selection manager
			int idx = dataManager.getPatientPosition(selectionManager.getCurrentPatient());
			idx += forward ? 1 : -1;
			if (idx >= 0 && idx < dataManager.getPatientCount()) {
				selectionManager.setCurrentPatient(dataManager.getPatientOnPosition(idx));
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Send a {@link EventConst#NEXT_PATIENT_EVENT_ID} or {@link EventConst#PREVIOUS_PATIENT_EVENT_ID} to the specified UI context
	 * @param eventId the required navigation event
	 * @param uiComponent the triggering UI component
	 */
	private static void sendPatientEvent(int eventId, Component uiComponent) {
		final IEventEngine engine = EventEngineFactory.getInstance();
		final IEvent event = engine.createEvent(eventId);
		// The event is sent locally only, addressed to the worklist list area UI, with no payload.
		event.setRemoteDispatch(false);
		event.setPayload(null);
		event.setSource(uiComponent);
		event.setDestination(null, "lta.listarea.ui"); //$NON-NLS-1$
		engine.sendEvent(event);
	}
	
	/**
	 * Returns whether patients are navigated using the loaded worklists.
	 * @return {@code true} if worklists are used
	 */
	private static boolean isWorklistNavigationUsed() {
		return Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get();
	}
	
	/** 
	 * Obtain the "active" worklist used for patient navigation
	 * @return the used worklist, may be <code>null</code>
	 */
	private static INormalizedWorklist getNavigatedWorklist() {
		return NormalizedWorklistManager.getInstance().getOpenedWorklist();
	}
	
	
	/**
	 * Information about the patient position
	 * 
	 *
	 */
	public static final class PatientPositionInfo {
		
		private final String currentPatient, prevPatient, nextPatient;
		private final int currentPatientPos, totalPatientCount;
		private final NormalizedWorklistUtils.NormalizedWorklistItemPositionInfo worklistPos;
		
		/** Use internal uber cache */
		public PatientPositionInfo(String currentPatient, String prevPatient, String nextPatient, int currentPatientPos, int totalPatientCount) {
			this.currentPatient = currentPatient;
			this.prevPatient = prevPatient;
			this.nextPatient = nextPatient;
			this.currentPatientPos = currentPatientPos;
			this.totalPatientCount = totalPatientCount;
			this.worklistPos = null;
		}
		
		/** Use normalized worklist */
		public PatientPositionInfo(NormalizedWorklistUtils.NormalizedWorklistItemPositionInfo worklistPos) {
			this.currentPatient = (worklistPos.getItem() != null) ? worklistPos.getItem().getCaption() : null;
			this.prevPatient = (worklistPos.getPreviousItem() != null) ? worklistPos.getPreviousItem().getCaption() : null;
			this.nextPatient = (worklistPos.getNextItem() != null) ? worklistPos.getNextItem().getCaption() : null;
			// The worklist item position is 0-based and is shifted to match the 1-based uber cache
			// position.
			this.currentPatientPos = worklistPos.getItemPosition() + 1;
			this.totalPatientCount = worklistPos.getTotalItemCount();
			this.worklistPos = worklistPos;
		}
		
		/** Get current patient */
		public String getCurrentPatient() {
			return currentPatient;
		}
		/** Get previous patient */
		public String getPreviousPatient() {
			return prevPatient;
		}
		/** Get next patient */
		public String getNextPatient() {
			return nextPatient;
		}
		/** Get 1-based patient position */
		public int getCurrentPatientPosition() {
			return currentPatientPos;
		}
		/** Total patient count */
		public int getTotalPatientCount() {
			return totalPatientCount;
		}
		/** Obtain the worklist position info or <code>null</code> if internal cache is used for navigation */
		public NormalizedWorklistUtils.NormalizedWorklistItemPositionInfo getWorklistPosition() {
			return worklistPos;
		}
	}
	
	/**
	 * Listener interface for receiving notifications of patient navigation changes.
	 *
	 */
	public interface IPatientNavigationListener {

		/**
		 * Called when navigation info changes,
		 * @param tracker this tracker instance
		 */
		void onChange(PatientNavigation tracker);
	}
	
	/**
	 * Listener for the worklist change including worklist sorting events.
	 * 
	 *
	 */
	private static class WorklistChangeHandler implements INormalizedWorklist.INormalizedWorklistListener {
		
		private final INormalizedWorklist worklist;
		
		private WorklistChangeHandler(INormalizedWorklist worklist) {
			this.worklist = worklist;
		}
		
		public static WorklistChangeHandler register(INormalizedWorklist worklist) {
			final WorklistChangeHandler handler = new WorklistChangeHandler(worklist);
			if (worklist != null) {
				worklist.addWorklistListener(handler);
			}
			return handler;
		}
		
		public void unregister() {
			if (worklist != null) {
				worklist.removeWorklistListener(this);
			}
		}
		
		@Override
		public void worklistChanged() {
			// Any content or sort change in the worklist recomputes the position, since item
			// indexes may have moved.
			PatientNavigation.getInstance().update();
		}
		
		@Override
		public void worklistTableSorted() {
			PatientNavigation.getInstance().update();
		}
	}
}
