/*
 * Opens the report text area and, with Alt held, starts a text dictation instead, while showing
 * whether the selected patient has studies that are known but not loaded. Studies announced by
 * RADIOLOGY_LIST_STUDIES_ADDED events are kept per patient key, and updateState subtracts the
 * studies already loaded for the current patient. When that difference changes between empty and
 * non-empty, the icon switches and the tooltip, which is also the caption, gains a second part.
 * Four listeners registered in the constructor feed this state, each passing its work through
 * EventUtil.invoke.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.integration.ObjectID;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DataManagerListenerAdapter;
import com.renvorio.pacs.impaxee.data.manager.DisplaySetListenerAdapter;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.utils.ConcurrentMultiValueHashMap;
import com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class OpenTextAreaAction extends AbstractPAction {

	public static final String ID = "SHOW_TEXT_AREA";

	private static final String REPORTTYPE_TEXT = "TEXT";
	
	private static final PActionIcon DEFAULT_ICON = PActionIconFactory.getInstance().loadIcon(OpenTextAreaAction.class, "report.svg", null);
	private static final PActionIcon ADDITIONAL_STUDIES_ICON = PActionIconFactory.getInstance().loadIcon(OpenTextAreaAction.class, "reportAndImages.svg", null);

	private static final IEventEngine EVENT_ENGINE = EventEngineFactory.getInstance();
	/**
	 * Looked up once per instance and compared against incoming event IDs in
	 * AvailableStudiesListener.
	 */
	private final int EVENT_ID_ADDITIONAL_STUDIES_FOUND = EVENT_ENGINE.getEventID("RADIOLOGY_LIST_STUDIES_ADDED");
	
	/**
	 * Maps a patient key to the study UIDs announced for that patient, whether or not they are
	 * loaded.
	 */
	private final IConcurrentMultiValueMap<String,String> availableStudies;

	private volatile String currentPatientKey;
	/**
	 * Holds the last result of updateState and drives both the icon and the tooltip text.
	 */
	private volatile boolean hasAdditionalStudies;
	
	public OpenTextAreaAction() {
		super("report.svg");
		DataSelectionManager.getInstance().addListener(new PatientChangeListener());
		DataManager.getInstance().addDisplaySetListener(new LoadedStudiesListener());
		DataManager.getInstance().addListener(new PatientRemovalListener());
		
		final IEventListenerProvider<IEventListener> prov = EVENT_ENGINE.createListenerProvider(new AvailableStudiesListener());
		EVENT_ENGINE.register(prov, "textarea");
		
		this.availableStudies = new ConcurrentMultiValueHashMap<>();
	}

	@Override
	public String getCaption() {
		// The caption follows the tooltip, so it also changes when additional studies appear.
		return getToolTipText();
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		StringBuilder toolTip = new StringBuilder();
		toolTip.append(Messages.getString("GeneralActions.dictate.report.ToolTip"));
		// With additional studies the text becomes the report tooltip, a slash, and the additional
		// studies tooltip.
		if(hasAdditionalStudies) {
			toolTip.append('/');
			toolTip.append(Messages.getString("OpenTextAreaAction.AdditionalStudies.ToolTip"));
		}
		return toolTip.toString();
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		// Dictation needs both Alt and an active actor that supports reports; otherwise the text
		// area opens. If there is no last modified VisData, nothing is sent.
		if (ModifierKeys.isAlt() && ImpaxEEUtils.isActorSupportingReportsActive()) {
			VisData vd = VisData.getLastModified();
			IImageInformation imageInfo = null;
			if (vd != null) {
				imageInfo = vd.getImageInformation();
				sendStartReportEvent(REPORTTYPE_TEXT, imageInfo);
			}
		} else {
			ImpaxEEUtils.showTextArea();
		}
		return true;
	}

	static void sendStartReportEvent(final String reportType, IImageInformation imageInfo) {
		IEventEngine engine = EventEngineFactory.getInstance();
		ObjectID o = null;
		// With no image information the event still goes out, with a null ObjectID in its payload.
		if (imageInfo!=null) {
			o = ObjectID.forStudyUIDPatient(imageInfo.getPatientID(), imageInfo.getIssuerOfPatientID(), imageInfo.getStudyInstanceUID());
			// DICOM tag (0008,0050) Accession Number
			o.setAccessionNr(imageInfo.getDataset().getString(524368));
		}

		int eid = engine.getEventID("riscomm.START_DICTATION");
		IEvent event = engine.createInternalEvent(eid);
		// The payload pairs the report type, here TEXT, with the study identifier, and the event
		// is addressed to the lta destination.
		event.setPayload(new ImmutablePair<>(reportType, o));
		event.setDestination(null, "lta");
		engine.sendEvent(event);
	}

	@Override
	public boolean isAvailable() {
		return !Product.isCDViewer();
	}
	
	@Override
	protected boolean isEnabledImpl() {
		// Disabled while a multi-patient compare is active.
		return !DataSelectionManager.getInstance().isMultiPatientCompareActive();
	}
	
	void setCurrentPatient(final String newPatientKey) {
		// State is recomputed only when the key actually changes, so selecting the same patient
		// again does nothing.
		if(!CompareUtils.equals(newPatientKey, this.currentPatientKey)) {
			this.currentPatientKey = newPatientKey;
			updateState();
		}
	}
	
	void updateCurrentPatient(final String patientKey) {
		// Loaded study changes for any other patient are ignored.
		if(CompareUtils.equals(patientKey, this.currentPatientKey)) {
			updateState();
		}
	}
	
	/**
	 * Each study's UID is stored under its own patient key, but state is recomputed at most once
	 * per batch. For example, two studies for patient A and one for current patient B store all
	 * three and call updateState once.
	 */
	void addAvailableStudies(final List<IStudyInfo> studies) {
		boolean isUpdateEnabled = false;
		for(IStudyInfo study : studies) {
			final String patientKey = study.getPatient().getKey();
			this.availableStudies.getOrCreate(patientKey).add(study.getStudyUID());
			isUpdateEnabled |= CompareUtils.equals(patientKey, currentPatientKey);
		}
		if(isUpdateEnabled) {
			updateState();
		}
	}
	
	void clearAvailableStudies(final String patientKey) {
		// Only the map entry goes; the icon is not recomputed here.
		this.availableStudies.remove(patientKey);
	}
	
	private void updateState() {
		final IPatientRepresentation currentPatient;
		if(this.currentPatientKey == null) {
			currentPatient = null;
		} else {
			currentPatient = DataManager.getInstance().getPatientRepresentation(this.currentPatientKey);
		}
		final int unloadedStudiesCount;
		if(currentPatient == null) {
			unloadedStudiesCount = 0;
		} else {
			// The copy keeps the removals below from changing the shared map. For example,
			// available {1, 2, 3} minus loaded {1, 3} leaves one unloaded study, so the additional
			// studies icon is shown.
			final Collection<String> unloadedStudies = new HashSet<>(this.availableStudies.getOrCreate(this.currentPatientKey));
			for(IStudyData study : currentPatient.getPatientData().getStudies()) {
				unloadedStudies.remove(study.getStudyInstanceUID());
			}
			unloadedStudiesCount = unloadedStudies.size();
		}

		final boolean hasAdditionalStudiesNew = unloadedStudiesCount > 0;
		// The icon changes only on a transition, not on every recomputation.
		if(hasAdditionalStudiesNew != this.hasAdditionalStudies) {
			this.hasAdditionalStudies = hasAdditionalStudiesNew;
			if(this.hasAdditionalStudies) {
				changeIcon(ADDITIONAL_STUDIES_ICON);
			} else {
				changeIcon(DEFAULT_ICON);
			}
		}
	}
	
	private class PatientChangeListener extends DataSelectionListenerAdapter {
		@Override
		public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient, final IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					// A null patient clears the key, which yields no unloaded studies and so the
					// default icon.
					setCurrentPatient(newPatient == null ? null : newPatient.getPatientKey());
				}
			});
		}
	}

	private class LoadedStudiesListener extends DisplaySetListenerAdapter {
		@Override
		public void studyAdded(IStudyData sd) {
			updateLoadedStudies(sd);
		}

		@Override
		public void studyRemoved(IStudyData sd, boolean receivedFromOutside) {
			updateLoadedStudies(sd);
		}

		private void updateLoadedStudies(final IStudyData sd) {
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					// The study's parent key is compared against the current patient inside
					// updateCurrentPatient.
					updateCurrentPatient(sd.getParent().getKey());
				}
			});
		}
	}
	
	private class PatientRemovalListener extends DataManagerListenerAdapter {
		
		@Override
		public void patientRemoved(final IPatientRepresentation pd, boolean receivedFromOutside) {
			if(pd != null){
				EventUtil.invoke(new Runnable() {
					@Override
					public void run() {
						clearAvailableStudies(pd.getPatientKey());
					}
				});
			}
		}
	}
	
	private class AvailableStudiesListener implements IEventListener {
		@Override
		public boolean handleEvent(IEvent event) {
			// Other events, and payloads that are not lists, are ignored. The list elements are
			// assumed to be IStudyInfo when the runnable casts them.
			if (event.getEventID()==EVENT_ID_ADDITIONAL_STUDIES_FOUND && event.getPayload() instanceof List<?>) {
				EventUtil.invoke(new Runnable() {
					@Override
					public void run() {
						@SuppressWarnings("unchecked")
						List<IStudyInfo> studies = (List<IStudyInfo>)event.getPayload();
						addAvailableStudies(studies);
					}
				});
			}
			return false;
		}

		@Override
		public IListenerSynchronization getSync() {
			return null;
		}
	}
}
