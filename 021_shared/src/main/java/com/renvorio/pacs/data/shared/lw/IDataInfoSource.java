/*
 * Declares a searchable provider of data trees. A filter query yields a root info, and a raw query
 * yields plain attribute lists. The provider also exposes its search and result tags, identifier,
 * icon provider, retriever and source AET.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.icon.IIconProvider;

import java.net.URL;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * A source for IDataInfo objects.
 * Can fetch IDataInfo object according to an IFilter object.
 */
public interface IDataInfoSource {

	IRootInfo getDataInfo(IFilter filters) throws Exception;
	/**
	 * Here the level is given as a String, not as the Level enum the retriever uses.
	 */
	List <Attributes> rawDicomSearch(Attributes query, String level) throws Exception;
	List <FilterTag> getSearchTags();
	List <FilterTag> getResultTags();
	IDataProviderIdentifier getIdentifier();
	IIconProvider getIconProvider();
	IDataInfoRetriever getRetriever();
	String getSourceAET();
	void addURL(URL url);
}
