/*
 * Connects the fetcher's retrieval interface to the viewer's load commands. retrieveObjects
 * resolves a set of instance UIDs against data nodes and loads whatever it finds.
 * loadCompleteStudy reloads a study that is already held as ImpaxEEStudyData. Both paths end by
 * adding a LoadCommand to the image area. The private constructor leaves INSTANCE as the only
 * object.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.data.fetcher.IRetriever;
import com.renvorio.pacs.impaxee.glue.cycling.LoadCommand;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.lta.util.DataFinderUtilities;
import com.renvorio.pacs.listtext.lta.util.referencedobject.DefaultReferencedObjectRetriever;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataRetrieveManager implements IRetriever {
	
	public static final DataRetrieveManager INSTANCE = new DataRetrieveManager();
	
	private DataRetrieveManager() {
	}

	@Override
	public void retrieveObjects(String prefSourceName, Collection<String> iuids, String patientKey) throws Exception {
		
		// setup reference
		List<ReferencedSOP> refs = new ArrayList<ReferencedSOP>(iuids.size());
		// Each UID becomes a reference whose first constructor argument is null, so only the
		// instance UID is supplied for the lookup.
		for (String el : iuids) {
			refs.add(new ReferencedSOP(null, el));
		}
		
		List<IObjectInfo> result = DataFinderUtilities.findObjectsIncremental(
				DefaultReferencedObjectRetriever.getDataNodesForKOReferences(prefSourceName),
				refs, false, patientKey);
		// A null or empty result loads nothing and throws nothing, so UIDs that cannot be found
		// are dropped without notice.
		if (result != null && !result.isEmpty()) {
			LoadCommand.createNonInteractiveLoadCommand(result).addToImageArea();
		}
	}

	@Override
	public boolean loadCompleteStudy(IStudyData study) {
		// Any other IStudyData implementation is left untouched and reported with false.
		if (study instanceof ImpaxEEStudyData) {
			ImpaxEEStudyData sd = (ImpaxEEStudyData) study;
			
			// Children of each series query object, and then of the study info, are reset before
			// the load command is built from that study info.
			for (ISeriesData serie : study.getSeries()) {
				serie.getQueryObject().resetChildren();
			}
			IStudyInfo info = sd.getDataInfo();
			info.resetChildren();
			
			LoadCommand.createLoadCommandForCompleteStudy(info).addToImageArea();

			// Loaded flags are reset only after the command has been added to the image area.
			for (ISeriesData serie : study.getSeries()) {
				serie.resetLoadedFlag();
			}
			
			return true;
		} else {
			return false;
		}
	}
	
}
