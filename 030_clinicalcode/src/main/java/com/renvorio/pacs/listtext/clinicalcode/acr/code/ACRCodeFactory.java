/*
 * Builds ACR codes, looking up their descriptions in the raw anatomy and pathology tables. An id
 * of exactly two dot-separated parts becomes a composite code. Any other id is looked up in the
 * anatomy table first and then in pathology tables 0 through 9. The three create methods only wrap
 * SimpleACRCode and CompositeACRCode.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr.code;

import com.renvorio.pacs.listtext.clinicalcode.acr.ACRCode;
import com.renvorio.pacs.listtext.clinicalcode.acr.data.ACRCodeRawData;

public class ACRCodeFactory {

	public static ACRCode createAnatomyInstance(String id, String description) {
		return new SimpleACRCode(ACRCode.ACRCodeType.ANATOMY_CODE, id, description);
	}

	public static ACRCode createPathologyInstance(String id, String description) {
		return new SimpleACRCode(ACRCode.ACRCodeType.PATHOLOGY_CODE, id, description);
	}

	public static ACRCode createCompositeInstance(ACRCode anatomyCode, ACRCode pathologyCode) {
		return new CompositeACRCode(anatomyCode, pathologyCode);
	}

	public static ACRCode createInstance(String id) {
		try {
			String[] rawDataAnatomy = ACRCodeRawData.getRawDataAnatomy();
			
			// Splitting on dots must give exactly two parts. "1.2.3" is not composite, and neither
			// is "71.", because the trailing empty part is dropped.
			if (CompositeACRCode.isCompositeId(id)) {
				// composite code id
				String[] simpleIds = CompositeACRCode.getSimpleIds(id);
				
				ACRCode anatomyCode = createAnatomyInstance(simpleIds[0], findDescriptionForId(simpleIds[0], rawDataAnatomy));
				// The pathology table is chosen by the first digit of the anatomy id. For "71.2",
				// anatomy "71" is looked up in the anatomy table and pathology "2" in table 7.
				ACRCode pathologyCode = createPathologyInstance(simpleIds[1], findDescriptionForId(simpleIds[1], ACRCodeRawData.getRawDataPathology(Integer.parseInt(simpleIds[0].substring(0, 1)))));
				
				return createCompositeInstance(anatomyCode, pathologyCode);
			}
			else {
				String description = findDescriptionForId(id, rawDataAnatomy);
				
				if (description != null) {
					// simple anatomy code id
					return createAnatomyInstance(id, description);
				}
				
				int i = 0;
				// At most ten tables are searched, and the search stops at the first match. An id
				// found in none of them still becomes a pathology code, with a null description.
				while (i < 10 && description == null) {
					description = findDescriptionForId(id, ACRCodeRawData.getRawDataPathology(i));
					i++;
				}
				
				return createPathologyInstance(id, description);
			}
		}
		catch (Exception ex) {
		}
		// Reached after any exception above. Examples are an anatomy id that does not start with a
		// digit and a table row without a ';'.
		return null;
	}
	
	/**
	 * Each row is split on ';', with the description in field 0 and the id in field 1. The first
	 * row with a matching id wins. Null means no row matched.
	 */
	private static String findDescriptionForId(String simpleId, String[] data) {
		for (String s : data) {
			String[] parts = s.split(";");

			if (simpleId.equals(parts[1])) {
				return parts[0];
			}
		}
		return null;
	}
}
