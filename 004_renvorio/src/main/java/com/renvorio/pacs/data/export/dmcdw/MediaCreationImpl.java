package com.renvorio.pacs.data.export.dmcdw;

import com.renvorio.pacs.data.export.dmcdw.core.DicomMediaCreationClient;
import com.renvorio.pacs.data.export.dmcdw.core.DicomMediaCreationInitiation;
import com.renvorio.pacs.data.export.dmcdw.core.DicomMediaCreationRequest;
import com.renvorio.pacs.data.export.dmcdw.core.RequestPriority;

import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one media creation request from properties and images, then sends it to the DMCS. The
 * call order is prepareProcessing, then process for each image, then finishProcessing.
 */
public class MediaCreationImpl {

	private static final Logger log = LoggerFactory.getLogger(MediaCreationImpl.class);
	
	/**
	 * Property key for {@link DicomMediaCreationRequest} instance.
	 */
	public static final String DICOM_MEDIA_CREATION_REQUEST = "DICOM_MEDIA_CREATION_REQUEST";
	
	/**
	 * Property key for the number of copies (integer).
	 */
	public static final String NUMBER_OF_COPIES = "DICOM_MEDIA_CREATION_NUMBER_OF_COPIES";
	
	/**
	 * Property key for the media creation priority (integer): 0 low, 2 high, anything else medium.
	 */
	public static final String PRIORITY = "DICOM_MEDIA_CREATION_PRIORITY";
	
	private DicomMediaCreationRequest request = null;
	private DicomMediaCreationClient client = null;
	private int copiesCount = 1;
	private int requestPriority = 1;
	/**
	 * Drops the current request and client and restores the default copies and priority.
	 */
	public void cleanUp() {
		request = null;
		client = null;
		copiesCount = 1;
		requestPriority = 1;
	}
	
	/**
	 * <p>
	 * Creates a new media creation instance on the DMCS and initiates its creation.
	 * <br>
	 */
	public DMCSCreationImpl finishProcessing() {
		// client and request are set only by prepareProcessing. If that was skipped or cleanUp
		// ran, this line throws NullPointerException.
		String instance = client.createMediaCreationInstance(request);
		if (instance == null) {
			log.error("Creation failed");
			throw new IllegalArgumentException("Connection to DMCS failed");
		}
		
		DicomMediaCreationInitiation in = new DicomMediaCreationInitiation();
		in.setNumberOfCopies(copiesCount);
		in.setRequestPriority(getPriorityName(requestPriority));
		final boolean initiateCreation = client.initiateCreation(instance, in);
		if (!initiateCreation) {
			log.error("Creation failed: {}", initiateCreation);
			throw new IllegalArgumentException("SendToDMCS failed");
		}
		
		return new DMCSCreationImpl(instance, client, copiesCount);
	}
	
	/**
	 * Maps 0 to Low and 2 to High. Every other value, including the default 1, maps to Medium.
	 */
	private static RequestPriority getPriorityName(int intValue) {
		if (intValue == 0)
			return RequestPriority.Low;
		if (intValue == 2)
			return RequestPriority.High;
		return RequestPriority.Medium;
	}
	
	
	/**
	 * The client is created before the request check, so it is replaced even when this method
	 * throws. Both optional values must be Integer instances, or the cast fails.
	 */
	public void prepareProcessing(IDicomMediaCreationNServiceSCU nserv, Properties properties) {
		client = new DicomMediaCreationClient(nserv);
		if (!properties.containsKey(DICOM_MEDIA_CREATION_REQUEST)) {
			throw new IllegalArgumentException("No request specified");
		}
		request = (DicomMediaCreationRequest) properties.get(DICOM_MEDIA_CREATION_REQUEST);
		if (properties.containsKey(NUMBER_OF_COPIES)) {
			copiesCount = (Integer) properties.get(NUMBER_OF_COPIES);
		}
		if (properties.containsKey(PRIORITY)) {
			requestPriority = (Integer) properties.get(PRIORITY);
		}
	}
	
	/**
	 * <p>
	 * Adds the given image attributes to the request, without an application profile.
	 * <br>
	 * 
	 * @param s
	 *            the image attributes
	 * @return the object
	 * @throws IllegalArgumentException
	 *             if the input is not {@link Attributes}
	 */
	public Object process(Object s) {
		// Every Attributes object is added, even if it repeats an earlier one. Any other type,
		// including null, is rejected.
		if (s instanceof Attributes) {
			Attributes image = (Attributes) s;
			
			request.addReferencedImage(image, null); 
			return null;
			
		} else {
			throw new IllegalArgumentException("Wrong input type");
		}
		
	}
}
