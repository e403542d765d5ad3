/*
 * Stand-in for the list area, which is not in this tree (no list window): started with the viewer,
 * it asks for the user's searchable data nodes, searches them for the patient ID given as the start
 * argument patientID=<id> and hands the studies found to the cycle list with its relevant-prior rules
 * (listtext.load_priors), as the list area does: each study then comes with the patient's relevant
 * other studies as its priors.
 */
package com.renvorio.pacs.listtext.lta.listarea;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryTypes;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilter;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;
import com.renvorio.pacs.listtext.lta.search.SearchThread;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.launcher.ILauncher;

import java.awt.Window;
import java.util.List;

import org.dcm4che3.data.Tag;
import org.eclipse.equinox.app.IApplication;

public class ListAreaLauncher implements ILauncher {
	private static final ALogger log = ALogger.getLogger(ListAreaLauncher.class);

	public String getId() {
		return "LISTAREA";
	}

	public String getDescription() {
		return "List area";
	}

	public LauncherType getType() {
		return LauncherType.Normal;
	}

	public Integer launch() {
		try {
			List<IDataInfoNode> nodes = Base.getDataNodesUserSearchable();
			String patientID = System.getProperty("patientID");
			if (patientID == null) {
				return IApplication.EXIT_OK;
			}
			SimpleFilter filter = new SimpleFilter("Patient " + patientID);
			filter.addEntry(new SimpleFilterEntry(Level.Patient, DicomSearchCriterionFactory.getInstance()
					.createSearchCriterion(Tag.PatientID), FilterEntryTypes.instanceEquals, new String[] { patientID }));
			SearchHandler search = new SearchHandler();
			for (IDataInfoNode node : nodes) {
				search.addDataInfoSource(node);
			}
			List<IStudyInfo> studies = DataInfoUtilities.getLevel(((SearchThread) search.search(filter, null, false)).getResult(),
					IStudyInfo.class);
			if (studies.isEmpty()) {
				log.warn("No study of patient " + patientID + " found on " + nodes);
				return IApplication.EXIT_OK;
			}
			ICycleListProvider provider = CycleListProviderFactory.getInstance().getCycleListProvider();
			List<Window> windows = provider.getAllWindows();
			while (windows == null || windows.isEmpty() || !windows.get(0).isVisible()) {
				Thread.sleep(300);
				windows = provider.getAllWindows();
			}
			log.info("Loading " + studies.size() + " studies of patient " + patientID);
			provider.addToCycleListAndDisplay(studies, true);
		} catch (Exception e) {
			log.error("List area stand-in failed", e);
		}
		return IApplication.EXIT_OK;
	}
}
