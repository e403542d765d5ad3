package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.export.ProcessingWarning;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.dcm4che3.data.Tag;

/**
 * This is the standard {@link IProcessingElement} for loading {@link IObjectInfo}
 * objects. The input object for the process method is an {@link IObjectInfo} instance and
 * the output object is always an {@link ImageObject} instance.
 * 
 * @see IProcessingElement
 * @see IObjectInfo
 * @see ImageObject
 * */
public class DataInfoProcessor implements IProcessingElement {
	private static final ALogger log = ALogger.getLogger(DataInfoProcessor.class);
	private final IDicomDataRequester ddm =	DicomDataRequester.getInstance();
	/**
	 * Study instance UIDs registered with the DICOM cache by this processor; cleanUp unregisters
	 * each one, and the set keeps a study from being registered twice.
	 */
	private Set<String> usedStudies = new HashSet<String>();
	/**
	 * -1 means no priority was configured, so process() uses the requester's default
	 * createDicomDataRequest overload.
	 */
	private byte priority = -1;
	
	/**
	 * This is a configuration property to pass a preregistered study instance UID to the processor
	 * If prepareProcessing is called with a {@link Properties} object containing this property,
	 * then the study instance UID is also added to the {@link Set} of used study instance UIDs and
	 * will be unregistered in cleanUp.
	 * <p>
	 * This attribute is useful, if the export process will not include any object of the preregistered
	 * study. In that case this will assure, that the data cache entry for the study will be removed
	 * when processing is done. In any other case (i.e. an object from the preregistered study is
	 * exported) this can be omitted as the DataInfoProcessor will also unregister this study when
	 * processing is finished!
	 * <p>
	 * If this parameter is not part of the preferences all used studies are unregistered in the
	 * cleanup method.
	 * */
	public static final String PREREGISTERED_STUDY_INSTANCE_UID = "PREREGISTERED_STUDY_INSTANCE_UID";
	
	/**
	 * If this configuration attribute is set to true a {@link ProcessingWarning} will
	 * be thrown instead of a {@link ProcessingException} if the data load fails.
	 * */
	public static final String ONLY_WARN_ON_FAILURE = "DATAINFOPROCESSOR_ONLY_WARN_ON_FAILURE";

	/**
	 * If this configuration attribute is set the priority set there is used for the image loads
	 * else the default priority of the {@link DicomDataRequester} is used.
	 * */
	public static final String RETRIEVE_PRIORITY = "RETRIEVE_PRIORITY";
	
	
	private boolean onlyWarnOnFailure = false;

	@Override
	public void cleanUp() {
		// Unregisters every study that prepareProcessing recorded, including a preregistered UID
		// that no exported object belongs to.
		for (String studyUID : usedStudies) {
			DicomCacheFactory.getInstance().getDicomCache().unregisterStudyUsage(studyUID, null);
		}

	}

	@Override
	public void finishProcessing() {
		// nothing to do here
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) {
		if (properties.containsKey(PREREGISTERED_STUDY_INSTANCE_UID)) {
			// The preregistered UID goes into the set before the objects are scanned, so a
			// matching object study is not registered a second time.
			usedStudies.add(properties.getProperty(PREREGISTERED_STUDY_INSTANCE_UID));
		}
		if(properties.containsKey(ONLY_WARN_ON_FAILURE)) {
			// The value must be stored as a Boolean object; a String such as "true" causes a
			// ClassCastException here.
			onlyWarnOnFailure = (Boolean) properties.get(ONLY_WARN_ON_FAILURE);
		}
		
		if(properties.containsKey(RETRIEVE_PRIORITY)) {
			// The value must be an Integer; byteValue() keeps only the low 8 bits, so 200 becomes
			// -56, and 255 becomes -1, which process() reads as "no priority".
			priority = ((Integer) properties.get(RETRIEVE_PRIORITY)).byteValue();	
		}
		
		UIDMap map = new UIDMap();
		if ( objects != null ) {
			for ( Object el : objects ) {
				if ( el instanceof IObjectInfo ) {
					IObjectInfo objectInfo = (IObjectInfo) el;
					String studyUID = objectInfo.getSeries().getStudyUID();

					// add() returns false for a study already in the set, so each study is
					// registered with the cache only once.
					if (usedStudies.add(studyUID)) {
						DicomCacheFactory.getInstance().getDicomCache()
								.registerStudyUsage(studyUID, objectInfo.getSeries().getStudy());
					}
					
					// Objects that carry a transfer syntax record it with their SOP class; objects
					// without one record only the SOP class.
					String transferUID = objectInfo.getString(Tag.TransferSyntaxUID);
					if ( transferUID != null ) {
						map.addTransferSyntaxUID(objectInfo.getSOPClassUID(), transferUID);
					} else {
						map.addClassUID(objectInfo.getSOPClassUID());
					}
				}
			}
			// The map is published to later elements through the shared properties, but only when
			// an object list was given.
			properties.put("UID_MAP", map);
		}
	}

	@Override
	public Object process(Object element) throws ProcessingException {
		// The constructor's Javadoc names IObjectInfo as the only supported input.
		if ( !(element instanceof IObjectInfo) ) {
			throw new IllegalArgumentException("Wrong input type");
		}

		final IObjectInfo obj = (IObjectInfo) element;
		final ImageObject io = new ImageObject();
		io.setObjectInfo(obj);
		
		// With no configured priority, the request keeps the requester's default priority.
		IDicomDataRequest ddr = priority == -1 ? ddm.createDicomDataRequest(obj) : ddm.createDicomDataRequest(obj, priority);
	
		// The listener must be attached before the request is queued so that a fast completion is
		// not missed.
		ddr.setListener(new ImageObjectDicomDataListener(io));
		ddm.addRequest(ddr);

		// wait until data is loaded
		synchronized (io) {
			// The loop guards against spurious wakeups. An interrupt is swallowed and the wait
			// continues, so this call blocks until the load either finishes or fails.
			while (!io.isFinished() && !io.isFailed()) {
				try {
					io.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		if (io.isFailed()) {
			log.error("Error retrieving object " + obj.getSOPInstanceUID());
			
			// A warning lets the export continue past this object; an exception aborts it.
			if(onlyWarnOnFailure) {
				throw new ProcessingWarning("Error retrieving object " + obj.getSOPInstanceUID(), ProcessingExceptionMessageFactory.getProcessingExceptionMessage("export.errorLoadingData", obj));
			} else {
				throw new ProcessingException("Error retrieving object " + obj.getSOPInstanceUID(), ProcessingExceptionMessageFactory.getProcessingExceptionMessage("export.errorLoadingData", obj));
			}
		}
		return io;
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return null;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		// Each process() call uses its own ImageObject and request, so several calls may wait
		// concurrently.
		return true;
	}
}
