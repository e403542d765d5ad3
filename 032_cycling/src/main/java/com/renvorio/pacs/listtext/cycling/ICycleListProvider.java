package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.cycling.prefs.ICycleListPreferences;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;

import java.awt.Window;
import java.util.List;

public interface ICycleListProvider {

	/**
	 * Extension point id that CycleListProviderFactoryEclipseImpl reads to find the provider
	 * class.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.listtext.cycling.CycleListProvider"; //$NON-NLS-1$
	public static final String PERMISSION_VIEW_UNREPORTED = "ViewUnreported";   //$NON-NLS-1$
	public static final String STUDY_STATUS_REPORTED = "READ";
	
	/**
	 * Blind reporting filter for studies
	 */
	static final int BLIND_REPORTING_MODIFIER = 48918;

	/**
	 * Gets all studies in the cycle list.
	 * @return An array of studies in the cycle list
	 */
	public IStudyInfo[] getStudies();

	/**
	 * Gets all studies in the work list.
	 * @return An array of work list studies.
	 */
	public IStudyInfo[] getSessions();

	/**
	 * Gets all displayed studies in the image area(s).
	 * @return An array of studies of the images displayed in the image area(s).
	 */
	public IStudyInfo[] getDisplayedStudies();

	/**
	 * Gets the currently displayed patient.
	 * @return the currently displayed patient
	 */
	public IPatientInfo getDisplayedPatient();

	/**
	 * Adds the given elements to the cycle list and displays them.
	 *
	 * <p>
	 *   <b>Important:</b> If the list of studies is empty, return immediately!
	 * </p>
	 *
	 * @param listOfObjects List of {@link IDataInfo} implementing element.
	 * @throws Exception Throws an exception if the study or its parent cannot be retrieved.
	 */
	public boolean addToCycleListAndDisplay(List<? extends IDataInfo> listOfObjects, boolean addToWorkList) throws Exception;

	/**
	 * Adds the given elements to the cycle list and displays them.
	 *
	 * <p>
	 *   <b>Important:</b> If the list of studies is empty, return immediately!
	 * </p>
	 *
	 * @param listOfObjects List of {@link IDataInfo} implementing element.
	 * @param context Context in which the associated elements must be loaded.
	 * @throws Exception Throws an exception if the study or its parent cannot be retrieved.
	 *
	 * @see LoadContext
	 */
	public boolean addToCycleListAndDisplay(List<? extends IDataInfo> listOfObjects, boolean addToWorkList, LoadContext context) throws Exception;

	/**
	 * Adds the given elements to the cycle list.
	 *
	 * <p>
	 *   <b>Important:</b> If the list of studies is empty, return immediately!
	 * </p>
	 *
	 * @param listOfObjects List of {@link IDataInfo} implementing element.
	 * @param context Context in which the associated elements must be loaded.
	 * @throws Exception Throws an exception if the study or its parent cannot be retrieved.
	 *
	 * @see LoadContext
	 */
	public boolean addToCycleList(List<? extends IDataInfo> listOfObjects,  boolean adHoc, LoadContext context) throws Exception;

	/**
	 * adding studies as prior to the cycle list
	 *
	 * @param baseStudy study to add the priors to
	 * @param priors a list of the modified studies to be reported
	 * @return true if it was added successfully
	 * @throws Exception throws an exception if the study cannot be retrieved.
	 *
	 */
	public boolean addToCycleListAsPrior(IStudyInfo baseStudy, List<? extends IDataInfo> priors) throws Exception;

	/**
	 * This method is used for moving studies to the patient with the base study inside.
	 * It will allocate the primaryElement list for the expanding of the variable list of elements
	 * @param base Study to merge to
	 * @param primaryElements List of elements to merge in
	 * @return Returns true if successful, otherwise false.
	 */
	public boolean mergePatientsAndDisplay(IPatientInfo base, List<? extends IDataInfo> primaryElements) throws Exception;

	/**
	 * handles the marking of a patient record as merged after moving studies to another patient
	 *
	 * @param changes to be handled.
	 */
	public boolean markPatientsMerged(ReferencedObjectUtilities.ReferencedResult changes);

	/**
	 * Removes a study from the cycle list. The display will be unaffected. <br>
	 * <p>
	 *   <b>Important:</b> If the list of studies is empty, return immediately!
	 * </p>
	 *
	 * @param listOfStudies List of {@link IDataInfo} implementing element.
	 * @param allFromPatient
	 */
	public void removeFromCycleList(List<? extends IDataInfo> listOfStudies, boolean allFromPatient);

	/**
	 * Removes all studies from the cycle list. Remove from display list too.
	 * @param allFromPatient
	 */
	public void removeAllFromCycleList(boolean allFromPatient);

	/**
	 * Loads images from a study in the cycle list and displays them.
	 *
	 * <p>
	 *   {@link ICycleListProvider} implementations must return immediately if no images should be loaded.
	 * </p>
	 *
	 * @param allStudyElements Study elements to display
	 * @param context The target UI {@link LoadContext} to load the data to.
	 *
	 */
	public boolean displayFromCycleList(List<? extends IDataInfo> allStudyElements, LoadContext context);

	/**
	 * Returns <tt>true</tt> if the study is currently displayed.
	 * @param studyInstanceUID The study uid of the study to check.
	 */
	boolean isStudyDisplayed(String studyInstanceUID);

	/**
	 * Returns <tt>true</tt> if all element and children are <i>not</i> timed out or being reported.
	 *
	 * This might be a long running check, because all children have to be checked.
	 */
	public boolean canPatientBeMerged(IPatientInfo elem);

	/**
	 * This is a predicate to check if we have merged the given incoming patient.
	 * @param incoming The incoming patient
	 * @param base The base patient
	 * @return Returns TRUE if there was a study from incoming patient loaded before.
	 */
	public boolean isPatientMergedTo(IPatientInfo incoming, IPatientInfo base);

	/**
	 * Turns on or off the propagation of text area changes done by syncTextArea.
	 */
	public void setTextAreaSyncEnabled(boolean enabled);

	/**
	 * Sync the text area, which propagates any text changes made to the
	 * text area to the active element in the cycle list.
	 */
	void syncTextArea();

	/**
	 * A null timeoutOverride presumably leaves the popup's default timeout in place; the interface
	 * does not say.
	 */
	public void showMessagePopup(String statusMessage, Integer timeoutOverride);

	ICycleListPreferences getCycleListPreferences();

	/**
	 * Registers a listener for the display, add and remove events in ICycleListProviderListener.
	 */
	void addCycleListProviderListener(ICycleListProviderListener cycleListProviderListener);

	boolean isCurrentWorklistInConference();

	/**
	 * returns all AWT windows that this class is managing or one of its views.
	 */
	List<Window> getAllWindows();

	/**
	 * Clears the image display without changing the cycle list.
	 */
	void blankDisplay();

	void showActivityIndicator();

	void hideActivityIndicator();

}
