/*
 * Adapts data-info nodes to their DICOM attribute sets through one shared stateless transformer,
 * so a collection of nodes can be read as Attributes.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Transformer;
import org.dcm4che3.data.Attributes;

public enum DataInfoToAttributesTransformer implements Transformer<IDataInfo, Attributes> {

	INSTANCE;

	@Override
	public Attributes transform(IDataInfo input) {
		return input.getAttributes();
	}

	public static Iterator<Attributes> iterator(Collection<? extends IDataInfo> data) {
		// Attributes are fetched lazily, one node each time the returned iterator advances over
		// the given collection.
		return IteratorUtils.transformedIterator(data.iterator(), INSTANCE);
	}
}
