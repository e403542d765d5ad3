/*
 * Implements the data-provider interface with fixed, inert answers, so a subclass only needs to
 * give a name and, optionally, a type. A query ignores its filter and returns a fresh root info
 * from the shared factory. Tag lists are empty, and the retriever, source AET and URL are null.
 * Every node property reads as disabled. The node serves as its own identifier and as its own
 * derived identifier.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.node.AbstractDataInfoNode;
import com.renvorio.pacs.data.shared.properties.DefaultPropertiesOwner;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;

import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;

public abstract class AbstractSimpleDataInfoNode extends AbstractDataInfoNode implements IDataProviderIdentifier {

	private String type;

	/**
	 * The type field stays null with this constructor, so getType returns null.
	 */
	protected AbstractSimpleDataInfoNode(String name) {
		super(name);
	}

	protected AbstractSimpleDataInfoNode(String name, String type) {
		super(name);
		this.type = type;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public void cancelQuery() {
	}

	@Override
	public IRootInfo getDataInfo(IFilter filter) throws Exception {
		// Each call builds a new root info from the factory singleton; the filter is never read.
		return DataInfoFactoryProvider.getInstance().createRootInfo();
	}

	public List<Attributes> rawDicomSearch(Attributes search, String tuid) throws Exception {
		// Always throws, so a subclass that supports raw DICOM searches must override it.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FilterTag> getSearchTags() {
		return Collections.emptyList();
	}

	@Override
	public List<FilterTag> getResultTags() {
		return Collections.emptyList();
	}

	@Override
	public IDataProviderIdentifier getIdentifier() {
		// Returns the node itself, so the identifier and the node are the same object.
		return this;
	}

	@Override
	public IDataInfoRetriever getRetriever() {
		return null;
	}

	@Override
	public String getSourceAET() {
		return null;
	}

	@Override
	public PropertiesOwner getPropertiesOwner() {
		// A new properties owner with all three arguments null is built on every call; nothing is
		// kept on the node.
		return new DefaultPropertiesOwner(null, null, null);
	}

	public IDataProviderIdentifier derive() {
		return this;
	}

	public boolean exclusiveRetrieval() {
		return false;
	}

	public String getURLString() {
		return null;
	}
	
	@Override
	public boolean isEnabled(NodeProperty property) {
		return false;
	}
}
