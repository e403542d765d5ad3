/*
 * Holds a template identifier and a mapping resource, read from or written to a dataset, with both
 * values required. create rejects a dataset that lacks either tag, and toDataset writes both as
 * Mandatory. equals and hashCode let templates be compared and used as keys.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ContentTemplate extends AbstractDatasetSource {

	private String mappingResource;

	private String templateIdentifier;


	public ContentTemplate(String templateIdentifier, String mappingResource) {
		super();
		this.templateIdentifier = templateIdentifier;
		this.mappingResource = mappingResource;
	}

	/**
	 * Only reached from create, so both tags are known to be present when this runs.
	 */
	private ContentTemplate(Attributes ds) {
		templateIdentifier = getString(ds, Tag.TemplateIdentifier);
		mappingResource = getString(ds, Tag.MappingResource);
	}


	public Attributes toDataset() {
		Attributes ds = new Attributes();

		set(templateIdentifier, ds, Tag.TemplateIdentifier, DatasetAccessor.Type.Mandatory);
		set(mappingResource, ds, Tag.MappingResource, DatasetAccessor.Type.Mandatory);

		return ds;
	}

	public static ContentTemplate create(Attributes ds) {
		if (ds == null) return null;
		// Both tags must be present. A dataset with only TemplateIdentifier returns null rather
		// than a half-filled template.
		if (!ds.contains(Tag.TemplateIdentifier) || !ds.contains(Tag.MappingResource)) return null; //not a valid template
		return new ContentTemplate(ds);
	}

	public String getMappingResource() {
		return mappingResource;
	}

	public String getTemplateIdentifier() {
		return templateIdentifier;
	}

	/**
	 * Two templates are equal when both mappingResource and templateIdentifier match, compared as
	 * strings.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContentTemplate))
			return false;
		ContentTemplate ct = (ContentTemplate)o;
		if (!ct.mappingResource.equals(mappingResource))
			return false;
		if (!ct.templateIdentifier.equals(templateIdentifier))
			return false;
		return true;
	}

	/**
	 * Built by reflection over the object's fields rather than from the two strings named in
	 * equals.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

}
