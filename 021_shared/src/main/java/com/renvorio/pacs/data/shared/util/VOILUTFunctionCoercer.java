package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Sets the VOI LUT Function to SIGMOID for GE MG images which have no such information.
 * Otherwise an existing VOI LUT Function is rewritten from its raw bytes.
 */
public final class VOILUTFunctionCoercer implements IDicomObjectCoercer
{

	@Override
	public void coerce(Attributes ds)
	{
		// SIGMOID is added only when the function is absent; an existing value always takes the
		// else branch.
		if ("MG".equals(ds.getString(Tag.Modality)) //$NON-NLS-1$
				&& "GE MEDICAL SYSTEMS".equals(ds.getString(Tag.Manufacturer)) //$NON-NLS-1$
				&& !ds.contains(Tag.VOILUTFunction))
			ds.setString(Tag.VOILUTFunction, VR.CS, "SIGMOID"); //$NON-NLS-1$
		else if (ds.contains(Tag.VOILUTFunction)) {
			// rewrite the value from its raw bytes
			try {
				// Writing the value back from its own bytes replaces the stored element under VR
				// CS.
				ds.setBytes(Tag.VOILUTFunction, VR.CS, ds.getBytes(Tag.VOILUTFunction));
			} catch (IOException e) {
				ALogger.getLogger(VOILUTFunctionCoercer.class).error("Bulk data error", e);
			}
		}
	}
}
