/*
 * Checks that the filters built for client-side checks apply the rules of the query key that their
 * filter type writes. It covers a contains match that ignores case, a starts-with match that keeps
 * case, equality across several values, and an inclusive date range. It also checks that a
 * contains entry with no values and a last-hours entry give no filter at all.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryTypes;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Search results are checked on the client with the matching rules of the query key the filter
 * entry writes: wildcards, case, several values, date ranges.
 */
class ClientSideFactoryTest {

	@Test
	void stringTypesMatchLikeTheirQueryKey() {
		// "bra" is found in "CT Brain" even though the case differs, and is absent from "Chest".
		ClientSideFilter contains = ClientSideFactory.getFilter(FilterEntryTypes.instanceContainsIgnoreCase, new String[] { "bra" },
				Tag.StudyDescription, VR.LO, null);
		assertTrue(contains.filteredOnClient("CT Brain"));
		assertFalse(contains.filteredOnClient("Chest"));

		ClientSideFilter startsWith = ClientSideFactory.getFilter(FilterEntryTypes.instanceStartsWith, new String[] { "Mu" },
				Tag.PatientName, VR.PN, null);
		assertTrue(startsWith.filteredOnClient("Muller^Hans"));
		// Starts-with keeps case: "Mu" matches "Muller^Hans" but not "muller^hans".
		assertFalse(startsWith.filteredOnClient("muller^hans"));

		// several values of the result and of the key: one match is enough
		ClientSideFilter equals = ClientSideFactory.getFilter(FilterEntryTypes.instanceEquals, new String[] { "CT", "MR" },
				Tag.ModalitiesInStudy, VR.CS, null);
		// An array result matches through "MR"; the backslash-separated "PR\\CT" is taken as two
		// values, so "CT" matches.
		assertTrue(equals.filteredOnClient(new String[] { "US", "MR" }));
		assertTrue(equals.filteredOnClient("PR\\CT"));
		// Values are compared whole, so "CTX" does not match "CT"; a null result matches nothing.
		assertFalse(equals.filteredOnClient("CTX"));
		assertFalse(equals.filteredOnClient(null));
	}

	@Test
	void dateRangeMatchesDatesOfTheResult() {
		// The bounds are given end first, yet the range still runs from 1 January to 31 January,
		// both included.
		ClientSideFilter range = ClientSideFactory.getFilter(FilterEntryTypes.instanceRange, new String[] { "20240131", "20240101" },
				Tag.StudyDate, VR.DA, null);
		// 23:00 on 31 January is still inside the range, so the end date covers its whole day; 1
		// February is outside.
		assertTrue(range.filteredOnClient(new GregorianCalendar(2024, Calendar.JANUARY, 31, 23, 0).getTime()));
		assertTrue(range.filteredOnClient(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime()));
		assertFalse(range.filteredOnClient(new GregorianCalendar(2024, Calendar.FEBRUARY, 1).getTime()));
	}

	@Test
	void matchAllAndWindowTypesGetNoFilter() {
		// A contains entry with no values and a last-hours entry both give null rather than a
		// filter.
		assertNull(ClientSideFactory.getFilter(FilterEntryTypes.instanceContains, new String[0], Tag.StudyDescription, VR.LO, null));
		assertNull(ClientSideFactory.getFilter(FilterEntryTypes.instanceLastXHoursTime, new String[] { "2" }, Tag.StudyDate, VR.DA, null));
	}
}
