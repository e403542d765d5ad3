package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;
import com.renvorio.pacs.impaxee.model.xml.shared.INamedElement;

/**
 * Named set of referenced descriptors whose conditions must all be met.
 */
public abstract class AbstractCondition extends AbstractReferencedDescriptorsContainer implements INamedElement {

	/**
	 * The name is held here because this class extends the descriptor container and not
	 * AbstractNamedXMLElement.
	 */
	private String name;

	public AbstractCondition() {
		super();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
