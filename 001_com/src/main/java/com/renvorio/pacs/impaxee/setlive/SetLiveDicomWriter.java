/*
 * Writes Set Live values into a DICOM object under a fixed private creator, using fixed VRs: IS
 * for ints, FD for doubles, SH for strings and FL for floats. Booleans are stored as "true" or
 * "false" strings and transforms as 16 doubles. These formats match what SetLiveDicomReader's
 * getters expect under the same creator.
 */
package com.renvorio.pacs.impaxee.setlive;

import java.util.List;

import javax.media.j3d.Transform3D;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;

/**
 * This provides an API for writing typical Set Live data to DICOM objects.
 */
public class SetLiveDicomWriter
{

	private final Attributes dicomObject;

	public SetLiveDicomWriter(Attributes dicomObject)
	{
		this.dicomObject = dicomObject;
	}
	
	public void putInt(int tag, int value)
	{
		dicomObject.setInt("DORDAREX", tag, VR.IS, value);
	}
	
	public void putDouble(int tag, double value)
	{
		dicomObject.setDouble("DORDAREX", tag, VR.FD, value);
	}

	public void putString(int tag, String value)
	{
		dicomObject.setString("DORDAREX", tag, VR.SH, value);
	}

	public void putFloats(int tag, float[] values)
	{
		dicomObject.setFloat("DORDAREX", tag, VR.FL, values);
	}

	public void putDoubles(int tag, double[] values)
	{
	  dicomObject.setDouble("DORDAREX", tag, VR.FD, values);
	}

	public void putBoolean(int tag, boolean value)
	{
		// Stored as text, so that the reader's getBoolean, which parses the string, returns the
		// same value.
		putString(tag, Boolean.toString(value));
	}
		
	public void putTransform(int tag, Transform3D value)
	{
		// Transform3D holds a 4x4 matrix, so 16 doubles capture it completely and can rebuild it
		// through the Transform3D(double[]) constructor.
		final double[] data = new double[16];
		value.get(data);
		putDoubles(tag, data);
	}

	public void putSequence(int tag, List<Attributes> values) 
	{
		// The sequence is sized to the list, and its children are appended in list order.
		Sequence sequence = dicomObject.newSequence("DORDAREX", tag, values.size());
		for (Attributes child : values) {
			sequence.add(child);
		}
	}
}
