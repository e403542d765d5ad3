package com.renvorio.pacs.impaxee.data.fetcher;

import com.dordarex.base.data.IDataObject;
import com.dordarex.jvision.vis.VisData;

import java.util.Collection;
import java.util.List;

public interface IDataHandlerProvider {
	
	/**
	 * Identifier of the extension point read by DataHandlerProviderFactoryEclipseImpl.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.DataHandlerProvider";
	
	/**
	 * @return The fetcher in use
	 */
	public IFetcher getFetcher();
	
	/**
	 * @return The store in use
	 */
	public IStore getStore();
	
	/**
	 * @return The retriever in use
	 */
	public IRetriever getRetriever();

	/**
	 * Create a list of renderable objects.
	 * 
	 * @param datas The datas to transform into renderable objects
	 * @return List of renderable objects
	 */
	public List<IDataObject> createRenderableObjects(List<VisData> datas);
	
	/**
	 * @return The IPerform implementations that are available
	 */
	public Collection<IPerform> getDataPerforms();
	
	/**
	 * @param key The key to look up the IPerform instance
	 * @return The IPerform instance for the given key
	 */
	public IPerform getDataPerform(final String key);
}
