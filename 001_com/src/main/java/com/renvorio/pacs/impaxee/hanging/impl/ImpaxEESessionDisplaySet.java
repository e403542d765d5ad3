/*
 * Builds a display set from a list of session objects whose frame data loads lazily, on the first
 * get of the frame objects initializer. On that first access, frame data for each non-null session
 * object is fetched from the shared DataManager by instance UID, merged into one array, handed to
 * the inherited init and returned.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.sessions.SessionObject;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

public class ImpaxEESessionDisplaySet extends AbstractDisplaySet {

	private List<SessionObject> sobs;

	public ImpaxEESessionDisplaySet(List<SessionObject> sobs, ISplitAndSortRuntime run) {
		super(run);
		this.sobs = sobs;
		this.frameObjects = new FrameInitialized();
	}

	@Override
	public synchronized void cancelRetrieve() {
		// Skips the base cancellation while no frame initializer is set.
		if (this.frameObjects == null) {
			return;
		}
		super.cancelRetrieve();
	}

	private class FrameInitialized extends LazyInitializer<IFrameObjectData[]> {

		@Override
		protected IFrameObjectData[] initialize() throws ConcurrentException {
			List<IFrameObjectData> result = new ArrayList<>(sobs.size());
			DataManager dm = DataManager.getInstance();
			for (SessionObject sob : sobs) {
				if (sob != null) {
					IFrameObjectData[] fod = dm.getFrameObjectData(sob.getInstanceUID(), null);
					if (fod != null) {
						result.addAll(Arrays.asList(fod));
						// Only the first frame object's main frame initializes the session object;
						// a null or empty result leaves it untouched.
						if (fod.length > 0) {
							sob.initFrom(fod[0].getMainFrame());
						}
					}
				}
			}
			IFrameObjectData[] data = result.toArray(new IFrameObjectData[result.size()]);

			init(data);
			return data;
		}

	}

}
