package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DisplaySetListenerAdapter;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.studies.StudyTableController;
import com.dordarex.jvision.patinfo.studies.StudyTextHelper;
import com.dordarex.jvision.toptoolbar.OnlyOneStudyNavigationDataAction;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Provides the interaction layer for selecting and controlling
 * the <i>Only one study</i> functionality per panel.
 *
 * @see OnlyOneStudyManager
 */
public class OnlyOneStudyChooser {

	/**
	 * Implementation of a list model providing the
	 * list of available studies for a {@link VisScreen2 panel}.
	 */
	public static class StudyListModel extends AbstractListModel<IStudyDataGroup> {

		private IStudyDataGroup[] studies = new IStudyDataGroup[0];
		private ListSelectionModel selectionModel;

		private Map<IStudyDataGroup, StudyTextHelper> textHelper = new HashMap<>(8);

		public StudyListModel() {
			this.selectionModel = new DefaultListSelectionModel();
		}

		@Override
		public int getSize() {
			// One placeholder row is reported for an empty list, so a list component always has
			// something to show; callers must expect a null element for it.
			return studies.length == 0 ? 1 : studies.length;
		}

		@Override
		public IStudyDataGroup getElementAt(int index) {
			if (hasStudies()) {
				return studies[index];
			}
			return null;
		}

		public ListSelectionModel getSelectionModel() {
			return this.selectionModel;
		}

		/**
		 * Init the model with a list of studies and the identifier of the study
		 * to preselect.
		 *
		 * @param studiesList an array, empty if no studies are available.
		 * @param selectedStudyGroupIdentifier a study group identifier of a study within {@code studies} to preselect
		 * or {@code null}, if no study should be selected.
		 */
		public void init(IStudyDataGroup[] studiesList, String selectedStudyGroupIdentifier) {
			this.studies = studiesList;
			// An empty list reports a change range starting at -1, while a non-empty list reports
			// 0 to length, one past the last index.
			fireContentsChanged(this, this.studies.length > 0 ? 0 : -1, this.studies.length);
			// init the selection
			setSelectedStudyGroupIdentifier(selectedStudyGroupIdentifier);
		}

		public boolean hasStudy(IStudyDataGroup studyDataGroup) {
			return ArrayUtils.contains(this.studies, studyDataGroup);
		}

		/**
		 * {@code true}, if there's at least one study available.
		 */
		public boolean hasStudies() {
			return this.studies.length > 0;
		}

		/**
		 * {@code true}, if there's a study in front of the selected study, {@code false} otherwise
		 */
		public boolean hasPrevStudy() {
			return (indexOfSelectedStudy() > 0);
		}

		/**
		 * {@code true}, if there's a study after the selected study, {@code false} otherwise
		 */
		public boolean hasNextStudy() {
			int selected = indexOfSelectedStudy();
			// With three studies and index 1 selected this is true; with index 2 or no selection
			// (-1) it is false.
			return selected >= 0 && selected < this.studies.length - 1;
		}

		/**
		 * Returns the study in front of the selected study or {@code null} if either no study
		 * is available or there's no study in front.
		 */
		public IStudyDataGroup getPrevStudy() {
			int index = indexOfSelectedStudy();
			return index > 0 ? this.studies[index - 1] : null;
		}

		/**
		 * Returns the next study of the list or {@code null} if there are no
		 * further studies.
		 */
		public IStudyDataGroup getNextStudy() {
			int index = indexOfSelectedStudy();
			return (index >= 0 && index < this.studies.length - 1) ? this.studies[index + 1] : null;
		}

		/**
		 * Returns the selected study of the panel or {@code null} if
		 * no study is available.
		 */
		public IStudyDataGroup getSelectedStudy() {
			int index = indexOfSelectedStudy();
			return (index >= 0 && index < this.studies.length) ? this.studies[index] : null;
		}

		/**
		 * Selects the study with the given identifier.
		 *
		 * @param studyGroupIdentifier the identifier of the study group to select
		 */
		public void setSelectedStudyGroupIdentifier(String studyGroupIdentifier) {
			int index = indexOfStudyGroup(studyGroupIdentifier);
			// An unknown or null identifier yields -1, and selecting the interval -1 to -1 leaves
			// no study selected.
			this.selectionModel.setSelectionInterval(index, index);
		}

		/**
		 * {@code true}, iff the given {@code study} is the selected one.
		 */
		public boolean isStudySelected(IStudyDataGroup study) {
			int index = indexOfSelectedStudy();
			if (index >= 0 && index < this.studies.length &&
					study.equals(this.studies[index])) {
				return true;
			}
			return false;
		}

		/**
		 * {@code true}, iff the {@code study} contains the currently active study.
		 */
		public boolean isStudyActive(IStudyDataGroup study) {
			return study.containsStudyWithStudyInstanceUID(DataSelectionManager.getInstance().getActiveStudyUID());
		}

		/**
		 * Returns an HTML string for the list representation of the
		 * given {@code study}.
		 *
		 * @param study a non-<code>null</code> valid study data group instance.
		 * @param active {@code true}, if the study should be presented as the active one, {@code false} otherwise.
		 * @param highlight {@code true}, if the study should be highlighted, {@code false} otherwise.
		 * @see StudyTextHelper#getHtmlString(boolean, boolean)
		 */
		public String getStudyHtmlText(IStudyDataGroup study, boolean active, boolean highlight) {
			return getTextHelper(study).getHtmlString(active, highlight);
		}

		private StudyTextHelper getTextHelper(IStudyDataGroup study) {
			// Helpers that are created here are never put into the map, so a new one is built on
			// every call.
			StudyTextHelper helper = this.textHelper.get(study);
			if (helper == null) {
				helper = StudyTextHelper.create(study);
			}
			return helper;
		}

		private int indexOfSelectedStudy() {
			// The anchor index serves as the selection, so it can be -1 or stale after init; every
			// reader checks it against the array bounds.
			return this.selectionModel.getAnchorSelectionIndex();
		}

		private int indexOfStudyGroup(String studyGroupIdentifier) {
			// A null identifier always yields -1, which means no preselection.
			if (this.studies != null && studyGroupIdentifier != null) {
				for (int i = 0; i < this.studies.length; i++) {
					if (this.studies[i].getIdentifier().equals(studyGroupIdentifier)) {
						return i;
					}
				}
			}
			return -1;
		}

	}

	/**
	 * A listener which receives events
	 * about the state of the chooser.
	 * <p>
	 * Important: this listener will automatically be informed about the current state
	 * when added to an {@link OnlyOneStudyChooser} using
	 * {@link OnlyOneStudyChooser#addListener(IOnlyOneStudyChooserListener)}.
	 */
	public interface IOnlyOneStudyChooserListener {
		/**
		 * Will be called whenever the state of the chooser changes
		 * (either activation/deactivation or the availability of
		 * studies changes).
		 *
		 * @param activated the new state (activated - {@code true}, deactivated - {@code false})
		 * @param studiesAvailable {@code true}, if there are studies available for selection, {@code false} otherwise
		 */
		void notifyStateChange(boolean activated, boolean studiesAvailable);
	}

	private final VisScreen2 screen;

	private StudyListModel studiesModel;

	private final List<IOnlyOneStudyChooserListener> listeners;

	public OnlyOneStudyChooser(VisScreen2 screen) {
		this.screen = screen;
		this.listeners = new ArrayList<>(2);
		setupComponents(screen);
		initComponents();
	}

	private void setupComponents(VisScreen2 screen) {

		OnlyOneStudyManager mgr = OnlyOneStudyManager.get();

		this.studiesModel = new StudyListModel();
		mgr.getListenerSupport().addListener(new OnlyOneStudyManager.IOnlyOneStudyManagerListener() {
			@Override
			public void stateChanged() {
				initComponents();
			}
		});
		DataManager.getInstance().addDisplaySetListener(new DisplaySetListenerAdapter() {

			/**
			 * Updates the list of studies when display sets of a study
			 * not yet listed are added or display sets of a listed study are removed.
			 */
			@Override
			public void displaySetAdded(IPatientRepresentation patientRepresentation, List<IDisplaySet> displaySets, SplitAndSortChangeType mode) {
				updateStudiesIfNeeded(displaySets, true);
			}

			@Override
			public void displaySetsRemoved(IDisplaySet[] displaySets, SplitAndSortChangeType mode) {
				if (displaySets != null) {
					updateStudiesIfNeeded(Arrays.asList(displaySets), false);
				}
			}

			private void updateStudiesIfNeeded(List<IDisplaySet> displaySets, boolean added) {
				if (OnlyOneStudyManager.get().isActivatedOnScreen(screen)) {
					if (displaySets != null) {
						boolean update = false;
						for (IDisplaySet ds : displaySets) {
							// The model is rebuilt only while a hanging with a study container is
							// active.
							IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
							if (hanging != null) {
								IStudyContainer container = hanging.getStudyContainer();
								if (container != null) {
									// A study group absent from the list counts for an added set,
									// and a listed one counts for a removed set; one such set is
									// enough to rebuild the model.
									update = (added ^ OnlyOneStudyChooser.this.studiesModel.hasStudy(ds.getStudyGroup()));
									if (update) {
										break;
									}
								}
							}
						}
						if (update) {
							initComponents();
						}
					}
				}
			}
		});
		DataSelectionManager.getInstance().addListener(new DataSelectionListenerAdapter() {
			@Override
			public void newHangingCaseSelected(IPatientRepresentation pr, IHanging prevHC, IHanging newHC, boolean splitSortChanged) {
				if(OnlyOneStudyManager.get().isActivatedOnScreen(screen)) {
					initComponents();
				}
			}
		});
	}

	/**
	 * Initializes studies model -including preselection of a study-
	 * and chooser state.
	 */
	private void initComponents() {

		OnlyOneStudyManager mgr = OnlyOneStudyManager.get();
		boolean activated = mgr.isActivatedOnScreen(this.screen);
		// check, if there are one or more studies for this screen

		if (activated) {
			this.studiesModel.init(getAllStudiesForScreen(this.screen),
					mgr.getAllowedStudyGroupIdentifierOnScreen(this.screen));
		} else {
			this.studiesModel.init(new IStudyDataGroup[0], (String) null);
		}

		// never offer a selection of only one study in session
		boolean currentSessionHanging = isSessionActive();
		for (IOnlyOneStudyChooserListener listener : this.listeners) {
			listener.notifyStateChange(activated, activated && this.studiesModel.hasStudies() && !currentSessionHanging);
		}

		// notify the navigation actions so that their enabled state gets updated
		for (NavigationDirection navigationDirection : NavigationDirection.values()) {
			String actionID = OnlyOneStudyNavigationDataAction.getActionID(navigationDirection);
			if (this.screen.hasAction(actionID)) {
				this.screen.getAction(actionID).fireEnabledChanged();
			}
		}

	}

	public boolean isNavigationEnabled(NavigationDirection navigationDirection) {
		// Navigation is disabled while the screen is not restricted or a session hanging is
		// active, whatever the model holds.
		if (navigationDirection != null && OnlyOneStudyManager.get().isActivatedOnScreen(this.screen) && !isSessionActive()) {
			switch (navigationDirection) {
			case PREV:
				return this.studiesModel.hasPrevStudy();
			case NEXT:
				return this.studiesModel.hasNextStudy();
			default:
				break;
			}
		}
		return false;
	}

	private static IStudyDataGroup[] getAllStudiesForScreen(VisScreen2 screen) {
		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		IStudyContainer container = hanging != null ? hanging.getStudyContainer() : null;
		if (container != null) {
			List<IStudyDataGroup> studies = new ArrayList<>(StudyTableController.findDisplayedStudyGroups(hanging));
			// Only displayed study groups that the active hanging's container also holds are kept,
			// in the order findDisplayedStudyGroups returns them.
			studies.removeIf(study -> !container.hasStudyGroupWithIdentifier(study.getIdentifier()));
			return studies.toArray(new IStudyDataGroup[studies.size()]);
		} else {
			return new IStudyDataGroup[0];
		}
	}


	/**
	 * Toggles the activation state of the chooser.
	 */
	public void toggleActivation() {

		try {

			// The wait cursor is reset in the finally block, so an exception from the manager
			// cannot leave it set.
			CursorUtil.setWaitCursor(JVision2.getMainFrame());

			OnlyOneStudyManager manager = OnlyOneStudyManager.get();

			if (manager.isActivatedOnScreen(this.screen)) {
				// deactivated => do nothing else
				manager.deactivateOnScreen(this.screen);
			} else {
				// activate => purge screen
				if (manager.activateOnScreen(this.screen, getDefaultStudyGroupForScreen(this.screen))) {
					manager.purgeScreen(this.screen);
				}
			}
		} finally {
			CursorUtil.resetWaitCursor(JVision2.getMainFrame());
		}

	}

	public StudyListModel getStudiesModel() {
		return this.studiesModel;
	}

	public void setSelectedIndex(int index) {
		if (0 <= index && index < this.studiesModel.getSize()) {
			// Selecting the placeholder row of an empty list passes null, which deactivates and
			// purges the screen.
			setSelectedStudy(this.studiesModel.getElementAt(index));
		}
	}


	/**
	 * The first display whose first view is in view and loaded gives the default study; null
	 * activates the screen without a fixed study, and the first display set placed there then
	 * fixes it.
	 */
	private static IStudyDataGroup getDefaultStudyGroupForScreen(VisScreen2 screen) {
		for (VisDisplay2 display : screen.getDisplays()) {
			VisData data = display.getFirstVis();
			if (data != null && data.isInView() && data.isLoaded()) {
				return display.getData().getDisplaySet().getStudyGroup();
			}
		}
		return null;
	}

	/**
	 * Add a new listener to the list of listeners.
	 * The listener will be notified immediately in order to bring
	 * him into a current state.
	 */
	public void addListener(IOnlyOneStudyChooserListener listener) {
		this.listeners.add(listener);
		boolean activated = OnlyOneStudyManager.get().isActivatedOnScreen(this.screen);
		// The new listener is told the current state at once, with the same rule as
		// initComponents.
		listener.notifyStateChange(activated, activated && this.studiesModel.hasStudies() && !isSessionActive());
	}

	private boolean isSessionActive() {
		return (DataSelectionManager.getInstance().getActiveHanging() instanceof IHangingSession);
	}

	/**
	 *
	 * Sets the selected study for the given panel.
	 * <p>
	 * If {@code study} is not null, the panel
	 * is activated with it (if necessary) and refreshed.
	 * <p>
	 * If {@code study} is {@code null} and the panel is activated,
	 * then the panel is deactivated and purged.
	 *
	 * @param study the study group to be used by this panel or null,
	 * 	if this panel should switch back to allow multiple studies.
	 */
	public void setSelectedStudy(IStudyDataGroup study) {

		try {

			CursorUtil.setWaitCursor(JVision2.getMainFrame());

			OnlyOneStudyManager mgr = OnlyOneStudyManager.get();
			if (study != null) {
				if (mgr.activateOnScreen(this.screen, study)) {
					mgr.refreshScreen(this.screen);
				}
			} else {
				if (mgr.deactivateOnScreen(this.screen)) {
					mgr.purgeScreen(this.screen);
				}
			}
		} finally {
			CursorUtil.resetWaitCursor(JVision2.getMainFrame());
		}
	}

	public boolean changeSelectedStudy(NavigationDirection navigationDirection) {
		if (navigationDirection != null) {
			switch (navigationDirection) {
			case PREV:
				return changeSelectedStudy(this.studiesModel::getPrevStudy);
			case NEXT:
				return changeSelectedStudy(this.studiesModel::getNextStudy);
			default:
				break;
			}
		}
		return false;
	}

	private boolean changeSelectedStudy(Supplier<IStudyDataGroup> studiesProvider) {

		try {

			CursorUtil.setWaitCursor(JVision2.getMainFrame());

			OnlyOneStudyManager mgr = OnlyOneStudyManager.get();
			if (!mgr.isActivatedOnScreen(this.screen)) {
				return false;
			}

			IStudyDataGroup study = studiesProvider.get();
			// Null means there is no study in that direction; a false result from activation means
			// nothing changed or a refresh is running.
			if (study == null || !mgr.activateOnScreen(this.screen, study)) {
				return false;
			}
			mgr.refreshScreen(this.screen);
			return true;
		} finally {
			CursorUtil.resetWaitCursor(JVision2.getMainFrame());
		}
	}

}
