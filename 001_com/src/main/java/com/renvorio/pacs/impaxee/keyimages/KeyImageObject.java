/*
 * Builds a key object selection document whose title comes from a key image type's code or a given
 * code. toDataset lets the superclass fill the held document object, takes its DICOM dataset and
 * merges in attributes from three ancestor levels of the query object's tree.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObject;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObjectSelectionDocumentInformationObject;
import com.dordarex.base.data.IKeyObjectData;

import org.dcm4che3.data.Attributes;

public class KeyImageObject extends KeyObject {

	/**
	 * The same document object passed to the superclass constructor, kept so toDataset can read
	 * it.
	 */
	protected final KeyObjectSelectionDocumentInformationObject kosdio;

	/**
	 * @param kosdio Must be non-null.
	 */
	KeyImageObject(KeyObjectSelectionDocumentInformationObject kosdio, KeyImageType type) {
		this(kosdio, type.getCode());
	}

	protected KeyImageObject(KeyObjectSelectionDocumentInformationObject kosdio, Code documentTitle) {
		super(kosdio);
		setDocumentTitle(documentTitle);
		this.kosdio = kosdio;
	}

	public Attributes toDataset(IKeyObjectData kod) {
		// Runs before kosdio.toDataset() so whatever it sets on kosdio appears in the returned
		// dataset.
		toKeyObjectSelectionDocumentInformationObject(kosdio);
		Attributes ds = kosdio.toDataset();
		// Merges the parent's, then the grandparent's, then the great-grandparent's attributes
		// into the document's dataset.
		ds.addAll(kod.getQueryObject().getTreeParent().getAttributes());
		ds.addAll(kod.getQueryObject().getTreeParent().getTreeParent().getAttributes());
		ds.addAll(kod.getQueryObject().getTreeParent().getTreeParent().getTreeParent().getAttributes());
		return ds;
	}
}
