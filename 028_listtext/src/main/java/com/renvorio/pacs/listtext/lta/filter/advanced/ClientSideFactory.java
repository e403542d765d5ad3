package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.listtext.lta.filter.AbstractFilterEntryType;
import com.renvorio.pacs.listtext.lta.filter.FilterSelectionSets;
import com.renvorio.pacs.listtext.lta.filter.IFilterEntryType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dcm4che3.data.VR;

/**
 * Makes the filters that check search results on the client, with the matching rules of a DICOM
 * query: the key an entry type writes into the query (wildcards * and ?, ranges "from-to" for
 * dates and times, several values separated by a backslash) is applied to the value of a result.
 * Types that do not write one key (time windows of several attributes) get no client filter.
 */
public class ClientSideFactory {

	private static final String STUDY_STATUS_EQUALS = "dicom_status_equals";

	private ClientSideFactory() {
	}

	/**
	 * Returns null when the entry matches everything or its type has no client side rule.
	 */
	public static ClientSideFilter getFilter(IFilterEntryType type, String[] searchStrings, int tag, VR vr,
			FilterModifiers modifiers) {
		// Study status is checked before the type test, so it works for any entry type and skips
		// convertToDicom.
		if (STUDY_STATUS_EQUALS.equals(type.getCode()))
			return createStudyStatusFilter(type.getCode(), searchStrings);
		if (!(type instanceof AbstractFilterEntryType))
			return null;
		Object key = ((AbstractFilterEntryType) type).convertToDicom(searchStrings, modifiers);
		// Keys that are not a single string, e.g. from several attributes, get no client filter.
		if (!(key instanceof String))
			return null;
		String pattern = (String) key;
		// An empty key or a lone "*" matches everything, so no filter is made.
		if (pattern.isEmpty() || "*".equals(pattern))
			return null;
		// Date, date-time and time use range rules; every other VR uses wildcard rules.
		if (vr == VR.DA || vr == VR.DT || vr == VR.TM)
			return new RangeFilter(type.getCode(), pattern, vr);
		String code = type.getCode();
		// Case is ignored when the code contains "ignore" in any case, or is exactly "keyword".
		boolean ignoreCase = code.toLowerCase(Locale.ENGLISH).contains("ignore") || code.equals("keyword");
		return new WildcardFilter(code, pattern, ignoreCase);
	}

	private static ClientSideFilter createStudyStatusFilter(final String code, String[] searchStrings) {
		final String status = (searchStrings == null || searchStrings.length == 0) ? null : searchStrings[0];
		// No status, an empty one or the unreported item selects results without a status; any
		// other needs equal text, case ignored.
		final boolean unreported = status == null || status.isEmpty()
				|| status.equalsIgnoreCase(FilterSelectionSets.StudyStatusSelectionSet.UNREPORTED_ITEM.getValue());
		return new ClientSideFilter() {
			@Override
			public boolean filteredOnClient(Object data) {
				// The value is trimmed, so a status of spaces counts as empty.
				String value = data == null ? null : data.toString().trim();
				if (unreported)
					return value == null || value.isEmpty();
				return value != null && value.equalsIgnoreCase(status);
			}

			@Override
			public String getCode() {
				return code;
			}
		};
	}

	/**
	 * Values of the result (String, String[] or any object by its string) against one or several
	 * wildcard patterns; one match of any value is enough.
	 */
	static class WildcardFilter implements ClientSideFilter {
		private final String code;
		private final String[] patterns;
		private final boolean ignoreCase;

		WildcardFilter(String code, String pattern, boolean ignoreCase) {
			this.code = code;
			this.ignoreCase = ignoreCase;
			// A backslash splits the key into alternatives: "A\B" matches A or B.
			this.patterns = pattern.split("\\\\");
			// Patterns are upper-cased once here; each value is upper-cased in filteredOnClient
			// with the same default locale.
			if (ignoreCase) {
				for (int i = 0; i < patterns.length; i++)
					patterns[i] = patterns[i].toUpperCase(Locale.getDefault());
			}
		}

		@Override
		public boolean filteredOnClient(Object data) {
			// Null never matches.
			if (data == null)
				return false;
			List<String> values = new ArrayList<String>();
			if (data instanceof String[]) {
				for (String s : (String[]) data)
					if (s != null)
						values.add(s);
			} else {
				// a multi-valued string is matched value by value
				for (String s : data.toString().split("\\\\"))
					values.add(s);
			}
			for (String value : values) {
				String v = ignoreCase ? value.toUpperCase(Locale.getDefault()) : value;
				for (String p : patterns) {
					// Values are trimmed before matching; patterns are not.
					if (matches(p, 0, v.trim(), 0))
						return true;
				}
			}
			return false;
		}

		/** '*' matches any run of characters, '?' one character. */
		private static boolean matches(String p, int pi, String v, int vi) {
			while (pi < p.length()) {
				char c = p.charAt(pi);
				// The star tries every end point from vi up to the end of the value, including an
				// empty run; "AB*" matches "AB" and "ABC".
				if (c == '*') {
					for (int k = vi; k <= v.length(); k++) {
						if (matches(p, pi + 1, v, k))
							return true;
					}
					return false;
				}
				// Value used up while pattern characters other than '*' remain: no match.
				if (vi >= v.length())
					return false;
				if (c != '?' && c != v.charAt(vi))
					return false;
				pi++;
				vi++;
			}
			// Pattern used up: a match only if the value is too, so "AB" does not match "ABC".
			return vi == v.length();
		}

		@Override
		public String getCode() {
			return code;
		}
	}

	/**
	 * A date, date-time or time of the result against a key "from-to", "-to", "from-" or a single
	 * value, compared at the precision the key gives.
	 */
	static class RangeFilter implements ClientSideFilter {
		private final String code;
		private final String from;
		private final String to;
		private final VR vr;

		RangeFilter(String code, String pattern, VR vr) {
			this.code = code;
			this.vr = vr;
			// The first dash splits the bounds: "080000-120000" gives from 080000 to 120000,
			// "-120000" leaves from empty as an open start. A key without a dash is both bounds.
			int dash = pattern.indexOf('-');
			if (dash < 0) {
				from = pattern.trim();
				to = pattern.trim();
			} else {
				from = pattern.substring(0, dash).trim();
				to = pattern.substring(dash + 1).trim();
			}
		}

		@Override
		public boolean filteredOnClient(Object data) {
			// Anything but a Date, including null, counts as no match.
			if (!(data instanceof Date))
				return false;
			// A new SimpleDateFormat per call, since a shared one is not thread-safe; it formats
			// in the default time zone.
			String format = vr == VR.DA ? "yyyyMMdd" : vr == VR.TM ? "HHmmss" : "yyyyMMddHHmmss";
			String value = new SimpleDateFormat(format).format((Date) data);
			if (!from.isEmpty() && compare(value, from) < 0)
				return false;
			if (!to.isEmpty() && compare(value, to) > 0)
				return false;
			return true;
		}

		/** Compares only as many digits as the key has, e.g. "2024" against a whole date. */
		private static int compare(String value, String key) {
			// Colons and dots are removed, e.g. "08:30" becomes "0830"; against "083015" only four
			// digits are compared, so the whole minute lies within both bounds.
			String k = key.replace(":", "").replace(".", "");
			// Also limited by the value's length, so a key longer than the formatted value
			// compares only the value's digits.
			int n = Math.min(k.length(), value.length());
			return value.substring(0, n).compareTo(k.substring(0, n));
		}

		@Override
		public String getCode() {
			return code;
		}
	}
}
