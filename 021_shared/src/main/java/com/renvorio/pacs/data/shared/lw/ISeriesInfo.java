/*
 * A series node that is both a loadable item and the parent of object infos. It knows its study
 * and can build typed instances from a WADO URL and an image UID.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.instanceinfo.Availability;

import java.util.List;

import org.dcm4che3.data.Attributes;

public interface ISeriesInfo extends UIDDataInfo, ILoadableInfo, IIntermediateDataInfo {

	@Override
	public String getSeriesUID();
	
	public void setAvailability(Availability a);
	
	public IStudyInfo getStudy();

	public List<IObjectInfo> getInstances();

	/**
	 * The class argument fixes the return type U, so callers get a concrete IObjectInfo subtype
	 * without casting.
	 */
	public <U extends IObjectInfo> U createInstance(Class<U> clazz, final String WADOUrl, final String imageUid, final boolean frame);
	public <U extends IObjectInfo> U createInstance(Class<U> clazz, final String WADOUrl, final String imageUid, final boolean frame, final Attributes attr);

}
