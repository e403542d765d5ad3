/*
 * Contract for expanding a study into its object infos from a cached source.
 */
package com.renvorio.pacs.listtext.lta.findcache;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

public interface IFindCache {

	public List<IObjectInfo> expandStudy(IStudyInfo study) throws Throwable;

}
