/*
 * Gathers the curves of a dataset, one Curve for each of the 16 even repeating-group offsets that
 * holds CurveData.
 */
package com.renvorio.pacs.listtext.dicomobject.module.curve;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class CurveModule {

	public static boolean containsModule(Attributes ds) {
		// curve repeating groups use even offsets 0x5000..0x501E
		for (int g = 0; g < 16; g++) {
			int groupTag = (g * 2 << 16);
			if (ds.contains(Tag.CurveData + groupTag)) {
				return true;
			}
		}
		return false;
	}

	public void readFrom(Attributes ds) {
		for (int g = 0; g < 16; g++) {
			Curve c = Curve.create(ds, g * 2);
			if (c != null) {
				curves.add(c);
			}
		}
	}

	public void writeTo(Attributes ds) {
		int group = 0;
		for (Curve c : curves) {
			// Reassigns offsets 0, 2, 4… in list order, so the third curve is written to group
			// 5004 whatever group it was read from.
			c.setGroup(group);
			ds.addAll(c.toDataset());
			group += 2;
		}

	}

	private List<Curve> curves = new ArrayList<>();

	public List<Curve> curves() {
		return curves;

	}

	/**
	 * Matches the stored group offset, not the list index, and returns null when no curve has it.
	 */
	public Curve getCurve(int group) {
		for (Curve c : curves) {
			if (c.getGroup() == group) {
				return c;
			}
		}
		return null;
	}

}
