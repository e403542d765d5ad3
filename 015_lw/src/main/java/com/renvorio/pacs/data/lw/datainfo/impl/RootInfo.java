/*
 * Serves as the parentless top node of the tree, whose key is always ROOT while a separate,
 * changeable name is shown in toString. Each constructor ends in the String one, which stamps the
 * creation time as a dataset property, and copies carry that timestamp across.
 */
package com.renvorio.pacs.data.lw.datainfo.impl;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.impl.AbstractDataInfo;
import com.renvorio.pacs.data.shared.lw.impl.IntermediateDataInfo;

import java.util.Date;

/**
 * The tree root level of the data info model. It is the common parent of all hosted data info objects. Its creation
 * time is stored as the dataset property {@link #CREATION_TIMESTAMP}.
 */
public class RootInfo extends IntermediateDataInfo implements IRootInfo
{
    public final static String CREATION_TIMESTAMP = "CREATION_TIMESTAMP";
    private String name;

	public RootInfo()
	{
		this("ROOT");
	};
    
	public RootInfo(String name)
	{
		super(null, "ROOT");
		dataset.setProperty(CREATION_TIMESTAMP, new Date());
		this.name = name;
		initChildren();
	}

	/**
	 * The parent is ignored and the key becomes the name, so new RootInfo(p, "abc") yields name
	 * abc, key ROOT and no parent.
	 */
	public RootInfo(IDataInfo parent, String key)
	{
		this(key);
	}

    @Override
    protected void copyInternal(AbstractDataInfo copy, boolean childrenOnly)
    {
        super.copyInternal(copy, childrenOnly);
        copy.getAttributes().setProperty(CREATION_TIMESTAMP,  dataset.getProperty(CREATION_TIMESTAMP, null));
    }

    @Override
	public String toString()
	{
		return "Root: " + name + "\n" + super.toString();
	}

    @Override
    public String getName()
    {
    	return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }
	
	/**
	 * The root sits above all DICOM levels, so both level getters return null.
	 */
	public Level getLevel()
	{
		return null;
	}
	
	@Override
	public Availability getAvailability()
	{
		return Availability.ONLINE;
	}

	@Override
	public Level getHierarchyLevel() {
		return null;
	}
}
