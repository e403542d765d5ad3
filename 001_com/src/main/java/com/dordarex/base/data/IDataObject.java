package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.dordarex.util.expressions.IEvaluableData;

import org.dcm4che3.data.Attributes;

public interface IDataObject extends IEvaluableData {
	/**
	 * getKey is unique only within one study tree, not globally.
	 */
	IDataObject getParent();

	/**
	 * Returns a unique key for the object within a study tree.
	 */
	String getKey();

	Attributes getDicomObject();

	IDataInfo getQueryObject();

	void setDicomObject(Attributes dcmObj);

	String getModality();

	String getSeriesDescription();

}
