package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

/**
 * Linkage information for a study.
 * <p>
 * For a same study the linkage between series frames may by shifted for each frame of reference.
 */
public class StudyLinkageInfo {
	/**
	 * Within a frame of reference, linkages are keyed only by plane orientation, and the shift is
	 * ignored by equals.
	 */
	private static class Linkage {

		public final Vector3d shift;
		public final Vector3d normal;

		public Linkage(final Vector3d shift, final Vector3d normal) {
			this.shift = shift;
			this.normal = normal;
		}

		@Override
		public int hashCode() {
			// Exact-hash normals may break hash-based lookups that use tolerant equals; this class
			// only uses lists.
			return this.normal.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof Linkage && SynchronizationOrientationChecker.equalsOrientation(((Linkage) obj).normal, this.normal);
		}
	}

	/**
	 * Maps frame of reference UID to at most one linkage per orientation.
	 */
	private Map<String, List<Linkage>> linkedFrameOfReference = new HashMap<String, List<Linkage>>(5);

	public static String getFrameOfReference(final IDisplaySet ds) {
		return ds.getFrameOfReferenceUID();
	}

	private static Vector3d getOrientation(final IDisplaySet ds) {
		return ds.getOneObject().getImageInformation().getPlaneNormalUV();
	}

	/**
	 * Link the 2 dataset using the calculated shift information
	 * 
	 * @param ds
	 * @param shift
	 */
	public synchronized void addLinkage(final IDisplaySet ds, final Vector3d shift) {
		final String key = getFrameOfReference(ds);
		List<Linkage> linkages = linkedFrameOfReference.get(key);
		final Linkage linkage = new Linkage(shift, getOrientation(ds));
		if (linkages == null) {
			linkages = new ArrayList<Linkage>();
			linkedFrameOfReference.put(key, linkages);
		}
		// Removes any linkage with an equal orientation, so the add afterwards replaces rather
		// than duplicates.
		linkages.remove(linkage); // check of equality only by normal
		linkages.add(linkage); // insert or replace
	}

	/**
	 * Get the linkage if exists or null otherwise
	 * 
	 * @param ds
	 * @return null if no linkage are defined
	 */
	public synchronized Vector3d getLinked(final IDisplaySet ds) {
		final List<Linkage> linkages = linkedFrameOfReference.get(getFrameOfReference(ds));
		if (linkages == null) {
			return null;
		}
		final Vector3d normal = getOrientation(ds);
		// The first linkage whose orientation matches wins; addLinkage keeps at most one per
		// orientation.
		for (Linkage el : linkages) {
			if (SynchronizationOrientationChecker.equalsOrientation(el.normal, normal)) {
				return el.shift;
			}
		}
		return null;
	}

	/**
	 * Remove a linkage and returns all associated frame of reference that are impacted by this removal.
	 * 
	 * @param ds
	 * @return a new list of the impacted FOR
	 */
	public synchronized List<String> removeLinkage(final IDisplaySet ds) {
		final Vector3d normal = getOrientation(ds);
		final List<String> frames2remove = new ArrayList<String>();
		// Matches only by orientation across all frames of reference, not just the one for ds.
		for (Map.Entry<String, List<Linkage>> el : linkedFrameOfReference.entrySet()) {
			for (Iterator<Linkage> it = el.getValue().iterator(); it.hasNext();) {
				if (SynchronizationOrientationChecker.equalsOrientation(it.next().normal, normal)) {
					it.remove();
					frames2remove.add(el.getKey());
					// Within each frame of reference, at most one linkage is removed, since each
					// orientation appears only once.
					break;
				}
			}
		}
		return frames2remove;
	}
}
