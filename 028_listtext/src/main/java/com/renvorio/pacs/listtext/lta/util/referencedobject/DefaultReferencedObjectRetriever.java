package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationship;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.lta.util.CancelManager;
import com.renvorio.pacs.listtext.lta.util.DataFinderUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The <code>DefaultReferencedObjectRetriever</code> retrieves the referring
 * objects specified by the constructor and resolves the objects referenced by
 * them. The optional <code>IReferencedObjectRetrievalListener</code> is
 * notified when the retrieval starts and when it has finished.
 */
public class DefaultReferencedObjectRetriever implements Runnable, IReferencedObjectRetriever {

	/** the logger */
	private static final ALogger log = ALogger.getLogger(DefaultReferencedObjectRetriever.class);

	/**
	 * The streaming objects.
	 */
	private final List<IObjectInfo> referringObjects;

	/**
	 * the type of the objects which should be streamed.
	 */
	private final List<ReferringObjectType> types;

	/**
	 * the listener
	 */
	private IReferencedObjectRetrievalListener listener;

	/**
	 * Also used as the lock guarding reads of the result and the total count from other threads.
	 */
	private List<ReferencedObject> result;

	private int totalReferencedObjectCount;

	/**
	 * the cancel manager to cancel if necessary any streaming operation.
	 */
	private CancelManager cancelManager;

	/**
	 * the current state of the execution. True, if this component is executed.
	 */
	private boolean running;

	/**
	 * True, if this component has cancelled by the user.
	 */
	private boolean cancelled;

	/**
	 * the last exception, if any occurs.
	 */
	private Exception exception;

	/**
	 * the list of the cached objects. These objects could have different
	 * sources. The list may be null; referenced objects not found in it are
	 * searched at the data nodes.
	 */
	private final List<IObjectInfo> cachedObjects;

	/**
	 * if true, key object references are resolved per referenced frame number.
	 */
	private final boolean requireFrameNumbers;

	/**
	 * Passed on unchanged to the check that decides whether unresolved references abort the load.
	 */
	private boolean reportMissing = false;

	/**
	 * Constructs an instance with those parameters.
	 * 
	 * @param referringObjects
	 *            the array of the objects which should be streamed.
	 * @param cachedObjects
	 *            the list which could be null. This list represents a list
	 *            of fast loading objects.
	 * @param reportMissing
	 *            passed on when deciding whether unresolved referenced
	 *            objects are acceptable.
	 */
	DefaultReferencedObjectRetriever(List<IObjectInfo> referringObjects, List<IObjectInfo> cachedObjects,
			List<ReferringObjectType> types, IReferencedObjectRetrievalListener listener, boolean requireFrameNumbers,
			boolean reportMissing) {
		this.referringObjects = referringObjects;
		this.cachedObjects = cachedObjects;
		this.types = types;
		this.listener = listener;
		this.reportMissing = reportMissing;
		this.result = new ArrayList<ReferencedObject>();
		this.totalReferencedObjectCount = 0;
		this.cancelManager = new CancelManager();
		this.cancelled = false;
		this.running = false;
		this.requireFrameNumbers = requireFrameNumbers;
	}

	/** {@inheritDoc} */
	public boolean isRunning() {
		return this.running;
	}

	/** {@inheritDoc} */
	public void cancel() {
		// Cancel has no effect unless run is in progress.
		if (this.isRunning()) {
			this.cancelled = true;
			this.cancelManager.cancelAll();
		}
	}

	/** {@inheritDoc} */
	public List<ReferencedObject> getResult() {
		List<ReferencedObject> result;
		synchronized (this.result) {
			// A copy is returned so callers never see the list change while run fills it.
			result = new ArrayList<ReferencedObject>(this.result);
		}
		return result;
	}

	/** {@inheritDoc} */
	public int getTotalReferencedObjectCount() {
		int count;
		synchronized (this.result) {
			count = this.totalReferencedObjectCount;
		}
		return count;
	}

	/** {@inheritDoc} */
	public Exception getLastException() {
		return this.exception;
	}

	public void run() {
		// Each run starts from a clean result, flags and exception, so the retriever can be run
		// again.
		this.result.clear();
		this.running = true;
		this.cancelled = false;
		this.exception = null;

		if (this.listener != null) {
			this.listener.retrievalStarted();
		}

		try {
			List<ReferencedObject> referencedObjects = this.getReferencedObjects();
			synchronized (this.result) {
				this.result.addAll(referencedObjects);
				this.totalReferencedObjectCount = referencedObjects.size();
			}
		} catch (Exception e) {
			this.exception = e;
		}

		this.running = false;
		if (this.listener != null) {
			// The listener receives the live result list, not a copy.
			this.listener.retrievalFinished(this.result);
		}
	}

	/**
	 * Extracts from the <code>dicomDataByObjectMap</code> all necessary
	 * matching objects considering the specified <code>types</code>. If the
	 * <code>dicomDataByObjectMap</code> is null, then an empty list will be
	 * returned.
	 * 
	 * @param dicomDataByObjectMap
	 *            the map to find the objects
	 * @return the list of the found objects.
	 * @throws InvalidSessionLoadAbortion
	 *             if the retrieval of a set-aside PDP session should be
	 *             aborted
	 */
	private List<ReferencedObject> findReferencedObjects(Map<IObjectInfo, Attributes> dicomDataByObjectMap)
			throws InvalidSessionLoadAbortion {

		List<ReferencedObject> allReferencedObjects = new ArrayList<ReferencedObject>();

		// iterate over all known referencing objects
		if (dicomDataByObjectMap != null) {

			// An empty map returns the shared immutable empty list.
			if (dicomDataByObjectMap.isEmpty()) {
				return Collections.emptyList();
			}

			Iterator<Map.Entry<IObjectInfo, Attributes>> iterator = dicomDataByObjectMap.entrySet().iterator();

			Map.Entry<IObjectInfo, Attributes> entry;
			while (iterator.hasNext()) {
				entry = iterator.next();
				Attributes object = entry.getValue();
				// A null type list accepts every retrieved object.
				if (this.types != null && !ReferencedObjectUtilities.matches(object, this.types)) {
					// skip this object
					continue;
				}
				IObjectInfo el = entry.getKey();
				// create a referencing object to connect all found referenced
				// objects to.
				ReferringObject referringObject = new ReferringObject(ReferringObjectType.valueOf(el), el);
				referringObject.setAttributes(object);

				try {
					String classUID = object.getString(Tag.SOPClassUID);
					// Key objects and structured reports share the same reference parser;
					// presentation states use their own path; any other class adds nothing.
					if (UIDUtilities.isType(classUID, UIDType.KeyObject)
							|| UIDUtilities.isType(classUID, UIDType.StructuredReport)) {
						List<ReferencedObject> referencedObjects = findKOReferencedObjects(object, referringObject);
						allReferencedObjects.addAll(referencedObjects);

					} else if (UIDUtilities.isType(classUID, UIDType.Presentation)) {
						PresentationStateRelationship psr = PresentationStateRelationship.create(object);
						List<ReferencedObject> referencedObjects = findPSReferencedObjects(referringObject, psr);
						allReferencedObjects.addAll(referencedObjects);
					}
				} catch (InvalidSessionLoadAbortion invSessionE) {
					throw invSessionE;
				} catch (Exception e) {
					log.error("Extracting/Retrieving referenced object descriptors failed! Skip...", e);
				}
			}

			log.debug(allReferencedObjects.size() + " referenced objects extracted/retrieved");

			return allReferencedObjects;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Retrieves from the data model all necessary objects and parses them. If
	 * no matching objects were found, an empty list will be returned.
	 * 
	 * @return The list of all {@link ReferencedObject}s.
	 * @throws InvalidSessionLoadAbortion
	 *             if the retrieval of a set-aside PDP session should be
	 *             aborted
	 */
	private List<ReferencedObject> getReferencedObjects() throws InvalidSessionLoadAbortion {
		// A null or empty referring list returns at once, whether cancelled or not.
		if (this.referringObjects == null || this.referringObjects.isEmpty()) {
			if (this.cancelled) {
				log.trace("Retrieving referring objects cancelled by the user");
			}
			return Collections.emptyList();
		}
		Map<IObjectInfo, Attributes> dicomDataByObjectMap = null;
		// When cancelled, the map stays null and findReferencedObjects returns an empty list.
		if (!this.cancelled) {
			if (this.referringObjects.isEmpty()) {
				return Collections.emptyList();
			}

			if (this.referringObjects != null) {
				log.trace("Retrieving " + this.referringObjects.size() + " dicom objects ...");
				dicomDataByObjectMap = this.retrieveObjects(this.referringObjects);
				log.trace(dicomDataByObjectMap.size() + " dicom objects retrieved");
			}
		}
		return this.findReferencedObjects(dicomDataByObjectMap);
	}

	private Map<IObjectInfo, Attributes> retrieveObjects(List<IObjectInfo> objects) {
		// A Hashtable is used because the listener may store datasets from the requester's thread.
		final Map<IObjectInfo, Attributes> objectMap = new Hashtable<IObjectInfo, Attributes>();
		if (objects != null) {
			for (final IObjectInfo oi : objects) {
				try {
					// Requests are issued and awaited one at a time, so retrieval time grows with
					// the number of referring objects.
					IDicomDataRequest req = DicomDataRequester.getInstance().createDicomDataRequest(oi, (byte) 0);
					req.setListener(new DicomDataListenerAdapter() {
						public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
							// Objects whose data never arrives are simply absent from the map;
							// failures are logged and skipped.
							objectMap.put(oi, dataset);
						}
					});

					DicomDataRequester.getInstance().addRequest(req);
					req.waitUntilFinished();
				} catch (Exception e) {
					log.error("Referring object retrieval failed! Skipping...");
				}
			}
		}

		return objectMap;
	}

	/**
	 * Resolves the images referenced by a key object or structured report,
	 * first from the cached objects, then from the data nodes.
	 */
	private List<ReferencedObject> findKOReferencedObjects(Attributes dataset, ReferringObject referringObject)
			throws InvalidSessionLoadAbortion {

		Map<String, ReferencedSOP> images = KeyObjectParser.getAllImageReferences(KeyObjectParser
				.getKOReferences(dataset));

		Map<String, SRReferencedImage> detailedImages = null;

		if (this.requireFrameNumbers) {
			// Frame-level references are looked up only when frame numbers are required; an empty
			// result is treated like none.
			detailedImages = KeyObjectParser.getDetailedImageReferences(dataset);

			if (detailedImages.isEmpty()) {
				detailedImages = null;
			}
		}

		List<ReferencedObject> referencedObjects = new ArrayList<ReferencedObject>();
		if (this.cachedObjects != null && !this.cachedObjects.isEmpty()) {

			Map<String, IObjectInfo> objectMap = new HashMap<String, IObjectInfo>();
			IObjectInfo obj;
			for (IObjectInfo el : this.cachedObjects) {
				// Only cached objects referenced by this document are indexed, keyed by SOP
				// instance UID.
				if (images.containsKey(el.getSOPInstanceUID()))
					objectMap.put(el.getSOPInstanceUID(), el);
			}

			Iterator<Map.Entry<String, ReferencedSOP>> itImages = images.entrySet().iterator();
			ReferencedSOP image;

			if (!objectMap.isEmpty()) {
				while (itImages.hasNext()) {
					image = itImages.next().getValue();
					if ((obj = objectMap.get(image.getSOPInstanceUID())) != null) {

						if (detailedImages == null) {
							referencedObjects.add(new ReferencedObject(referringObject, obj, null));
						} else {
							SRReferencedImage srRef = detailedImages.get(image.getSOPInstanceUID());
							if (srRef != null && srRef.getReferencedFrameNumbers() != null) {
								// One referenced object is created per referenced frame, e.g.
								// frames 2 and 5 give two entries for one image.
								for (int i : srRef.getReferencedFrameNumbers()) {
									referencedObjects.add(new ReferencedObject(referringObject, obj, i));
								}
							} else {
								referencedObjects.add(new ReferencedObject(referringObject, obj, null));
							}
						}

						// Images resolved from the cache are removed, so createObjectList only
						// searches the data nodes for the rest.
						itImages.remove();
					}
				}
			}
		}

		createObjectList(referringObject, images, detailedImages, referencedObjects);
		return referencedObjects;
	}

	/**
	 * @param prefSourceName
	 * @return datanodes for KO search
	 */
	public static List<IDataInfoSource> getDataNodesForKOReferences(String prefSourceName) {
		return getDataNodesForKOReferences(Base.getConfiguredDataInfoNodeByName(prefSourceName));
	}

	/**
	 * @param preferredSource
	 * @return datanodes for KO search
	 */
	public static List<IDataInfoSource> getDataNodesForKOReferences(IDataInfoSource preferredSource) {
		List<IDataInfoSource> sources = new ArrayList<IDataInfoSource>();
		// The preferred source comes first; further nodes with the same name are skipped to avoid
		// searching it twice.
		String preferredSourceName = preferredSource == null ? null : preferredSource.getIdentifier().getName();

		if (preferredSource != null) {
			sources.add(preferredSource);
		}

		for (IDataInfoSource node : getAdditionalDataNodesForKOReferences()) {
			if (!Objects.equals(preferredSourceName, node.getIdentifier().getName())) {
				sources.add(node);
			}
		}
		return sources;
	}

	private static Collection<IDataInfoNode> getAdditionalDataNodesForKOReferences() {
		// get additional search sources according to configuration
		TypeOfKOSearch config = TypeOfKOSearch.valueOf(ConfigurationProviderFactory.getConfig().getString(
				"listtext.searchForKOReferences"));
		switch (config) {
		case All:
			return Base.getDataInfoNodes();
		case Configured:
			return CollectionUtils.union(Base.getDataNodesUserSearchable(), Base.getDataNodesForServices());
		default:
			// do not add any sources
			return Collections.emptyList();
		}
	}

	/**
	 * Searches the data nodes for the referenced images that are still
	 * unresolved and adds them to <code>referencedObjects</code>.
	 */
	private void createObjectList(ReferringObject referringObject, Map<String, ReferencedSOP> images,
			Map<String, SRReferencedImage> detailedImages, List<ReferencedObject> referencedObjects)
			throws InvalidSessionLoadAbortion {

		if (!images.isEmpty()) {
			String patientKey = null;
			// Temporary merged patients are searched without a patient key; a missing patient ID
			// also leaves the key null.
			if (!referringObject.isTemporaryMergedPatient()) {
				Attributes dcm = referringObject.getObject().getPatient().getAttributes();
				String patId = dcm.getString(Tag.PatientID);
				if (patId == null) {
					log.warn("Disabling support for MPI sessions due to missing patient ID");
				} else {
					patientKey = PatientKeyUtils.generatePatientKey(patId, null, dcm.getString(Tag.IssuerOfPatientID));
				}
			}

			List<IObjectInfo> foundObjects = new ArrayList<IObjectInfo>();
			Map<IDataInfoSource, List<ReferencedSOP>> sourceMap = compileKOSourceMap(referringObject, images.values());

			for (Map.Entry<IDataInfoSource, List<ReferencedSOP>> entry : sourceMap.entrySet()) {
				List<IDataInfoSource> sources;
				// referenced AE info missing -> fallback to default sources
				if (entry.getKey() == null) {
					sources = getDataNodesForKOReferences(referringObject.getObject().getSource());
				} else {
					// node configured for the referenced retrieve AE
					sources = Collections.singletonList(entry.getKey());
				}
				// A set-aside cache source is followed by all user searchable and service nodes,
				// so any object of the set-aside set can be found.
				if (sources.size() >= 1 && sources.get(0).getIdentifier().getType().equals("DICOMCACHE")) {
					// we have to add other sources to the KO searchable sources for set aside case
					// for set aside sessions we want to find any object that is part of the set aside set
					// so all other searchable datanodes are added after the set aside source
					log.info("For set-aside use all searchable datanodes");
					IDataInfoSource first = sources.get(0);
					sources = new ArrayList<IDataInfoSource>();
					sources.add(first);
					sources.addAll(Base.getDataNodesUserSearchable());
					List<IDataInfoNode> serviceSearchable = Base.getDataNodesForServices();
					if (serviceSearchable != null) {
						for (IDataInfoNode node : serviceSearchable) {
							// Service nodes already in the list are not added twice.
							if (!sources.contains(node)) {
								sources.add(node);
							}
						}
					}
				}

				List<IObjectInfo> objects = DataFinderUtilities.findObjectsIncremental(sources, entry.getValue(),
						referringObject.getType() == ReferringObjectType.SESSION, patientKey);

				if (objects != null) {
					foundObjects.addAll(objects);
				}
			}
			IObjectInfo object;
			for (int i = 0, size = foundObjects.size(); i < size; ++i) {
				object = foundObjects.get(i);

				if (detailedImages == null) {
					referencedObjects.add(new ReferencedObject(referringObject, object, null));
				} else {
					SRReferencedImage image = detailedImages.get(object.getSOPInstanceUID());
					if (image != null && image.getReferencedFrameNumbers() != null) {
						for (int f : image.getReferencedFrameNumbers()) {
							referencedObjects.add(new ReferencedObject(referringObject, object, f));
						}
					} else {
						referencedObjects.add(new ReferencedObject(referringObject, object, null));
					}
				}
			}

			// Missing references are judged only when fewer objects were found than references;
			// found UIDs are removed first so only unresolved references are passed on.
			if (foundObjects.size() < images.size()) {
				// The count covers both cache and data node hits for this referring object.
				int resolvedObjectCount = referencedObjects.size();

				for (IObjectInfo obj : foundObjects) {
					images.remove(obj.getSOPInstanceUID());
				}

				if (!UnresolvedReferencedObjectsUtil.isUnresolvedReferencedObjectsAcceptable(referringObject,
						resolvedObjectCount, images.values(), reportMissing))
					throw new InvalidSessionLoadAbortion();
			}
		}
	}

	/**
	 * Creates a list of Object objects of all images that are referenced by
	 * the specified Presentation State.
	 * 
	 * @param psr
	 *            the pres. state
	 * @return the objects
	 */
	private static List<ReferencedObject> findPSReferencedObjects(ReferringObject referringObject,
			PresentationStateRelationship psr) {
		IDataInfoSource source = getPSSource(referringObject.getObject(), psr);
		Collection<String> instanceUIDs = extractPSReferencedInstanceUIDs(psr);
		// All presentation state references are searched on a single source chosen by getPSSource.
		List<IObjectInfo> objects = DataFinderUtilities.findObjects(source, instanceUIDs);
		List<ReferencedObject> referencedObjects = new ArrayList<ReferencedObject>();
		for (IObjectInfo referencedObject : objects) {
			referencedObjects.add(new ReferencedObject(referringObject, referencedObject));
		}
		return referencedObjects;
	}

	/**
	 * Retrieve referenced instances from Presentation States.
	 * 
	 * @param psr
	 *            the presentation state
	 * @return the all referenced instance uids
	 */
	private static Collection<String> extractPSReferencedInstanceUIDs(PresentationStateRelationship psr) {
		// A set keeps each instance UID once even when several series reference the same image.
		Collection<String> instanceUIDs = new HashSet<String>();
		List<ReferencedSeries> referencedSeries;

		if (psr != null) {
			referencedSeries = psr.referencedSeries();

			if (referencedSeries != null) {
				Map<String, ReferencedImage> referencedImages;

				for (ReferencedSeries refSeries : referencedSeries) {
					referencedImages = refSeries.referencedImages();
					if (referencedImages != null) {
						for (ReferencedImage referencedImage : referencedImages.values()) {
							// add the referenced image to the list of retrieved
							// objects
							// if it was not already added to the list
							if (instanceUIDs.contains(referencedImage.getSOPInstanceUID())) {
								continue;
							}

							String referencedSOPClassUID = referencedImage.getSOPClassUID();
							// References to unsupported SOP classes, such as non-image objects,
							// are silently ignored.
							if (isReferencedObjectSOPClassSupported(referencedSOPClassUID)) {
								instanceUIDs.add(referencedImage.getSOPInstanceUID());
							}
						}
					}
				}
			}
		}

		return instanceUIDs;
	}

	/**
	 * Determines whether the passed SOP class is accepted as a presentation
	 * state reference.
	 * 
	 * @param sopClassUID
	 *            The UID identifying the SOP class
	 * @return true iff the corresponding SOP class is accepted
	 */
	private static boolean isReferencedObjectSOPClassSupported(String sopClassUID) {
		return UIDUtilities.isType(sopClassUID, UIDType.Image) ||

		UIDUtilities.isType(sopClassUID, UIDType.Lossless) || UIDUtilities.isType(sopClassUID, UIDType.Lossy) ||

		UIDUtilities.isType(sopClassUID, UIDType.Multiframe) || UIDUtilities.isType(sopClassUID, UIDType.SecondaryCapture)
				||

				UIDUtilities.isType(sopClassUID, UIDType.Waveform);
	}

	/**
	 * Groups references by the configured node of their first retrieve AE title; references with
	 * no AE title or an unknown one go under the null key.
	 */
	private static Map<IDataInfoSource, List<ReferencedSOP>> compileKOSourceMap(ReferringObject refObject,
			Collection<ReferencedSOP> objects) {
		Map<IDataInfoSource, List<ReferencedSOP>> result = new HashMap<IDataInfoSource, List<ReferencedSOP>>(3);
		result.put(null, new ArrayList<ReferencedSOP>());

		// collects the references without a retrieve AE of a configured node
		List<ReferencedSOP> defaultItems = result.get(null);

		String[] aets;
		for (ReferencedSOP ref : objects) {
			aets = ref.getSeries().getRetrieveAETs();
			if (aets == null || aets.length < 1) {
				defaultItems.add(ref);
				continue;
			}

			IDataInfoNode node = Base.getConfiguredDataInfoNodeByAET(aets[0]);

			if (node != null) {
				List<ReferencedSOP> refs = result.get(node);
				if (refs == null) {
					refs = new ArrayList<ReferencedSOP>();
					result.put(node, refs);
				}
				refs.add(ref);
			} else {
				defaultItems.add(ref);
			}
		}

		// The null key is kept only when it holds references, so the caller searches default
		// sources only when needed.
		if (defaultItems.isEmpty())
			result.remove(null);

		return result;
	}

	/**
	 * Returns the preferred Source for the PS referenced objects.
	 * 
	 * @param referringObject
	 * @param psr
	 * @return preferred Source for PS
	 */
	private static IDataInfoSource getPSSource(IObjectInfo referringObject, PresentationStateRelationship psr) {
		if (psr != null) {
			List<ReferencedSeries> referencedSeries = psr.referencedSeries();
			if (referencedSeries != null) {
				for (ReferencedSeries refSerie : referencedSeries) {
					String retrieveAET = refSerie.getRetrieveAET();
					if (retrieveAET != null) {
						// The first referenced series whose retrieve AE title maps to a configured
						// node wins; otherwise the presentation state's own source is used.
						IDataInfoSource source = Base.getConfiguredDataInfoNodeByAET(retrieveAET);
						if (source != null) {
							return source;
						}
					}
				}
			}
		}
		return referringObject.getSource();
	}
}
