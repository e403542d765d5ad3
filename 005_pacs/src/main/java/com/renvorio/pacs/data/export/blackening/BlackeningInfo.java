/*
 * Collects blackening boxes for single frames of objects and for whole series, and hands
 * Blackening the boxes that apply to one frame. Frame boxes are keyed by the object key up to its
 * first "_" plus "_" plus the frame number. Series boxes are keyed by the series key and apply to
 * every frame of every object in that series.
 */
package com.renvorio.pacs.data.export.blackening;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackeningInfo {

	public static final String BLACKENING_INFO = "blackeningInfo";

	protected static final String FRAME_SEPARATOR = "_";

	/**
	 * Example: object key "abc_7" with frame 2 is stored under "abc_2".
	 */
	protected Map<String, List<BlackeningBox>> imageBlackening;

	protected Map<String, List<BlackeningBox>> seriesBlackening;


	public BlackeningInfo() {
		imageBlackening = new HashMap<String, List<BlackeningBox>>();
		seriesBlackening = new HashMap<String, List<BlackeningBox>>();
	}

	public List<BlackeningBox> getBlackening(IObjectInfo object, int frame) {
		// Frame boxes come first, then series boxes. When only one side exists, the stored list
		// itself is returned, so changing it changes this info.
		List<BlackeningBox> images = imageBlackening.get(getObjectKey(object) + FRAME_SEPARATOR + frame);
		List<BlackeningBox> series = seriesBlackening.get(object.getSeries().getKey());
		if (series == null) {
			if (images == null) {
				return Collections.emptyList();
			}
			return images;
		}
		else {
			if (images == null) {
				return series;
			}
			else {
				List<BlackeningBox> blackenings = new ArrayList<BlackeningBox>(images.size() + series.size());
				blackenings.addAll(images);
				blackenings.addAll(series);
				return blackenings;
			}
		}
	}

	public boolean containsBlackening() {
		// True once any add method has run, since each add puts at least one box into a list.
		return (imageBlackening.size() + seriesBlackening.size()) > 0;
	}

	public void addBlackeningForSeries(ISeriesInfo series, BlackeningBox box) {
		List<BlackeningBox> list = seriesBlackening.get(series.getKey());
		if (list == null) {
			list = new ArrayList<BlackeningBox>(5);
			seriesBlackening.put(series.getKey(), list);
		}
		list.add(box);
	}

	public void addBlackeningForObject(IObjectInfo object, int frame, BlackeningBox box) {
		String objectKey = getObjectKey(object) + FRAME_SEPARATOR + frame;
		List<BlackeningBox> list = imageBlackening.get(objectKey);
		if (list == null) {
			list = new ArrayList<BlackeningBox>(5);
			imageBlackening.put(objectKey, list);
		}
		list.add(box);
	}

	protected String getObjectKey(IObjectInfo object) {
		String key = object.getKey();
		// Strips everything from the first separator on, so frame-suffixed keys of one object
		// share one prefix.
		if (key.contains(FRAME_SEPARATOR)) {
			return key.substring(0, key.indexOf(FRAME_SEPARATOR));
		}
		else {
			return key;
		}
	}

}
