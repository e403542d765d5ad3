/*
 * Decides whether a DICOM tag is compared as a number, based on its value representation (VR). For
 * private tags the VR name comes from the local tag dictionary; for standard tags it comes from
 * the dcm4che element dictionary.
 */
package com.dordarex.util.expressions;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Field;

import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.VR;

public abstract class ConditionUtil
{
	private static final ALogger log = ALogger.getLogger(ConditionUtil.class);

	/**
	 * Numeric here means the binary integer and float VRs plus the decimal and integer string VRs
	 * DS and IS; a null VR gives false.
	 */
	public static boolean requiresNumberValue(VR vr)
	{
		return 
			vr == VR.US || 
			vr == VR.DS || 
			vr == VR.FL || 
			vr == VR.FD || 
			vr == VR.IS || 
			vr == VR.SL || 
			vr == VR.SS || 
			vr == VR.UL;
	}
	
	public static boolean requiresNumberValue(Integer tagNumber)
    {
		TagDictionary dict = TagDictionary.getInstance();
        VR vr = null;
        if (dict.isPrivatTag(tagNumber))
		{
			PrivateTag pt = dict.getPrivateTag(tagNumber);
			try
            {
				// resolve the VR constant by its name
				Field field = VR.class.getField(pt.getVr());
				// The static VR constant is read with a null receiver. Any exception, such as an
				// unknown name or a missing private tag entry, is logged and leaves vr null, so
				// the result is false.
				Object obj = field.get(null);
				if (obj instanceof VR)
				{
					vr = (VR) obj;
				}
            }
            catch (Exception e)
            {
                log.warn("Cannot find VR object for: " + (pt != null ? pt.getVr() : null));
            }

		}
        else
        {
        	vr = ElementDictionary.vrOf(tagNumber.intValue(), null);
        }
        return requiresNumberValue(vr);
    }

	private ConditionUtil()
	{
		//Empty constructor
	}
}
