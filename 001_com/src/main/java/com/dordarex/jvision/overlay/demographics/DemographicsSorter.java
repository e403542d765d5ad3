/*
 * Orders Demographics so that those whose condition text contains "VISUAL", in any case, come
 * first. A null condition counts as not containing it.
 */
package com.dordarex.jvision.overlay.demographics;

import java.util.Comparator;
import java.util.Locale;

class DemographicsSorter implements Comparator<Demographics> {

	@Override
	public int compare(Demographics o1, Demographics o2) {
		int i1 = 0;
		int i2 = 0;

		if (o1.booleanExpression != null) { // be sure
			i1 = evaluate(o1);
		}
		if (o2.booleanExpression != null) { // be sure
			i2 = evaluate(o2);
		}

		// Scores are 0 or 1, so o1=1 and o2=0 give -1 and put o1 first; equal scores compare as 0.
		return i2 - i1;
	}

	private int evaluate(final Demographics demographics) {
		return demographics.booleanExpression.toString().toUpperCase(Locale.ENGLISH).contains(AbstractMappingEntry.VISUAL) ? 1 : 0;
	}

}
