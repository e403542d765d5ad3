package com.renvorio.pacs.base.util;

import java.util.Comparator;

/**
 * Sort modalities in order:
 * <ol>
 * <li><em>other</em> modalities (alphabetical order)</li>
 * <li><em>KO, PR, SR</em> modalities (alphabetical order)</li>
 * </ol>
 *
 */
public class DicomModalityComparator implements Comparator<String> {
	@Override
	public int compare(String s1, String s2) {
		
		int res1 = 0;
		int res2 = 0;
		// When either value is null the pair is treated as equal.
		if (s1 != null && s2 != null) {
			if (s1.equals("KO") || s1.equals("SR") || s1.equals("PR")) {
				// KO, SR and PR get the higher rank, so they sort after all other modalities.
				res1 = 1;
			}
			if (s2.equals("KO") || s2.equals("SR") || s2.equals("PR")) {
				res2 = 1;
			}
			int result = res1 - res2;
			
			if (result == 0) {
				return s1.compareTo(s2);
			} else {
				return result;
			}
		}

		return 0;
	}
}
