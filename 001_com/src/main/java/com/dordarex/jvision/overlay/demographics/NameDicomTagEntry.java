/*
 * Shows a DICOM person-name tag as readable text: a non-null raw value is parsed as a dcm4che
 * PersonName and turned into a short reversed name by PersonNameUtilities, while null passes
 * through unchanged.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;

import java.awt.Color;
import java.awt.Font;

import org.dcm4che3.data.PersonName;

class NameDicomTagEntry extends DicomTagEntry{ 
	
	NameDicomTagEntry(int tag, String prefix, String postfix,
                      WordgroupType wordgroupType, boolean newLine, Font font, Color color, String formatPattern, String maxlength,
                      LevelOfDetail levelOfDetail, ISubstituteEvaluation substituteEvaluation){
		super(tag,prefix,0 ,postfix,wordgroupType,newLine, font,color,formatPattern,maxlength,levelOfDetail,substituteEvaluation);
	}

	@Override
	protected String formatResult(String result) {
		if(result!=null){
			// convert the DICOM person name to a human readable patient name
			return PersonNameUtilities.personNameToHRReverseShortMultiLanguage(new PersonName(result,true));
		}else{
			return result;
		}
	}
	
}
