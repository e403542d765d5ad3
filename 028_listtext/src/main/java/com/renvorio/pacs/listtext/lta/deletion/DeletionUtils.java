/*
 * Deletes studies, series and instances by storing a key object that marks the instances as
 * rejected for quality reasons. The key object is sent to the data source, and an audit entry is
 * written only when the store succeeds.
 */
package com.renvorio.pacs.listtext.lta.deletion;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.store.StoreUtils;
import com.renvorio.pacs.listtext.lta.util.referencedobject.KeyObjectAttributes;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;

import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class DeletionUtils {
	private DeletionUtils(){}
	
	public static boolean deleteStudy(IStudyInfo study) {
		// As in deleteInstances, an empty instance list counts as a success and writes no audit entry.
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(study, IObjectInfo.class);
		if (objects.isEmpty())
			return true; // nothing to do
		boolean isSuccessful = deleteData(objects);
		if (isSuccessful)
			Audit.getInstance()
				.logStudiesDeleted(DataInfoUtilities.forAuditing(Collections.singletonList(study)));
		return isSuccessful;
	}
	
	public static boolean deleteSeries(ISeriesInfo series) {
		return deleteInstances(DataInfoUtilities.getLevel(series, IObjectInfo.class));
	}
	
	/**
	 * A null or empty list returns true without storing anything. The audit entry lists the
	 * individual instances rather than their study.
	 */
	public static boolean deleteInstances(List<IObjectInfo> objects) {
		if (objects == null || objects.isEmpty())
			return true; // nothing to do
		
		boolean isSuccessful = deleteData(objects);
		
		if (isSuccessful)
			Audit.getInstance().logInstancesDeleted(DataInfoUtilities.forAuditing(objects));
		
		return isSuccessful;
	}
	
	/**
	 * Deletes a single instance given by its UIDs, storing to the given source. The audit entry
	 * names the whole study, not the single instance.
	 */
	public static boolean deleteInstance(IStudyInfo study, IDataInfoSource source, String seriesUID, String instanceUID, String classUID) {
		boolean isSuccessful = StoreUtils.storeObjects(source,
				compileDeletionKeyObject(study, seriesUID, instanceUID, classUID));
		if (isSuccessful)
			Audit.getInstance().logInstancesDeleted(DataInfoUtilities.forAuditing(Collections.singletonList(study)));
		return isSuccessful;
	}
	
	/**
	 * Needs a non-empty list. Only the first object's source receives the key object, which
	 * references every object in the list.
	 */
	private static boolean deleteData(List<IObjectInfo> objectInfos) {
		return StoreUtils.storeObjects(objectInfos.get(0).getSource(), compileDeletionKeyObject(objectInfos));
	}
	
	/**
	 * The key object's study is the first object's study, while each reference carries that
	 * object's own series and study UIDs.
	 */
	private static Attributes compileDeletionKeyObject(List<IObjectInfo> objectInfos) {
		KeyObjectAttributes ko = new KeyObjectAttributes(ReferringObjectType.REJECTED_FOR_QUALITY_REASONS,
				objectInfos.get(0).getSeries().getStudy());
		for (IObjectInfo objectInfo : objectInfos) {
			ko.insertReference(objectInfo.getSOPClassUID(), objectInfo.getSOPInstanceUID(), 
					objectInfo.getSeriesUID(), objectInfo.getStudyUID(), null);
		}
		return ko.toDataset();
	}
	
	/**
	 * Builds a key object with one reference, whose study UID comes from the study passed in.
	 */
	private static Attributes compileDeletionKeyObject(IStudyInfo study, String seriesUID, String instanceUID, String classUID) {
		KeyObjectAttributes ko = new KeyObjectAttributes(ReferringObjectType.REJECTED_FOR_QUALITY_REASONS, study);
		ko.insertReference(classUID, instanceUID, seriesUID, study.getStudyUID(), null);
		return ko.toDataset();
	}
}
