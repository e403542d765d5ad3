package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;

/**
 * Load states ordered from Failed (-1) up to LoadedFinal (4); a higher value is a later state.
 */
public interface IFetchable {
	
	public static final int LoadedFinal = 4;
	public static final int HeaderInitialised = 3;
	public static final int LoadedHeader = 2;
	public static final int Icon = 1;
	public static final int Empty = 0;
	public static final int Failed = -1;

	/**
	 * @return the ILoadableInfo instance of the loadable data the fetcher
	 * works on.
	 */
	public ILoadableInfo getLoadableDataInfo();
	
	/**
	 * @return the IDicomDataListener assigned to this fetchable implementation.
	 */
	public IDicomDataListener getDataListener();
	
	/**
	 * @return the uid of the fetchable data.
	 */
	public String getUID();
	
	/**
	 * @return <code>true</code> if loading the data started before already,
	 * <code>false</code> otherwise.
	 */
	public boolean isStartedBeingLoaded();
	 
}
