package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.ArrayList;
import java.util.Collection;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ItemPointer;
import org.dcm4che3.data.Tag;

public class ProcedureCodeExtractor {
	private final String codeDesignator;
	
	public ProcedureCodeExtractor(String codeDesignator) {
		this.codeDesignator = codeDesignator;
	}
	
    /**
     * Returns the first procedure code of the study which has the correct coding
     * scheme designator.
     * 
     * @param study
     * 
     * @return the first procedure code of the study which has the correct
     *         coding scheme designator or <code>null</code> if none is found
     */
    public Code getProcedureCode(IStudyInfo study) {
        ISeriesInfo seriesInfo = DicomUtils.getFirstSeries(study);
        if (seriesInfo == null) {
        	return null;
        }
        
        Code code = null;

        // Only the first item of the first series' request attributes is examined.
        Attributes serie = seriesInfo.getAttributes()
        		.getNestedDataset(new ItemPointer(Tag.RequestAttributesSequence, 0));
        if (serie == null) {
        	return null;
        }

		// With no designator configured nothing ever matches, so the result is always null.
		if (codeDesignator != null) {
			// Order of preference: scheduled protocol, then requested procedure, then performed
			// procedure; each is used only if its designator matches.
			if (serie.contains(Tag.ScheduledProtocolCodeSequence)) {
				code = Code.create(serie, Tag.ScheduledProtocolCodeSequence);
				if (code != null && !codeDesignator.equals(code.getCodingSchemeDesignator())) {
					code = null;
				}
			}
			
			if (code == null && serie.contains(Tag.RequestedProcedureCodeSequence)) {
	            code = Code.create(serie, Tag.RequestedProcedureCodeSequence);
	            if (code != null && !codeDesignator.equals(code.getCodingSchemeDesignator())) {
					code = null;
				}
	        }
			
			if (code == null && serie.contains(Tag.PerformedProcedureCodeSequence)) {
				code = Code.create(serie, Tag.PerformedProcedureCodeSequence);
				if (code != null && !codeDesignator.equals(code.getCodingSchemeDesignator())) {
					code = null;
				}
			}
		}

		return code;
    }

    /**
     * Returns the first procedure code value of {@link #getProcedureCode(IStudyInfo)}
     * 
     * @param study
     * 
     * @return the first procedure code value or <code>null</code> if none is found
     */
    public String getProcedureCodeValue(IStudyInfo study) {
    	Code code = getProcedureCode(study);
    	if (code != null) {
    		return code.getCodeValue();
    	}
    	else {
    		return null;
    	}
    }

    /**
     * Chain of {@link #getProcedureCodeValue(IStudyInfo)}
     * 
     * @param studies
     * 
     * @return the list of procedure code values of the studies that have one
     */
    public Collection<String> getProcedureCodeValues(Collection<IStudyInfo> studies) {
    	// Studies without a matching code are skipped, so the result can be shorter than the
    	// input.
    	Collection<String> values = new ArrayList<>(studies.size());
        for (IStudyInfo study : studies) {
        	Code code = getProcedureCode(study);
        	if (code != null) {
        		values.add(code.getCodeValue());
        	}
        }

        return values;
    }
}
