/*
 * Singleton comparator that orders studies by handing each study's query object to the shared
 * study comparator from DateTimeUtils; it applies no reversal of its own, so the order is whatever
 * that delegate defines.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.dordarex.base.data.IStudyData;

import java.util.Comparator;

public enum ReverseStudyDateComparator implements Comparator<IStudyData>
{
	INSTANCE;

	private Comparator<IDataInfo> studyCompare = DateTimeUtils.getStudyComparator();

	@Override
	public int compare(IStudyData first, IStudyData second)
	{
		return studyCompare.compare(first.getQueryObject(), second.getQueryObject());
	}

}
