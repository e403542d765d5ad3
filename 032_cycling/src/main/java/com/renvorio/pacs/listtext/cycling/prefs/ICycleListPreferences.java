package com.renvorio.pacs.listtext.cycling.prefs;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IReferencedObjectProvider;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;

import java.util.List;

/**
 * Configuration of the internal cycle list store
 */
public interface ICycleListPreferences {

	/**
	 * Indicates whether preferred loading is available or not.
	 * <p>
	 * Returns false, if this functionality is not available.
	 * 
	 * @return true, if the cycle list can consider referred objects that match the configured {@link #getPreferablyLoadedTypes() preferred types}.
	 * @see #setPreferredLoadingEnabled(boolean)
	 * @see #isPreferredLoadingEnabled()
	 */
	public boolean isPreferredLoadingSupported();

	/**
	 * Indicates whether preferred loading is enabled currently or not.
	 * 
	 * @return true, if preferred loading is availabe and activated
	 */
	public boolean isPreferredLoadingEnabled();

	/**
	 * Current state of the preferred loading functionality
	 * @see #isPreferredLoadingSupported()
	 * @see #isPreferredLoadingEnabled()
	 */
	public void setPreferredLoadingEnabled(boolean enable);

	/**
	 * Selects the objects which type should be loaded preferably.
	 */
	public void setPreferablyLoadedTypes(ReferringObjectType... types);

	/**
	 * Preferably loaded object types.
	 */
	public List<ReferringObjectType> getPreferablyLoadedTypes();

	/**
	 * @return true if the data object matches at least one of the preferred referenced object types
	 */
	public boolean matchesPreferablyLoadedType(IDataInfo data, IReferencedObjectProvider provider);

	/**
	 * This method persists the current preferences for the next startup
	 */
	public void save(IConfigurationProvider rootCp);
}
