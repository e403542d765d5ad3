/*
 * Resolves teaching files into their referenced image objects and opens them in the image area.
 * retrieveTeachingFile loads the full teaching-file dataset, queryReferencedObjects finds the
 * referenced instances grouped by the node that supplies them, and retrieveReferences chains the
 * two. openTeachingFileInImageArea passes the resolved studies to the cycle list provider and
 * records them in one static listener. That listener writes an audit entry when those studies are
 * displayed, and getLastOpenedInImageArea reads its study list.
 */
package com.renvorio.pacs.impaxee.tce;

import com.renvorio.pacs.data.dicom.lw.datainfo.AbstractDicomDataInfoNode;
import com.renvorio.pacs.data.export.tce.TeachingFile;
import com.renvorio.pacs.data.export.tce.TeachingFileAuditManager;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty;
import com.renvorio.pacs.data.shared.data.SingleObjectDataListener;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.CycleListProviderListenerAdapter;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.cycling.IDisplayedStudies;
import com.renvorio.pacs.listtext.lta.util.DataFinderUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

@SuppressWarnings("static-method")
public class TeachingFileUtilities2 {

	private static final ALogger log = ALogger
			.getLogger(TeachingFileUtilities2.class);


	/**
	 * Returns an immutable empty list when there are no references. A reference with no retrieve
	 * AET, or with the source node's own AET, is queried on the source node; any other AET must be
	 * configured, otherwise it is logged and skipped. Duplicate UIDs on one node are queried once.
	 * Example: refs A (no AET), B (unconfigured AET), A again give one query for [A] and one
	 * warning. Result order across nodes follows HashMap iteration.
	 */
	public static List<IObjectInfo> queryReferencedObjects(TeachingFile<TeachingFile.ObjectReference> tf) throws Exception{

		List<TeachingFile.ObjectReference> refs = tf.getReferencedObjects();
		if (refs == null || refs.isEmpty()) return Collections.emptyList();
		AbstractDicomDataInfoNode defaultNode = tf.getSourceNode();

		Map<IDataInfoNode, Collection<String>> iuidMap = new HashMap<IDataInfoNode, Collection<String>>();
		for (TeachingFile.ObjectReference ref : refs) {

			String iuid = ref.instanceUID;
			String retrieveAET = ref.retrieveAET;
			IDataInfoNode node = null;
			if (retrieveAET != null && !retrieveAET.equals(defaultNode.getSourceAET())) {
				node = Base.getConfiguredDataInfoNodeByAET(retrieveAET);
			}
			else node = defaultNode;

			if (node != null) {

				Collection<String> iuids = iuidMap.get(node);
				if (iuids == null) iuidMap.put(node, iuids = new ArrayList<String>());
				if (!iuids.contains(iuid)) iuids.add(iuid);
			}
			else {
				log.warn("Couldn't query for referenced object: Retrieve AET ("+retrieveAET+") not configured!");
			}
		}

		List<IObjectInfo> list = new ArrayList<IObjectInfo>();
		for (Map.Entry<IDataInfoNode, Collection<String>> me : iuidMap.entrySet()) {
			List<IObjectInfo> objects = DataFinderUtilities.findObjects((IDataInfoSource) me.getKey(), me.getValue());
			list.addAll(objects);
		}
		return list;
	}

	/**
	 * When RETRIEVED is not TRUE, finds the ATFI instance on the source node, fetches its dataset
	 * bypassing the cache and blocks until the fetch finishes. It then returns a new TeachingFile
	 * flagged RETRIEVED. The argument is not modified, so callers must use the return value, and
	 * the query must find at least one object for get(0).
	 */
	public static TeachingFile<TeachingFile.ObjectReference> retrieveTeachingFile(TeachingFile<TeachingFile.ObjectReference> tf)
			throws Exception {

		Boolean retrieved = (Boolean)tf.getClientProperty(TeachingFile.ClientProperty.RETRIEVED);

		if (retrieved == null || Boolean.FALSE.equals(retrieved)) {

			//query ATFI
			List<IObjectInfo> objects = DataFinderUtilities.findObjects(tf.getSourceNode(), Collections.singletonList(tf.getClientProperty(TeachingFile.ClientProperty.ATFI_IUID).toString()));
			SingleObjectDataListener listener = new SingleObjectDataListener(objects.get(0).getSOPInstanceUID());
			IDicomDataRequest req = DicomDataRequester.getInstance().createDicomDataRequest(objects.get(0), (byte) 0);
			req.setListener(listener);
			req.setFromCache(false);
			DicomDataRequester.getInstance().addRequest(req);
			req.waitUntilFinished();
			tf = TeachingFile.fromDataset(listener.getDataset(), tf.getSourceNode());
			tf.putClientProperty(TeachingFile.ClientProperty.RETRIEVED, Boolean.TRUE);
		}
		return tf;
	}

	/**
	 * Retrieval comes first because the references are read from the full dataset.
	 */
	public static TeachingFile<IObjectInfo> retrieveReferences(TeachingFile<TeachingFile.ObjectReference> tf) throws Exception {

		tf = retrieveTeachingFile(tf);
		List<IObjectInfo> refs = queryReferencedObjects(tf);
		return TeachingFile.createResolvedTeachingFile(tf, refs);
	}

	/**
	 * Created and registered with the provider on the first open that has references, then shared
	 * by all later opens.
	 */
	private static CycleListProviderListener cyclelistListener;

	/**
	 * Throws UnsupportedOperationException without a cycle list provider and only logs when
	 * nothing is referenced. A given comparingStudy that is not among the references' studies goes
	 * first unless already displayed (matched by key), and its patient is merged with those
	 * studies. Otherwise the references are added to the cycle list. Example: references in S1, S2
	 * with undisplayed comparison study C give [C, S1, S2].
	 */
	public static void openTeachingFileInImageArea(IStudyInfo comparingStudy, TeachingFile<TeachingFile.ObjectReference> tf)
			throws Exception{

		ICycleListProvider prov = CycleListProviderFactory.getInstance().getCycleListProvider();
		if (prov == null) throw new UnsupportedOperationException(); // unsupported feature

		TeachingFile<IObjectInfo> tfResolved = retrieveReferences(tf);
		List<IObjectInfo> refs = tfResolved.getReferencedObjects();
		if (refs == null || refs.isEmpty()) {
			log.warn("Opening teaching-file discarded: No referenced objects found!");
		}
		else {

			if (cyclelistListener == null) {

				cyclelistListener = new CycleListProviderListener();
				prov.addCycleListProviderListener(cyclelistListener);
			}

			List<IStudyInfo> studies = DataInfoUtilities.getLevel(refs, IStudyInfo.class);
			if (comparingStudy != null && DataInfoUtilities.findEqual(studies, comparingStudy) == null) {

				IStudyInfo[] displayedStudies = prov.getDisplayedStudies();
				boolean containsStudy = false;
				if (displayedStudies != null) {					
					for (IStudyInfo study : displayedStudies) {
						
						if (study.getKey().equals(comparingStudy.getKey())) {
							containsStudy = true;
							break;
						}
					}
				}
												
				if (!containsStudy) {
					studies.add(0, comparingStudy);
				}

				// The listener is told before the display call, so a displayedStudiesChanged event
				// raised by that call already sees the file and its studies.
				cyclelistListener.tfOpened(tfResolved, studies);
				prov.mergePatientsAndDisplay(comparingStudy.getPatient(), studies);
			}
			else {

				cyclelistListener.tfOpened(tfResolved, studies);
				prov.addToCycleListAndDisplay(refs, false);
			}
		}
	}

	/**
	 * Returns the listener's own list, not a copy. It empties once those studies are displayed or
	 * a patient is removed.
	 */
	public static List<IStudyInfo> getLastOpenedInImageArea() {

		if (cyclelistListener != null) return cyclelistListener.getLastAdded();
		else return Collections.emptyList();
	}

	/**
	 * Keeps the input order and returns an immutable empty list for null or empty input.
	 */
	public static List<TeachingFileProperty<?>> extractProperties(Collection<TeachingFileConfigProperty> props) {

		if (props == null || props.isEmpty()) return Collections.emptyList();

		List<TeachingFileProperty<?>> list = new ArrayList<TeachingFileProperty<?>>(props.size());

		for (TeachingFileConfigProperty p : props) {

			list.add(p.getProperty());
		}
		return list;
	}

	public static TeachingFile<TeachingFile.ObjectReference> createAndInit(Attributes attrs) {
		return TeachingFile.fromDataset(attrs, (AbstractDicomDataInfoNode)null);
	}

	/**
	 * Remembers the last opened teaching file and its studies until they are displayed or a
	 * patient is removed.
	 */
	private static class CycleListProviderListener extends CycleListProviderListenerAdapter {

		private TeachingFile<IObjectInfo> tf = null;
		private List<IStudyInfo> lastAdded = new ArrayList<IStudyInfo>(2);

		public CycleListProviderListener() {}

		public void tfOpened(TeachingFile<IObjectInfo> tf, List<IStudyInfo> lastAdded) {

			this.tf = tf;
			this.lastAdded.clear();

			if (lastAdded != null && !lastAdded.isEmpty()) this.lastAdded.addAll(lastAdded);
		}

		@Override
		public void displayedStudiesChanged(IDisplayedStudies studiesList, String contextID, boolean baseStudyLoadedFromRIS) {

			Collection<IStudyInfo> studies = studiesList.getAllStudies();
			// Clearing lastAdded after logging limits each tfOpened to at most one images-viewed
			// audit entry.
			if (tf != null && !lastAdded.isEmpty() && studies != null) {

				for (IStudyInfo study : studies) {

					IStudyInfo s = DataInfoUtilities.findEqual(lastAdded, study);
					if (s != null) {
						TeachingFileAuditManager.getInstance().logTFImagesViewed(tf);
						lastAdded.clear();
						break;
					}
				}
			}
		}

		@Override
		public void patientRemoved(IPatientInfo patient, IStudyInfo[] studies, boolean receivedFromOutside) {

			tf = null;
			lastAdded.clear();
		}

		public List<IStudyInfo> getLastAdded() {
			return lastAdded;
		}
	}
}
