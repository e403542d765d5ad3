package com.renvorio.pacs.impaxee.setlive;

import javax.media.j3d.Transform3D;

import org.dcm4che3.data.Attributes;

/**
 * This provides an API for reading typical Set Live data from DICOM tags.
 */
public class SetLiveDicomReader
{

  private final Attributes dicomObject;

	public SetLiveDicomReader(Attributes dicomObject)
	{
		this.dicomObject = dicomObject;
	}
	
	/**
	 * All access uses the "DORDAREX" private creator, so tags must match those written by
	 * SetLiveDicomWriter.
	 */
	public boolean contains(int tag)
	{
		return dicomObject.contains("DORDAREX", tag);
	}

	/**
	 * A missing tag reads as 0, the same as a stored 0; use contains to tell the two apart.
	 */
	public int getInt(int tag)
	{
		return dicomObject.getInt("DORDAREX", tag, 0);
	}
	
	public double getDouble(int tag)
	{
		return dicomObject.getDouble("DORDAREX", tag, 0.);
	}
	
	public String getString(int tag)
	{
		return dicomObject.getString("DORDAREX", tag, (String)null);
	}
	
	public float[] getFloats(int tag)
	{
		return dicomObject.getFloats("DORDAREX", tag);
	}

	public double[] getDoubles(int tag)
	{
		return dicomObject.getDoubles("DORDAREX", tag);
	}
	
	/**
	 * Missing, or any text other than "true" (ignoring case), reads as false.
	 */
	public boolean getBoolean(int tag)
	{
		return Boolean.parseBoolean(getString(tag));
	}
	
	/**
	 * Expects the 16 row-major values written by putTransform.
	 */
	public Transform3D getTransform(int tag)
	{
		return new Transform3D(getDoubles(tag));
	}

	public Attributes getNestedDicomObject(int tag) 
	{
		return dicomObject.getNestedDataset("DORDAREX", tag);
	}
}
