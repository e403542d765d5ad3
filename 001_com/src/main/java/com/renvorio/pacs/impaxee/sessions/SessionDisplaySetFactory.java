/*
 * Turns a live display set into a session display set and writes or reads one as a binary record.
 * capture collects each distinct main frame in frame order and gives the result a fresh sequence
 * UID. write and read share one field order: sequence UID, series UID, a boolean, the object count
 * and the objects.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.model.ISessionSplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.util.UIDUtils;

public class SessionDisplaySetFactory {

	private SessionDisplaySetFactory() {
		//private c'tor to prevent instances of this utility class
	}

	/**
	 * The series UID comes from one object of the set and is null when the set is empty.
	 */
	public static ISessionDisplaySet capture(IDisplaySet sd, ISessionSplitAndSortRuntime splitAndSortRuntime) {
		final String seriesUID;
		if (sd.isNotEmpty()) {
			seriesUID = sd.getOneObject().getParent().getSeriesInstanceUID();
		}
		else {
			seriesUID = null;
		}
		List<SessionObject> objs = new ArrayList<SessionObject>(sd.getTotalFrameCount());
		// The LinkedHashSet keeps first-seen order and drops repeats, so frames sharing one main
		// frame yield a single SessionObject.
		Set<IImageObjectData> capturedData = new LinkedHashSet<IImageObjectData>(sd.getTotalFrameCount());
		for (IFrameObjectData[] runs : sd.getFrames()) {
			for (IFrameObjectData fod : runs) {
				capturedData.add(fod.getMainFrame());
			}
		}
		for (IImageObjectData iod : capturedData) {
			objs.add(new SessionObject(iod));
		}
		// UIDUtils.createUID gives each capture a new sequence UID.
		return new WrappingSessionDisplaySet(sd, UIDUtils.createUID(), seriesUID, objs, splitAndSortRuntime);
	}

	static void write(DataOutput out, ISessionDisplaySet sessionDisplaySet) throws IOException {
		out.writeUTF(sessionDisplaySet.getSessionSeqUID());
		// A null seriesUID, which an empty display set has, is written as an empty string.
		out.writeUTF(sessionDisplaySet.getSeriesUID() == null ? "" : sessionDisplaySet.getSeriesUID());
		out.writeBoolean(false); /* unused field, always false */
		out.writeInt(sessionDisplaySet.getSessionObjects().size());
		for (SessionObject obj : sessionDisplaySet.getSessionObjects()) {
			obj.write(out);
		}
	}

	static ISessionDisplaySet read(DataInputStream in, SessionSplitAndSortRuntime parent, Map<String, Session4DInfo> fourDBoundaries) throws IOException {
		String sessionSeqUID = in.readUTF();
		String seriesUID = in.readUTF();
		// Keeps only the text after the last underscore, so "a_b_1.2" becomes "1.2"; a value
		// without an underscore is kept whole, because lastIndexOf returns -1 and substring(0) is
		// the full string.
		int lastUnderscorePos = seriesUID.lastIndexOf('_');
		seriesUID = seriesUID.substring(lastUnderscorePos + 1);
		in.readBoolean(); /* unused field, skipped */
		int nObjs = in.readInt();
		List<SessionObject> objs = new ArrayList<SessionObject>();
		for (int i = 0; i < nObjs; i++) {
			objs.add(new SessionObject(in));
		}
		// 4D info is looked up by the instance UID of the first object; an empty object list, or
		// no entry for that UID, gives null.
		Session4DInfo fourDInfo = objs.isEmpty() ? null : fourDBoundaries.get(objs.get(0).getInstanceUID());
		return new RestoredSessionDisplaySet(sessionSeqUID, seriesUID, objs, parent, fourDInfo);
	}

}
