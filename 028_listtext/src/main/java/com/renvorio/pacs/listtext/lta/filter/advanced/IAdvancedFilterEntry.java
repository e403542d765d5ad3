package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.lta.filter.ISimpleFilterEntry;

import java.io.IOException;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.w3c.dom.Node;

/**
 * 
 * @category API
 * 
 * Representation of a part of an advanced filter
 *
 * @see IFilterEntry
 */
public interface IAdvancedFilterEntry extends Cloneable {

	void save(IConfigurationProvider provider) throws IOException;
	
	void init(IConfigurationProvider provider) throws IOException;

	String saveToXML() throws IOException;
	
	void initFromXML(Node node) throws IOException;


	/**
	 * Returns a list of simple filter entries of this advanced
	 * filter entry instance.
	 */
	List<ISimpleFilterEntry> getEntries();

	/**
	 * If true this advanced filter entry instance is resolved on client side,
	 * otherwise it is resolved on server side.
	 */
	boolean isPerformingOnClient(boolean supportORQueries, boolean semanticPNMatching);

	/**
	 * Returns the level of the filter entry
	 */
	Level getLevel();

	/**
	 * Write all search string of this instance into the given dataset
	 * using the returned tag.
	 */
	List<Attributes> modifyDatasets(List<Attributes> list, FilterModifiers hints);

	
	/**
	 * Writes the single sub entry into the dataset; with several sub entries the dataset is left
	 * unchanged.
	 */
	void modifyDataset(Attributes ds, FilterModifiers mods);

	/**
	 * If this returns true, the current patient, study or series should
	 * be filtered out on the client side.
	 * The used search string is get by the tag of the returned
	 * {@linkplain #getTag()} method. 
	 *  
	 */
	boolean filteredOnClient(IDataInfo data);

	ISimpleFilterEntry addNewSubEntry();

	void removeSubEntry(ISimpleFilterEntry sfe);

	/**
	 * Tag of the first sub entry, or null when there are none.
	 */
	Integer getTag();

	/**
	 * Returns the unique code of this instance.
	 */
	String getCode();

	IAdvancedFilterEntry clone();

	/**
	 * Must run before filteredOnClient; returns true only when at least one client side filter was
	 * built.
	 */
	boolean prepareClientSideFiltering(FilterModifiers mods);

	/**
	 * Returns if this filter was modified. 
	 * This method must be used to check if a filter must
	 * be 'normalized' again before its use.
	 */
	boolean isModified();

	/**
	 * Returns if this filter is enabled.
	 */
	boolean isEnabled();

}
