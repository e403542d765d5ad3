/*
 * Checks the order of study groups: newest earliest study date first, groups with no date last,
 * and groups with the same date ordered by identifier, descending. Each group is a proxy that
 * answers only the identifier, the date and identity-based equals and hashCode.
 */
package com.renvorio.pacs.listtext.lta.grouping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The order of study groups in the cycle list and the priors: newest first, groups without a date
 * last, groups of the same date by identifier, descending.
 */
class StudyGroupComparatorTest {

	/**
	 * The proxy answers getIdentifier and toString with the identifier and
	 * getEarliestStudyDateTime with the date; any other method throws, so the comparator may use
	 * nothing else.
	 */
	private static IStudyInfoGroup group(String identifier, Date earliest) {
		return (IStudyInfoGroup) Proxy.newProxyInstance(StudyGroupComparatorTest.class.getClassLoader(),
				new Class<?>[] { IStudyInfoGroup.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getIdentifier":
					case "toString":
						return identifier;
					case "getEarliestStudyDateTime":
						return earliest;
					// Equality and hash code are by identity, so the list comparison below checks
					// that the same objects come back in the expected order.
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	void newestGroupsComeFirst() {
		IStudyInfoGroup old = group("1.2.1", new GregorianCalendar(2020, 0, 1).getTime());
		IStudyInfoGroup recentA = group("1.2.2", new GregorianCalendar(2024, 5, 1).getTime());
		IStudyInfoGroup recentB = group("1.2.3", new GregorianCalendar(2024, 5, 1).getTime());
		IStudyInfoGroup undated = group("1.2.4", null);

		List<IStudyInfoGroup> groups = new ArrayList<>(Arrays.asList(undated, old, recentA, recentB));
		groups.sort(StudyGroupComparator.INSTANCE);
		// recentA and recentB share 1 June 2024, so 1.2.3 goes ahead of 1.2.2; the 2020 group
		// follows, and the undated group moves from first place to last.
		assertEquals(Arrays.asList(recentB, recentA, old, undated), groups);
	}
}
