package com.renvorio.pacs.data.shared.hw;

/**
 * Processes data requests. Instances are created by IDicomRetrieverProvider.
 */
public interface IDicomRetriever {
	/**
	 * Handles the IDicomDataRequest.
	 *
	 * @param request
	 */
	public abstract void process(IDicomDataRequest request);
	
	/**
	 * Check if this retriever supports concurrent loading on frame level 
	 * 
	 * @return
	 */
	public abstract boolean supportConcurrentLoadingOnFrameLevel();
}
