/*
 * Identifier for the node, whose properties sit in a DefaultPropertiesOwner holding only the
 * default properties. derive() copies it through the private constructor, which wraps the source's
 * current properties in a new owner instead of reusing the owner object. The node has no URL form,
 * so getURLString returns null.
 */
package com.renvorio.pacs.impaxee.glue.datanode;

import com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.properties.DefaultPropertiesOwner;

import java.util.Properties;

public class ImpaxEEDataInfoNodeIdentifier extends AbstractDataProviderIdentifier
{

	public ImpaxEEDataInfoNodeIdentifier(String type, String name, Properties defProperties)
	{
		super(type, name, new DefaultPropertiesOwner(defProperties, null, null));
	}

	private ImpaxEEDataInfoNodeIdentifier(ImpaxEEDataInfoNodeIdentifier deriveFrom)
	{
		super(deriveFrom, new DefaultPropertiesOwner(deriveFrom.getPropertiesOwner().properties(), null, null));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier#derive()
	 */
	@Override
	public IDataProviderIdentifier derive()
	{
		return new ImpaxEEDataInfoNodeIdentifier(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier#getURLString()
	 */
	@Override
	public String getURLString()
	{
		return null;
	}
}
