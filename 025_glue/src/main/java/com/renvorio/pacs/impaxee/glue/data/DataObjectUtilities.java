/*
 * Turns selected viewer data objects (studies, series, frames, images and other objects) into
 * object infos. Every public entry point ends in createObjectInfoMap, which walks the input once
 * and builds an insertion-ordered map from full object info to plain object info. The list
 * variants keep only the keys, in that order. The forPrinting flag only reaches elements handled
 * by ImpaxEEVisObjectData.createObjectInfo. createDataInfosForWorklist is a separate pass that
 * collects plain data infos without duplicates.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataObjectUtilities {

	public static List<IObjectInfo> createObjectInfos(Collection<? extends IDataObject> data) {
		return createObjectInfos(data, false);
	}

	public static List<IObjectInfo> createObjectInfosForPrinting(Collection<? extends IDataObject> data) {
		return createObjectInfos(data, true);
	}
	
	private static List<IObjectInfo> createObjectInfos(Collection<? extends IDataObject> data, boolean forPrinting) {
		// The collection must not be null, because size() is called before any check.
		return createObjectInfos(data.toArray(new IDataObject[data.size()]), forPrinting);
	}
	
	public static Map<IObjectInfo, IObjectInfo> createObjectInfoMap(Collection<? extends IDataObject> data) {
		return createObjectInfoMap(data.toArray(new IDataObject[data.size()]), false);
	}

	public static List<IObjectInfo> createObjectInfos(IDataObject[] data) {
		return createObjectInfos(data, false);
	}
	
	private static List<IObjectInfo> createObjectInfos(IDataObject[] data, boolean forPrinting) {
		Map<IObjectInfo, IObjectInfo> map = createObjectInfoMap(data, forPrinting);
		if (map != null)
			return new ArrayList<IObjectInfo>(map.keySet());
		return Collections.emptyList();
	}

    /**
	 * Convert the given array of IDataObjects to IObjectInfos.
	 * The keys are the full IObjectInfos, the values the IObjectInfos of the data objects.
     */
	private static Map<IObjectInfo, IObjectInfo> createObjectInfoMap(IDataObject[] data, boolean forPrinting) {
		if (data == null || data.length == 0)
			return Collections.emptyMap();
			
		// LinkedHashMap keeps keys in first-seen order, and putting an equal key again only
		// replaces its value.
		Map<IObjectInfo, IObjectInfo> dataInfos = new LinkedHashMap<IObjectInfo, IObjectInfo>(data.length);
		Map<String, IDataInfo> patientMap = new HashMap<String, IDataInfo>();
		Map<String, IDataInfo> studyMap = new HashMap<String, IDataInfo>();
		Map<String, IDataInfo> seriesMap = new HashMap<String, IDataInfo>();
		// These four lookup maps are created once per call and passed to every
		// ImpaxEEVisObjectData element, so anything that call stores in them is shared across the
		// whole array.
		Map<String, IDataInfo> objectMap = new HashMap<String, IDataInfo>();
		
		// Holds SOP instance UIDs of instances already added from a frame, so later frames of the
		// same multiframe instance are skipped.
		Set<String> multiframeInfoSet = new HashSet<String>();
		// Branch order matters: an element that matches more than one of these types takes only
		// the first matching branch.
		for (IDataObject el : data) {
			if (el instanceof IStudyData) {
				Set<String> studyObjects = new HashSet<String>(256);
				for (ISeriesData serie : ((IStudyData)el).getSeries()) {
                    for (IImageObjectData image : serie.getObjects()) {
						// Each image is cast to AbstractImageObjectData, so a study holding
						// another image type fails with ClassCastException.
						dataInfos.put(((AbstractImageObjectData)image).getFullDataInfo(), ((AbstractImageObjectData)image).getDataInfo());
						studyObjects.add(image.getSOPInstanceUID());
					}
				}
				//Instances not known to be added
				for (IObjectInfo obj: DataInfoUtilities.getLevel(((IStudyData)el).getQueryObject(), IObjectInfo.class)) {
					if (!studyObjects.contains(obj.getKey())) {
						dataInfos.put(obj, obj);
					}
				}
			} else if (el instanceof IFrameObjectData) {
				IImageObjectData obj = ((IFrameObjectData)el).getMainFrame();
				
				IObjectInfo di = ((ImpaxEEFrameObjectData)el).getDataInfo();
				
                //if it is singleframe, we do not care for double adding, it will get overridden automatically
                //if it is multiframe, only the first selection of the same instance is added
				if(obj.getFrameCount()==1 || !multiframeInfoSet.contains( di.getSOPInstanceUID()))
				{
                    dataInfos.put( ((ImpaxEEFrameObjectData)el).getFullDataInfo(), di);
				    multiframeInfoSet.add(di.getSOPInstanceUID());
				}				
			} else if (el instanceof IObjectData) {
                IObjectData objectData = (IObjectData) el;
                IObjectInfo objectInfo = null;

                if (objectData instanceof AbstractImageObjectData) {
                    objectInfo = ((AbstractImageObjectData)objectData).getDataInfo();
                }

                // Objects that are not AbstractImageObjectData are skipped. The key is a copy and
                // the value is the original, and the entry is skipped when the original is already
                // present as a key.
                if (objectInfo != null && !dataInfos.containsKey(objectInfo)) {
                    IDataInfo dataInfoCopy = objectInfo.copy(true);
                    dataInfos.put((IObjectInfo) dataInfoCopy, objectInfo);
                }
			} else if (el instanceof ImpaxEEVisObjectData) {
				IObjectInfo obj = ((ImpaxEEVisObjectData)el).createObjectInfo(forPrinting, patientMap, studyMap, seriesMap, objectMap);
				if (obj != null)
					dataInfos.put(obj, obj);
			} else if (el instanceof ISeriesData) {
				for (IImageObjectData image : ((ISeriesData)el).getObjects()) {
					dataInfos.put( ((AbstractImageObjectData)image).getFullDataInfo(), ((AbstractImageObjectData)image).getDataInfo());
				}
			} else {
				// One unsupported element aborts the whole conversion, and no partial map is
				// returned.
				throw new IllegalArgumentException("Incompatible type");
			}
		}

		return dataInfos;		
	}
	
	public static List<? extends IDataInfo> createDataInfosForWorklist(Collection<? extends IDataObject> data) {
		// The list keeps order of first appearance, and contains() drops entries equal to ones
		// already collected, at a cost that grows quadratically with the input size.
		List<IDataInfo> infos = new ArrayList<IDataInfo>(data.size());
		for (IDataObject o : data) {
			if (o instanceof ImpaxEEObjectData) {
				IObjectInfo objectInfo = ((ImpaxEEObjectData)o).getDataInfo();
				if (!infos.contains(objectInfo)) {
					infos.add(objectInfo);
				}
				continue;
			}
			if (o instanceof ImpaxEEFrameObjectData) {
				// Frame objects contribute the info of their main frame, so the frames of one
				// instance collapse into a single entry.
				IImageObjectData mainFrame = ((IFrameObjectData)o).getMainFrame();
				IObjectInfo objectInfo = null;
				if (mainFrame instanceof ImpaxEESingleFrameData) {
					objectInfo = ((ImpaxEESingleFrameData)mainFrame).getDataInfo();
				} else if (mainFrame instanceof ImpaxEEImageObjectData) {
					objectInfo = ((ImpaxEEImageObjectData)mainFrame).getDataInfo();
				}
				if (objectInfo != null && !infos.contains(objectInfo))
					infos.add(objectInfo);
				continue;
			}
			// This is checked after the more specific types, and anything that matches none of the
			// three checks is ignored rather than rejected.
			if (o instanceof ImpaxEEDataObject<?>) {
				IDataInfo info = ((ImpaxEEDataObject<?>)o).getDataInfo();
				if (!infos.contains(info)) {
					infos.add(info);
				}
				continue;
			}
		}
		return infos;
	}


}
