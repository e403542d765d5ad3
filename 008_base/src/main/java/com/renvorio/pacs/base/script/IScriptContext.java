package com.renvorio.pacs.base.script;

import com.renvorio.integration.ObjectID;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.List;
import java.util.Map;

/**
 * Context of an action element (button) from which scripts are triggered
 */
public interface IScriptContext extends IScriptButton {

	/**
	 * @return the current selected study
	 */
	public ObjectID getSelectedStudy();

	/**
	 * @return the current selected series
	 */
	public String getSelectedSeries();

	/**
	 * @return the current DicomNode
	 */
	public IDicomNode getNodeOfSelectedData();

	/**
	 * @return if focus is in an image area
	 */
	public boolean isImageArea();

	/**
	 * @return currently selected data
	 */
	public List<IDataInfo> getSelectedData();

	/**
	 * @return the variables handed to the script, by name
	 */
	public Map<String, Object> getContext();

}
