/*
 * Identifies a data provider by type, name and properties owner, while equality rests only on a
 * random id drawn at construction.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;

import java.util.concurrent.ThreadLocalRandom;

public abstract class AbstractDataProviderIdentifier implements IDataProviderIdentifier {

	protected String name;
	protected String type;
	protected PropertiesOwner propertiesOwner;
	private long id;

	public AbstractDataProviderIdentifier(String type, String name, PropertiesOwner propertiesOwner) {
		this.type = type;
		this.name = name;
		this.propertiesOwner = propertiesOwner;
		// Two identifiers built separately with the same type and name therefore compare unequal.
		id = ThreadLocalRandom.current().nextLong();
	}

	public AbstractDataProviderIdentifier(AbstractDataProviderIdentifier deriveFrom, PropertiesOwner properties) {
		this.type = deriveFrom.type;
		this.name = deriveFrom.name;
		this.propertiesOwner = properties;
		// Copying the id makes the derived identifier equal to its source, whatever properties it
		// carries.
		this.id = deriveFrom.id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public PropertiesOwner getPropertiesOwner() {
		return propertiesOwner;
	}

	@Override
	public int hashCode() {
		// Hashes type and name, which derived copies share, so identifiers that are equal also
		// hash alike.
		return type.hashCode() + name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AbstractDataProviderIdentifier)) {
			return false;
		}
		AbstractDataProviderIdentifier dni = (AbstractDataProviderIdentifier) o;
		return dni.id == id;
	}

	/**
	 * Defaults are no exclusive retrieval and no property enabled; subclasses may override.
	 */
	@Override
	public boolean exclusiveRetrieval() {
		return false;
	}

	@Override
	public boolean isEnabled(NodeProperty property) {
		return false;
	}

	@Override
	public String toString() {
		return type + " " + name + " " + propertiesOwner.toString();
	}
}
