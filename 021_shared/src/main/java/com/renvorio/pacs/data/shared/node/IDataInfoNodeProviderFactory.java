package com.renvorio.pacs.data.shared.node;

import java.util.List;

/**
 * This interface provides access to the available IDataInfoNodeProviders. 
 */
public interface IDataInfoNodeProviderFactory {
	
	/**
	 * @return a list of all IDataNodeProviders
	 */
	public List<IDataInfoNodeProvider> getIDataNodeProvider();
	
	/**
	 * @return a list of all available IDataNodeProviders types
	 */
	public List<String> getDataNodeProviderTypes();
	
	/**
	 * @param type the type for which the IDataNodeProvider is involved
	 * @return the corresponding IDataNodeProvider
	 */
	public IDataInfoNodeProvider getDataNodeProvider(String type);
	
}
