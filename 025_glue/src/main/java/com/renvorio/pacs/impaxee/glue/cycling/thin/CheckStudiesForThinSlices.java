/*
 * Runs an asynchronous action over every study shown in the cycle list. For each study it reads
 * the "thinSliceArchive" property of the study's source, resolves that name to a configured
 * archive node, expands the study against it, and adds any objects found to the cycle list.
 * perform starts the work off the Swing event thread and returns at once; the listener hears
 * completion through a finally block. The action is enabled only when the current patient has a
 * study whose source names a thin-slice archive and also has a study with CT modality.
 */
package com.renvorio.pacs.impaxee.glue.cycling.thin;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;
import com.renvorio.pacs.impaxee.actions.PAsynchronousAction;
import com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.glue.cycling.ImpaxEECycleListProvider;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.util.List;

public class CheckStudiesForThinSlices extends AbstractPAction implements PAsynchronousAction {

	private static final ALogger log = ALogger.getLogger(CheckStudiesForThinSlices.class);

	private static final String ID = "CHECK_STUDIES_FOR_THIN_SLICES";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("CheckStudiesForThinSlices.Caption");
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("CheckStudiesForThinSlices.Tooltip");
	}

	@Override
	public boolean perform(final Component uiComponent, final PAsynchronousActionListener listener) {
		// Listeners are told the action ran before the background work starts, because perform
		// returns true without waiting for the check to finish.
		notifyActionPerformed();

		// The archive lookups and cycle-list additions run on a thread other than the event
		// dispatch thread, so the UI is not blocked.
		EventUtil.invokeNotOnEDT(() -> {
			CheckStudiesForThinSlices.checkStudiesForThinSlices(listener);
		});

		return true;
	}

	/**
	 * The finally block reports completion even when the check throws. A null listener is accepted
	 * and simply gets no notification.
	 */
	private static void checkStudiesForThinSlices(final PAsynchronousActionListener listener) {
		try {
			checkStudiesForThinSlices();
		} finally {
			if (listener != null) {
				listener.notifyActionFinished();
			}
		}
	}

	private static void checkStudiesForThinSlices() {
		// Only studies currently displayed in the cycle list are checked. An empty array only logs
		// a count of 0.
		IStudyInfo[] studies = CycleListProviderFactory.getInstance().getCycleListProvider().getDisplayedStudies();
		log.info("NUMBER of loaded studies: " + studies.length);
		for (IStudyInfo study : studies) {

			IDataInfoSource source = study.getSource();
			PropertiesOwner props = source.getIdentifier().getPropertiesOwner();
			// If the property is absent the name is null. The lookup then presumably finds no
			// node, and the else branch logs an error that contains "null".
			String thinSliceArchiveName = props.properties().getProperty("thinSliceArchive");
			IDataInfoNode thinSliceArchive = Base.getConfiguredDataInfoNodeByName(thinSliceArchiveName);
			if (thinSliceArchive != null) {
				// An empty result means the archive had nothing extra for this study, so the cycle
				// list is left unchanged.
				List<IObjectInfo> newStudies = ImpaxEECycleListProvider.expandThinSliceArchive(study, thinSliceArchive);
				if (!newStudies.isEmpty()) {
					// A failure while adding is logged for this study only, and the loop goes on
					// to the next study.
					try {
						CycleListProviderFactory.getInstance().getCycleListProvider().addToCycleList(newStudies, false,
								null);
					} catch (Exception e) {
						log.error("Failed to add new objects to the cycle list", e);
					}
				}
			} else {
				// A study whose archive name cannot be resolved is skipped, and the remaining
				// studies are still checked.
				log.error("Thin slice archive " + thinSliceArchiveName + " could not be found in list of archives!");
			}
		}
	}

	@Override
	protected boolean isEnabledImpl() {
		// Both checks read the current patient, so with no patient selected the action is
		// disabled.
		return hasThinSliceArchive() && patientHasCTSliceData();
	}

	/**
	 * Check if a thinSliceArchive is configured
	 */
	private boolean hasThinSliceArchive() {
		IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
		if (currentPatient != null) {
			for (IStudyData study : currentPatient.getPatientData().getStudies()) {

				IDataInfoSource source = study.getQueryObject().getSource();
				PropertiesOwner props = source.getIdentifier().getPropertiesOwner();
				String thinSliceArchiveName = props.properties().getProperty("thinSliceArchive");
				// An empty name counts as not configured. The first study with a non-empty name is
				// enough, even if that name later fails to resolve in checkStudiesForThinSlices.
				if (thinSliceArchiveName != null && thinSliceArchiveName.length() > 0)
					return true;
			}
		}

		return false;
	}

	/**
	 * Check if the current patient has CT data
	 */
	private boolean patientHasCTSliceData() {
		IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
		if (currentPatient != null) {
			for (IStudyData study : currentPatient.getPatientData().getStudies()) {
				for (String modality : study.getModalitiesInStudy()) {
					// The match ignores case, so "ct" and "Ct" also enable the action.
					if (modality.equalsIgnoreCase("CT"))
						return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean invokableByHangingProtocol() {
		return true;
	}

}
