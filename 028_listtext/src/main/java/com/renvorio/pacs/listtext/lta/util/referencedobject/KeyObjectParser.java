/*
 * Static helpers that read key object and structured report datasets and locate the instances they
 * reference. getKOReferences turns the evidence sequence into a study, series and SOP tree, and
 * getAllImageReferences flattens that tree into a map keyed by SOP Instance UID. getFilter builds
 * a search filter for one reference. performWADOSearchForKOReferences downloads each referenced
 * instance from a WADO node, parses it and builds study, series and object infos under the given
 * patient. getDetailedImageReferences separately collects frame-level image references from a
 * report's top-level content.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.dicom.WADOUtils;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.shared.data.SingleObjectDataListener;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomParser;
import com.renvorio.pacs.data.shared.instanceinfo.impl.DicomCacheInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.type.ValueType;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryTypes;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilter;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class KeyObjectParser {
	private static final ALogger log = ALogger.getLogger(KeyObjectParser.class);
	
	/**
	 * Empty levels are pruned: a series without referenced SOPs is not added to its study, and a
	 * study left with no series is not returned. If a study has two series and only one has a
	 * ReferencedSOPSequence, only that series is kept. A dataset without the evidence tag yields
	 * the shared empty list.
	 */
	public static List<SOPInstanceReference> getKOReferences(Attributes object) {
		List<SOPInstanceReference> refs = new ArrayList<SOPInstanceReference>(3);
		if(!object.contains(Tag.CurrentRequestedProcedureEvidenceSequence)) {
			return Collections.emptyList();
		}
		Sequence sequence = object.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
		
		if(sequence != null) {
			for(int i = 0; i < sequence.size(); i++) {
				Attributes studyEl = sequence.get(i);
				SOPInstanceReference studyRef = new SOPInstanceReference(studyEl.getString(Tag.StudyInstanceUID));
				Sequence seriesSeq = studyEl.getSequence(Tag.ReferencedSeriesSequence);
				if(seriesSeq != null) {
					for(int j = 0; j < seriesSeq.size(); j++) {
						Attributes serieEl = seriesSeq.get(j);
						ReferencedSeries seriesRef = new ReferencedSeries(serieEl.getString(Tag.SeriesInstanceUID));
						// Retrieve AE titles and location UID are copied only when they have
						// values. performWADOSearchForKOReferences later uses the AE titles to
						// choose a download node.
						if(serieEl.containsValue(Tag.RetrieveAETitle)) {
							seriesRef.setRetrieveAETs(serieEl.getStrings(Tag.RetrieveAETitle));
						}
						if(serieEl.containsValue(Tag.RetrieveLocationUID)) {
							seriesRef.setRetrieveLocationUID(serieEl.getString(Tag.RetrieveLocationUID));
						}
						Sequence instanceSeq = serieEl.getSequence(Tag.ReferencedSOPSequence);
						if(instanceSeq != null) {
							seriesRef.addReferencedSOPs(ReferencedSOP.createList(serieEl, Tag.ReferencedSOPSequence));
						}
						if(!seriesRef.referencedSOP().isEmpty()) {
							studyRef.addReferencedSeries(seriesRef);
						}
					}
				}
				if(!studyRef.referencedSeries().isEmpty()) {
					refs.add(studyRef);
				}
			}
		}
		return refs;
	}
	
	/**
	 * Only direct items of the content sequence are inspected, not nested ones. An Image item
	 * counts only when its first referenced SOP item has a Referenced Frame Number. Keys are SOP
	 * Instance UIDs, so a later item for the same instance replaces an earlier one.
	 */
	public static Map<String, SRReferencedImage> getDetailedImageReferences(Attributes dataset) {
		Sequence content = dataset.getSequence(Tag.ContentSequence);
    	if(content == null) {
    		return Collections.emptyMap();
    	}
    	Map<String, SRReferencedImage> result = new HashMap<String, SRReferencedImage>(content.size());
    	for(int i = 0; i < content.size(); i++) {
    		Attributes el = content.get(i);
    		ValueType value = ValueType.get(el.getString(Tag.ValueType));
    		if(value == ValueType.Image) {
    			Attributes ref = el.getSequence(Tag.ReferencedSOPSequence).get(0);
    			if(ref.contains(Tag.ReferencedFrameNumber)) {
    				SRReferencedImage refImage = SRReferencedImage.create(ref);
    				result.put(refImage.getSOPInstanceUID(), refImage);
    			}
    		}
    	}
    	// If nothing qualified, the shared empty map is returned instead of the sized HashMap.
    	if(result.isEmpty()) {
    		return Collections.emptyMap();        		
    	}
    	return result;
	}
	
	/**
	 * When the same SOP Instance UID appears under several series or studies, the entry visited
	 * last is kept.
	 */
	public static Map<String, ReferencedSOP> getAllImageReferences(List<SOPInstanceReference> studyReferences) {
		Map<String, ReferencedSOP> refs = new HashMap<String, ReferencedSOP>();
		for(SOPInstanceReference sel: studyReferences) {
			for(ReferencedSeries el: sel.referencedSeries()) {
				for(ReferencedSOP el1: el.referencedSOP()) {
					refs.put(el1.getSOPInstanceUID(), el1);
				}
			}
		}
		return refs;
	}
	
	
	
	/**
	 * Built once when the class loads and reused by every filter that getFilter creates.
	 */
	private static final FilterEntryCriterion instanceCriterion = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPInstanceUID);
    private static final FilterEntryCriterion seriesCriterion = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SeriesInstanceUID);
    private static final FilterEntryCriterion studyCriterion = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
	
	/**
	 * The instance-equality entry is always present. Series and study entries are added only when
	 * the reference has a series, and that series has a study. For example, a reference without a
	 * series yields a filter with the instance entry alone.
	 */
	public static IPersistantFilter getFilter(ReferencedSOP reference) {
        SimpleFilter filter = new SimpleFilter("KO Search");
        filter.addEntry(new SimpleFilterEntry(Level.Object, instanceCriterion, FilterEntryTypes.instanceEquals, new String[] {reference.getSOPInstanceUID()}));
        ReferencedSeries series = reference.getSeries();
        if(series != null) {
            filter.addEntry(new SimpleFilterEntry(Level.Series, seriesCriterion, FilterEntryTypes.instanceEquals, new String[] {series.getSeriesInstanceUID()}));
            SOPInstanceReference study = series.getStudyRef();
            if(study != null) {
                filter.addEntry(new SimpleFilterEntry(Level.Study, studyCriterion, FilterEntryTypes.instanceEquals, new String[] {study.getStudyInstanceUID()}));
            }
        }
        return filter;
    }
	
	public static List<IStudyInfo> performWADOSearchForKOReferences(IPatientInfo patient, Collection<ReferencedSOP> references, IDataInfoNode specificNode) {
        Map<String, IDataInfoNode> nodeMap = new HashMap<String, IDataInfoNode>();
        // Collects nodes that refused a connection, so later references routed to them are skipped
        // instead of tried again.
        Set<IDataInfoNode> unavailableNodes = new HashSet<IDataInfoNode>(3);
        // Only nodes whose type string contains "WADO" are mapped, keyed by source AET. Two nodes
        // with the same AET leave the later one in the map.
        for (IDataInfoNode node : Base.getDataInfoNodes()) {
            if (node.getType().contains("WADO")) {
            	nodeMap.put(node.getSourceAET(), node);
            }
        }
        // Keys are a UID followed by its level's string form, so a study and a series with the
        // same UID text do not collide. Each study and series is created only once per call.
        Map<String, IDataInfo> cache = new HashMap<String, IDataInfo>();
        IDicomDataRequester requester = DicomDataRequester.getInstance();
        IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
        List<IStudyInfo> studies = new ArrayList<IStudyInfo>();
        
        IDataInfoNode node = null;
        
        for(ReferencedSOP ref: references) {
        	String[] aets = ref.getSeries().getRetrieveAETs();
        	if(aets != null) {
        		// The first AE title that maps to a node not marked unavailable wins. If none
        		// does, node keeps the lookup of the last title: a null is logged as "Source not
        		// found", and an unavailable node is skipped with a warning.
        		for(String aet: aets) {
        			node = nodeMap.get(aet);
        			if(node != null && !unavailableNodes.contains(node)) {
        				break;
        			}
        		}
        	} else if(specificNode != null) {
        		node = specificNode;
        	} else {
        		log.warn("Object:" + ref + " is missing retrieve node");
        		continue;
        	}
            DicomCacheInstanceInfo cacheIInfo = new DicomCacheInstanceInfo();
            if(node != null) {
            	if(unavailableNodes.contains(node)) {
            		log.warn("Node '" + node.toString() + "' is unavailable at the moment. Can not retrieve " + ref.getSOPInstanceUID());
            		continue;
            	}
                // The URL comes from the reference's own study, series and SOP UIDs. The keys
                // built further down come from the downloaded dataset instead.
                URL url = WADOUtils.makeFullURL(node, ref.getSeries().getStudyRef().getStudyInstanceUID(), ref.getSeries().getSeriesInstanceUID(), ref.getSOPInstanceUID());
                IDicomDataRequest request = requester.createDicomDataRequest(new XDSILoadable(ref, patient, node), requester.getDefaultPrority());
                SingleObjectDataListener listener = new SingleObjectDataListener(ref.getSOPInstanceUID());
                request.setListener(listener);
                request.setFromCache(false);
                try {
					 // The response stream is parsed under a request that has caching disabled,
					 // and the parsed dataset is then read back from the listener.
					 InputStream stream = url.openConnection().getInputStream();
					 IDicomParser reader = requester.createParser(stream, ref.getSOPInstanceUID(), request, request);
					 reader.parse();
					 stream.close();
					 Attributes dataset = listener.getDataset();
	                 // A missing UID turns into the text "null" plus the level, so instances that
	                 // lack a UID end up sharing one cache entry.
	                 String studyKey = dataset.getString(Tag.StudyInstanceUID, null) + Level.Study;
	                 String seriesKey = dataset.getString(Tag.SeriesInstanceUID, null) + Level.Series;
	                 IDataInfo study = cache.get(studyKey);
	                 // The first instance of a study copies only STUDIES_MERGED_TAGS, wraps the
	                 // study in XDSStudyInfo, attaches it to the patient and records it for the
	                 // return value. Later instances of that study reuse the cached info.
	                 if(study == null) {
	                     Attributes dcm = new Attributes();
	                     dcm.addSelected(dataset, DicomCFindConst.STUDIES_MERGED_TAGS);
	                     study = factory.createStudyInfo(patient, dcm, dataset.getString(Tag.StudyInstanceUID, null));
	                     study = new XDSStudyInfo((IStudyInfo)study);
	                     study.setSource(node);
	                     patient.addChild(study);
	                     studies.add((IStudyInfo)study);
	                     cache.put(studyKey, study);
	                 }
	                 IDataInfo series = cache.get(seriesKey);
	                 // The same approach applies one level down: the series is built from
	                 // SERIES_MERGED_TAGS under the cached study and created only once.
	                 if(series == null) {
	                     Attributes dcm = new Attributes();
	                     dcm.addSelected(dataset, DicomCFindConst.SERIES_MERGED_TAGS);
	                     series = factory.createSeriesInfo((IStudyInfo)study, dcm, dataset.getString(Tag.SeriesInstanceUID, null));
	                     series.setSource(node);
	                     study.addChild(series);
	                     cache.put(seriesKey, series);
	                 }
	                 // Each instance gets its own object info built from the whole dataset,
	                 // sourced from the chosen node.
	                 IObjectInfo object = factory.createObjectInfo((ISeriesInfo)series, dataset, dataset.getString(Tag.SOPInstanceUID, null));
	                 object.setSource(node);
	                 object.setInstanceInfo(cacheIInfo);
	                 series.addChild(object);
				} catch (ConnectException e) {
					unavailableNodes.add(node);
				} catch (IOException e) {
					log.error("Retrieve problem", e);
				}
            } else {
            	log.warn("Source not found for:" + ref.getSOPInstanceUID());
            }
        }
        // Contains only the studies created in this call. References that failed or were skipped
        // add nothing.
        return studies;
    }
}
