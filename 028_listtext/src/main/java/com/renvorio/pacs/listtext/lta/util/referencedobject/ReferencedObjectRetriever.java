/*
 * Resolves the objects that key objects, structured reports and presentation states refer to,
 * starting from one data item. run() asks ReferencedObjectUtilities for the referring objects of
 * the requested types, fetches each one's DICOM attributes one request at a time, then dispatches
 * by SOP class. Key object and report references are matched first against the cached objects; the
 * rest are searched on data nodes grouped by retrieve AE title. Presentation state references are
 * searched on one source. The collected list is guarded by its own monitor, handed to the listener
 * when run finishes, and failures are kept as the last exception instead of escaping run.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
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
import java.util.Map.Entry;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ReferencedObjectRetriever implements Runnable {
	private static final ALogger log = ALogger.getLogger(ReferencedObjectRetriever.class);

	private IDataInfo data;
	private List<ReferringObjectType> types;
	private IReferencedObjectRetrievalListener listener;
	private List<ReferencedObject> result;
	private int totalReferencedObjectCount;
	private CancelManager cancelManager;
	private boolean running;
	private boolean cancelled;
	private Exception exception;
	private List<IObjectInfo> cachedObjects = null;
	/**
	 * When true, key object and report references that name frame numbers produce one
	 * ReferencedObject per frame instead of one for the whole object.
	 */
	private boolean requireFrameNumbers = false;
	/**
	 * Passed to the unresolved-reference check, which decides whether missing key object
	 * references abort the load.
	 */
	private boolean reportMissing = false;

	public ReferencedObjectRetriever(
			IDataInfo data, 
			List<IObjectInfo> cachedObjects,
			List<ReferringObjectType> types,
			String[] dataNodeAETitles,
			IReferencedObjectRetrievalListener listener,
			boolean requireFrameNumbers,
			boolean reportMissing) {
		this.data = data;
		this.cachedObjects = cachedObjects;
		this.types = types;
		this.listener = listener;
		this.reportMissing = reportMissing;
		
		result = new ArrayList<ReferencedObject>();
		totalReferencedObjectCount = 0;
		cancelManager = new CancelManager();
		
		cancelled = false;
		running = false;
		
		this.requireFrameNumbers = requireFrameNumbers;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Has effect only while run is active; the flag makes getReferencedObjects skip retrieval if
	 * it is checked before the DICOM objects are fetched.
	 */
	public void cancel() {
		if (isRunning()) {
			cancelled = true;
			cancelManager.cancelAll();
		}
	}
	/**
	 * Returns a copy taken under the list's lock, so callers never see the list while run is
	 * refilling it.
	 */
	public List<ReferencedObject> getResult() {
		synchronized (result) {
			return new ArrayList<ReferencedObject>(result);
		}
	}
	public int getTotalReferencedObjectCount() {
		synchronized (result) {
			return totalReferencedObjectCount;
		}
	}
	public Exception getLastException() {
		return exception;
	}
	
	/**
	 * Resets state on each call, so one instance can be run again; the listener receives the live
	 * result list rather than a copy.
	 */
	public void run() {
		result.clear();
		totalReferencedObjectCount = 0;
		
		running = true;
		cancelled = false;
		exception = null;
		if (listener != null) {
			listener.retrievalStarted();
		}
		try {
			// Exceptions from finding, retrieving or matching land in the catch below, so the
			// listener is still notified and callers must check getLastException.
			List<IObjectInfo> ros = ReferencedObjectUtilities.findReferringObjects(data, types);
			List<ReferencedObject> l = getReferencedObjects(ros);
			synchronized (result) {
				result.addAll(l);
				totalReferencedObjectCount = result.size();
			}
		} catch (Exception e) {
			exception = e;
		}
		running = false;
		if (listener != null) {
			listener.retrievalFinished(result);
		}
	}

	/**
	 * A null type list accepts every referring object; an empty or null map yields an empty list
	 * without logging.
	 */
	public List<ReferencedObject> findReferencedObjects(
			Map<IObjectInfo, Attributes> dcmMap, 
			List<ReferringObjectType> referringObjectTypeList, 
			List<IObjectInfo> searchObjects, 
			boolean requireFrameNumbers)  throws InvalidSessionLoadAbortion {
		
		if (dcmMap == null || dcmMap.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<ReferencedObject> referencedObjects = new ArrayList<ReferencedObject>();
		
		for (Entry<IObjectInfo, Attributes> entry : dcmMap.entrySet()) {
			Attributes dcm = entry.getValue();
			if (referringObjectTypeList != null) {
				if (!ReferencedObjectUtilities.matches(dcm, referringObjectTypeList)) {
					continue;
				}
			}

			IObjectInfo oi = entry.getKey();
			ReferringObject ro = new ReferringObject(ReferringObjectType.valueOf(oi), oi);
			ro.setAttributes(dcm);
			try {
				// retrieve referenced objects
				String sopClassUID = dcm.getString(Tag.SOPClassUID);
				// Key objects and structured reports share one parser; presentation states use
				// their series/image relationship; any other SOP class contributes nothing.
				if (UIDUtilities.isType(sopClassUID, UIDType.KeyObject) || 
						UIDUtilities.isType(sopClassUID, UIDType.StructuredReport)) {
						referencedObjects.addAll(findKOReferencedObjects(dcm, ro, searchObjects, requireFrameNumbers));
				} else if (UIDUtilities.isType(sopClassUID, UIDType.Presentation)) {
					PresentationStateRelationship psr = PresentationStateRelationship.create(dcm);
					List<ReferencedObject> objList = findPSReferencedObjects(ro, psr);
					referencedObjects.addAll(objList);
				}
			} catch (InvalidSessionLoadAbortion cause) {
				throw cause;
			} catch (Exception cause) {
				log.error("Extracting/Retrieving referenced object descriptors failed! Skip...", cause);
			}
		}
		log.debug(referencedObjects.size() + " referenced objects extracted/retrieved");
		
		return referencedObjects;
	}
	
	private List<ReferencedObject> getReferencedObjects(List<IObjectInfo> referringObjects)  throws InvalidSessionLoadAbortion {
		if (referringObjects == null || referringObjects.isEmpty()) {
			if (cancelled) {
				log.trace("Retrieving referring objects cancelled by the user");
			}
			return Collections.emptyList();
		}
		
		// Stays null when cancelled, which findReferencedObjects treats as an empty map and
		// answers with an empty list.
		Map<IObjectInfo, Attributes> dcmMap = null;
		// retrieve referencing objects
		if (!cancelled && !referringObjects.isEmpty()) {
			log.trace("Retrieving " + referringObjects.size() + " dicom objects ...");
			dcmMap = retrieveObjects(referringObjects);
			log.trace(dcmMap.size() + " dicom objects retrieved");
		}

		return findReferencedObjects(dcmMap, types, cachedObjects, requireFrameNumbers);

	}
	
	/**
	 * Each request is awaited before the next is queued, so retrieval is sequential; the Hashtable
	 * is used because the callback may fire on another thread. An object whose request throws, or
	 * that never reports data, is simply absent from the returned map.
	 */
	private Map<IObjectInfo, Attributes> retrieveObjects(List<IObjectInfo> objectInfos) {
		final Hashtable<IObjectInfo, Attributes> objectMap = new Hashtable<IObjectInfo, Attributes>();
		if (objectInfos != null) {
			for (final IObjectInfo oi : objectInfos) {
				try {
					IDicomDataRequest request = DicomDataRequester.getInstance().createDicomDataRequest(oi, (byte) 0);
					request.setListener(new DicomDataListenerAdapter() {
						@Override
						public void dicomDataAvailable(String dicomObjectID, Attributes attributes, boolean faulty) {
							objectMap.put(oi, attributes);
						}
					});
					DicomDataRequester.getInstance().addRequest(request);
					request.waitUntilFinished();
				} catch (Exception e) {
					log.error("Referring object retrieval failed! Skipping...");
				}
			}
		}
		return objectMap;
	}
	
	/**
	 * References found among searchObjects are resolved locally and removed from the map; only the
	 * remaining ones are searched on data nodes by createObjectList.
	 */
	private List<ReferencedObject> findKOReferencedObjects(Attributes dcm, ReferringObject referringObject, List<IObjectInfo> searchObjects, boolean detailed) throws InvalidSessionLoadAbortion {
		Map<String, ReferencedSOP> searchmap = KeyObjectParser.getAllImageReferences(KeyObjectParser.getKOReferences(dcm));
		Map<String, SRReferencedImage> detailsMap = null;
		
		if (detailed) {
			detailsMap = KeyObjectParser.getDetailedImageReferences(dcm);								
			// An empty details map is turned into null so that every reference then yields one
			// whole-object entry.
			if (detailsMap.isEmpty()) {
				detailsMap = null;
			}
		}
		
		List<ReferencedObject> refObjects = new ArrayList<ReferencedObject>();						
		if (searchObjects != null && !searchObjects.isEmpty()) {
			Map<String, IObjectInfo> objectMap = new HashMap<String, IObjectInfo>();

			// A later object with the same SOP instance UID replaces an earlier one in this
			// lookup.
			for (IObjectInfo oi : searchObjects) {								
				objectMap.put(oi.getSOPInstanceUID(), oi);	
			}

			for (Iterator<Entry<String, ReferencedSOP>> itr = searchmap.entrySet().iterator(); itr.hasNext(); ) {
				Entry<String, ReferencedSOP> object = itr.next();
				ReferencedSOP sop = object.getValue();
				IObjectInfo info = objectMap.get(sop.getSOPInstanceUID());

				if (info != null) {					
					if (detailsMap == null) {
						refObjects.add( new ReferencedObject(referringObject, info, null)); 
					} else {
						SRReferencedImage refImage = detailsMap.get(sop.getSOPInstanceUID());
						// For example, frame numbers [1, 3] produce two entries with frames 1 and
						// 3; a reference without frame numbers gets a single entry with a null
						// frame.
						if (refImage != null && refImage.getReferencedFrameNumbers() != null) {
							for (int frameNumber : refImage.getReferencedFrameNumbers()) {
								refObjects.add( new ReferencedObject(referringObject, info, Integer.valueOf(frameNumber)));
							}
						} else {
							refObjects.add( new ReferencedObject(referringObject, info, null)); 
						}
					}
					// Removing through the iterator keeps the map consistent during iteration and
					// leaves only unresolved references for the node search.
					itr.remove();
				}
			}
		}

		createObjectList(referringObject, searchmap, detailsMap, refObjects);			

		return refObjects;
	}
	
	/**
	 * The configuration value must equal a TypeOfKOSearch constant name exactly, otherwise valueOf
	 * throws. Source gives an empty, modifiable list to which the caller adds the referring
	 * object's own source; Configured merges user-searchable and service nodes, listing a node
	 * found in both only once.
	 */
	public static List<IDataInfoSource> getDataNodesForKOReferences() {
		String propertyValue = ConfigurationProviderFactory.getConfig().getString("listtext.searchForKOReferences"); 

		TypeOfKOSearch proceedValue = TypeOfKOSearch.valueOf(propertyValue);

		List<IDataInfoSource> dataNodes;
		switch (proceedValue) {
		case Source:
			dataNodes = new ArrayList<IDataInfoSource>(1);
			break;
		case Configured:
			dataNodes = new ArrayList<IDataInfoSource>(CollectionUtils.union(Base.getDataNodesUserSearchable(), Base.getDataNodesForServices()));
			break;
		case All:
			dataNodes = new ArrayList<IDataInfoSource>(Base.getDataInfoNodes());
			break;
		default:
			dataNodes = new ArrayList<IDataInfoSource>(1);
		}

		return dataNodes;
	}

	private void createObjectList(
			ReferringObject referringObject, 
			Map<String, ReferencedSOP> searchmap, 
			Map<String, SRReferencedImage> detailsMap, 
			List<ReferencedObject> refObjects) throws InvalidSessionLoadAbortion {

		if (searchmap.isEmpty()) {
			return;
		}

		// search the remaining referenced objects on the data nodes
		String patientKey = null;

		// No patient key is built for temporarily merged patients or when the patient ID is
		// missing, so the search then runs without a patient restriction.
		if (!referringObject.isTemporaryMergedPatient()) {
			Attributes patient = referringObject.getObject().getPatient()
					.getAttributes();
			String patientID = patient.getString(Tag.PatientID);
			if (patientID == null) {
				log.warn("Disabling support for MPI sessions due to missing patient ID");
			} else {
				patientKey = PatientKeyUtils.generatePatientKey(
						patientID, null, 
						patient.getString(Tag.IssuerOfPatientID));
			}
		}

		List<IObjectInfo> foundObjects = new ArrayList<IObjectInfo>();			
		Map<IDataInfoSource, List<ReferencedSOP>> searchMap = compileKOSourceMap(
				referringObject, searchmap.values());
		for (Entry<IDataInfoSource, List<ReferencedSOP>> entry : searchMap.entrySet()) {
			List<IDataInfoSource> dataNodes;
			// The null key groups references without a usable retrieve AE title; these are
			// searched on the configured node list with the referring object's source always tried
			// first.
			if (entry.getKey() == null) {
				dataNodes = getDataNodesForKOReferences();
				IDataInfoSource selectedNode = referringObject.getObject().getSource();
				// move the referring object's source to the front of the list
				for (IDataInfoSource dataNode: dataNodes) {
					if (dataNode.toString().equals(selectedNode.toString())) {
						dataNodes.remove(dataNode);
						break;
					}
				}
				dataNodes.add(0, referringObject.getObject().getSource());
			} else {
				dataNodes = Collections.singletonList(entry.getKey());
			}
			// When the first node is of type DICOMCACHE, the list becomes that node followed by
			// every known data node, regardless of the configured search type.
			if (dataNodes.size() >= 1 && dataNodes.get(0)
					.getIdentifier().getType()
					.equals("DICOMCACHE")) {

				log.info("For set-aside use all datanodes");

				IDataInfoSource cacheIdentifier = dataNodes.get(0);
				dataNodes = new ArrayList<IDataInfoSource>();
				dataNodes.add(cacheIdentifier);
				dataNodes.addAll(Base.getDataInfoNodes());
			}

			// The session flag is derived from the referring object's type; a null result is
			// tolerated and adds nothing.
			List<IObjectInfo> foundList = DataFinderUtilities.findObjectsIncremental(dataNodes, entry.getValue(), referringObject.getType() == ReferringObjectType.SESSION, patientKey);
			if (foundList != null) {
				foundObjects.addAll(foundList);
			}
		}

		if (!foundObjects.isEmpty()) {
			// Frame expansion follows the same rules as for cached matches in
			// findKOReferencedObjects.
			for (IObjectInfo info : foundObjects) {
				if (detailsMap == null) {
					refObjects.add(new ReferencedObject(referringObject, info, null));
				} else {
					SRReferencedImage refImage = detailsMap.get(info.getSOPInstanceUID());
					if (refImage != null && refImage.getReferencedFrameNumbers() != null) {
						for (int frameNumber : refImage.getReferencedFrameNumbers()) {
							refObjects.add(new ReferencedObject(referringObject, info, Integer.valueOf(frameNumber)));
						}
					} else {
						refObjects.add(new ReferencedObject(referringObject, info, null));
					}
				}
			}
		}

		// finally handle referenced objects that could not be found
		if (foundObjects.size() < searchmap.size()) {
			// Counts every entry built so far, including cached matches and per-frame duplicates,
			// not distinct objects.
			int numKosNoDetails = refObjects.size();
			for (IObjectInfo oi : foundObjects) {
				searchmap.remove(oi.getSOPInstanceUID());
			}

			if (!UnresolvedReferencedObjectsUtil.isUnresolvedReferencedObjectsAcceptable(
					referringObject, numKosNoDetails, 
					searchmap.values(), reportMissing)) {
				// abort session load
				throw new InvalidSessionLoadAbortion();
			}
		}
	}

	/**
	 * All instances are searched on the single source chosen by getPSSource, and each result
	 * becomes one entry without a frame number.
	 */
	private static List<ReferencedObject> findPSReferencedObjects(ReferringObject referringObject, PresentationStateRelationship psr) {
		List<ReferencedObject> referencedObjects = new ArrayList<ReferencedObject>();
		IDataInfoSource source = getPSSource(referringObject.getObject(), psr);
		Collection<String> instances = extractPSReferencedInstanceUIDs(psr);
		List<IObjectInfo> objectList = DataFinderUtilities.findObjects(source, instances);
		for (IObjectInfo oi : objectList) {
			referencedObjects.add(new ReferencedObject(referringObject, oi));
		}

		return referencedObjects;
	}

	private static Collection<String> extractPSReferencedInstanceUIDs(
			PresentationStateRelationship psr) {
		// The set keeps each instance UID once even if several series list it; UIDs of unsupported
		// SOP classes are left out.
		Collection<String> instances = new HashSet<String>();
		List<ReferencedSeries> rss = psr.referencedSeries();
		if (rss != null) {
			for (ReferencedSeries rs : rss) {
				Map<String, ReferencedImage> m = rs.referencedImages();
				if (m != null) {
					for (ReferencedImage ri : m.values()) {
						if (!instances.contains(ri.getSOPInstanceUID())) {
							if (isReferencedObjectSOPClassSupported(ri.getSOPClassUID())) {
								instances.add(ri.getSOPInstanceUID());
							}
						}
					}
				}
			}
		}
		return instances;
	}

	/**
	 * Limits presentation state references to image, lossless, lossy, multiframe, secondary
	 * capture and waveform classes.
	 */
	private static boolean isReferencedObjectSOPClassSupported(String sopClassUID) {
		if (UIDUtilities.isType(sopClassUID, UIDType.Image) ||
				UIDUtilities.isType(sopClassUID, UIDType.Lossless) ||
				UIDUtilities.isType(sopClassUID, UIDType.Lossy) ||
				UIDUtilities.isType(sopClassUID, UIDType.Multiframe) ||
				UIDUtilities.isType(sopClassUID, UIDType.SecondaryCapture) ||
				UIDUtilities.isType(sopClassUID, UIDType.Waveform)) {
			return true;
		}
		return false;
	}

	/**
	 * Groups references by the configured node for the first retrieve AE title of their series.
	 * For example, series AE titles [A] configured, none, and [B] unconfigured give {nodeA:
	 * [first], null: [second, third]}; HashMap allows the null key.
	 */
	private static Map<IDataInfoSource, List<ReferencedSOP>> compileKOSourceMap(ReferringObject refObject, Collection<ReferencedSOP> values) {
		Map<IDataInfoSource, List<ReferencedSOP>> map = new HashMap<IDataInfoSource, List<ReferencedSOP>>(3);

		map.put(null, new ArrayList<ReferencedSOP>());
		List<ReferencedSOP> replist = map.get(null);
		for (ReferencedSOP sop : values) {
			String[] aets = sop.getSeries().getRetrieveAETs();
			if (aets == null || aets.length < 1) {
				replist.add(sop);
			} else {
				IDataInfoNode node = Base.getConfiguredDataInfoNodeByAET(aets[0]);

				if (node != null) {
					List<ReferencedSOP> nodeList = map.get(node);
					if (nodeList == null) {
						nodeList = new ArrayList<ReferencedSOP>();
						map.put(node, nodeList);
					}
					nodeList.add(sop);
				} else {
					replist.add(sop);
				}

			}
		}
		// remove replist for references without a specific datanode
		// if it is empty
		if (replist.isEmpty()) {
			map.remove(null);
		}
		return map;
	}

	/**
	 * The first referenced series whose retrieve AE title maps to a configured node decides the
	 * source; otherwise the referring object's own source is used, also when psr is null.
	 */
	private static IDataInfoSource getPSSource(IObjectInfo source, PresentationStateRelationship psr) {
		if (psr != null) {
			List<ReferencedSeries> l = psr.referencedSeries();
			if (l != null) {
				for (ReferencedSeries rs : l) {
					String aet = rs.getRetrieveAET();
					if (aet != null) {
						IDataInfoNode node = Base.getConfiguredDataInfoNodeByAET(aet);
						if (node != null) {
							return node;
						}
					}
				}
			}
		}
		return source.getSource();
	}
}
