/*
 * Suggests the next snapshot name as one above the largest integer name; non-numeric names are
 * skipped, so "1", "3" and "A" give "4", and no names give "1".
 */
package com.renvorio.pacs.impaxee.hanging.snapshot;

import com.renvorio.pacs.impaxee.hanging.IHanging;

public class SnapshotUtil {

	public static String findNextSnapshotName(IHanging hanging) {
		int max = 0;
		for (int i = 0; i < hanging.getSnapshotModel().size(); i++) {
			try {
				int n = Integer.parseInt(hanging.getSnapshotModel().get(i).getName());
				if (n > max)
					max = n;
			} catch (Exception x) {
				// Ignore
			}
		}
		return Integer.toString(max + 1);
	}
}
