/*
 * Holds the two values sent with the N-ACTION that starts a media creation, and toDataset writes
 * them into a new dataset as optional Number of Copies and Request Priority elements.
 */
package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import org.dcm4che3.data.Attributes;

/**
 * <p>
 * Data sent with the N-ACTION that initiates a media creation.
 * <br>
 */
public class DicomMediaCreationInitiation extends AbstractDatasetSource {
	
	/**
	 * Starts at one copy, so toDataset writes a count even if setNumberOfCopies is never called.
	 */
	private int numberOfCopies = 1;
	/**
	 * Stays null until setRequestPriority is called.
	 */
	private RequestPriority requestPriority;
	
	public DicomMediaCreationInitiation() {
		super();
	}

	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}
	
	public void setRequestPriority(RequestPriority requestPriority) {
		this.requestPriority = requestPriority;
	}
	
	@Override
	public Attributes toDataset() {
		Attributes dataset = new Attributes();
		// (2000,0010) Number of Copies
		set(Integer.valueOf(numberOfCopies), dataset, 0x20000010, DatasetAccessor.Type.Optional);
		// (2200,0020) Request Priority
		set(requestPriority, dataset, 0x22000020, DatasetAccessor.Type.Optional);
		return dataset;
	}
	
}
