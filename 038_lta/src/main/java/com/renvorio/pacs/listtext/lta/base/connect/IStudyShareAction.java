package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.awt.Component;
import java.util.List;

/**
 * Any task regarding the IMPAX Connect study share functionality.
 */
public interface IStudyShareAction {

	/**
	 * The name of the action as shown to the user
	 * @return The name
	 */
	String getName();

	/**
	 * The longer description of the action to be shown to the user
	 * @return The description
	 */
	String getDescription();

	/**
	 * Checks if the action is enabled.
	 * It may be enabled, if all settings are preset, etc
	 * @return <code>true</code> if the action is enabled
	 */
	boolean isEnabled();

	/**
	 * Performs the actual work.
	 * Displays a dialog, collects the user's options 
	 * and creates a PDF or even shares the study.
	 * 
	 * @param parent
	 *          the nearest ancestor of any possible dialog that will be displayed as part of the task
	 * @param studies
	 *          the list of studies the task is performed upon
	 */
	void perform( Component parent, List<IStudyInfo> studies );
}
