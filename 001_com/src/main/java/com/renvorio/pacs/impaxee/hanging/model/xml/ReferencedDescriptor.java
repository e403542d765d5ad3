package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.dordarex.config.xml.minijaxb.AbstractXmlElement;

public class ReferencedDescriptor extends AbstractXmlElement {
	/**
	 * The XML tag name comes from the class name, not from the instance.
	 */
	private static final String xmlName = classBaseName(ReferencedDescriptor.class);
	private Long id;

	// cached result of the registry lookup for id; reset whenever the id changes
	private Descriptor descriptor;

	public ReferencedDescriptor() {
	}

	/**
	 * Constructor
	 *
	 * @param descriptor {@link Descriptor} to referenced. The descriptor must already have defined an ID
	 */
	public ReferencedDescriptor(Descriptor descriptor) {
		// The descriptor must not be null. Its id is taken as it stands, and the descriptor itself
		// seeds the cache.
		this.id = descriptor.getId();
		this.descriptor = descriptor;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
		this.descriptor = null;
	}

	@Override
	public ReferencedDescriptor clone() {
		ReferencedDescriptor clone = new ReferencedDescriptor();
		// Only the id is copied. The clone resolves its own descriptor on first use.
		clone.id = id;
		return clone;
	}
	
	@Override
	public String toString() {
		// Throws if the registry has no descriptor for the id.
		return referencedDescriptor().getName();
	}

	/**
	 * @return the {@link Descriptor} matching the id of this reference, looked up in the
	 *         {@link DescriptorRegistry} on first use
	 */
	public Descriptor referencedDescriptor() {
		if (this.descriptor == null) {
			// This lookup is not synchronized. If the registry has no match, it runs again on
			// every call.
			this.descriptor = DescriptorRegistry.getInstance().getDescriptorWithID(this.id);
		}
		return descriptor;
	}

	public String tagName() {
		return xmlName;
	}
}
