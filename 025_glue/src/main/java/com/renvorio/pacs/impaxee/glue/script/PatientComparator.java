/*
 * Singleton comparator that orders patient data by their DICOM attributes. compare only fetches
 * each patient's DICOM object and passes both to the shared patient attributes comparator from
 * PatientComparatorFactory.
 */
package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.pacs.data.shared.util.PatientComparatorFactory;
import com.dordarex.base.data.IPatientData;

import java.util.Comparator;

import org.dcm4che3.data.Attributes;

class PatientComparator implements Comparator<IPatientData>{
	
	private static final PatientComparator INSTANCE = new PatientComparator();
	
	/**
	 * Fetched once when the class loads and reused by every compare call.
	 */
	private static final Comparator<Attributes> DELEGATE = PatientComparatorFactory.getPatientAttributesComparator();
	
	private PatientComparator() { 
		
	}
	
	static PatientComparator getInstance() {
		return INSTANCE;
	}
	
	@Override
	public int compare(final IPatientData pat1, final IPatientData pat2) {
		
		final Attributes obj1 = pat1.getDicomObject();
		final Attributes obj2 = pat2.getDicomObject();
		
		return DELEGATE.compare(obj1, obj2);
	}

}
