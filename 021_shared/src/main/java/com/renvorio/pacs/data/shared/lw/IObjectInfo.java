/*
 * Describes one leaf object in the tree: a UID-keyed, loadable item tied to its series.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

public interface IObjectInfo extends UIDDataInfo, ILoadableInfo {

	@Override
	public String getSOPClassUID();

	@Override
	public String getSOPInstanceUID();

	@Override
	public IInstanceInfo getInstanceInfo();

	public boolean hasInstanceInfos();

	/**
	 * Redeclared abstract, so implementers must override the empty default setter from
	 * ILoadableInfo.
	 */
	@Override
	public void setInstanceInfo(IInstanceInfo instanceInfo);
	
	public ISeriesInfo getSeries();

}
