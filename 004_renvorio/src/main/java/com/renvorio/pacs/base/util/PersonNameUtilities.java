package com.renvorio.pacs.base.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.PersonName.Component;
import org.dcm4che3.data.PersonName.Group;

public class PersonNameUtilities {

	/**
	 * Parses a {@link PersonName} from the Lastname, Firstname Middle format<br>
	 * <ul>
	 * <li>Has no Suffix/Prefix</li>
	 * <li>Always uses the Alphabetic group</li>
	 * </ul>
	 * 
	 * @param reverseShortName
	 *            the name in reverse short format as described above
	 * 
	 * @return the parsed PersonName or <code>null</code> if the provided value is <code>null</code>
	 * @throws ParseException if the name contains more than one comma
	 */
	public static PersonName parseFromReverseShort(String reverseShortName) throws ParseException {
		// Examples: "Doe, John Paul" gives family Doe, given John, middle Paul; "John Paul"
		// without comma gives family John, given Paul.
		if (reverseShortName == null) {
			return null;
		}
	
		// split drops trailing empty strings, so "Doe," yields one element and is handled as the
		// no-comma form.
		String[] commaSeparated = reverseShortName.split(",");
	
		if (commaSeparated.length == 0) {
			return null;
		}
	
		String[] spaceSeparated;
		// The array has fixed length 3, so unused slots stay null and set receives null for
		// missing parts. Empty parts are skipped and words beyond the third are ignored.
		if (commaSeparated.length == 1) {
			spaceSeparated = new String[3];
			String[] parts = commaSeparated[0].split(" ");
			int filled = 0;
			for (int i = 0; i < parts.length && filled < spaceSeparated.length; i++) {
				if (parts[i].length() > 0) {
					spaceSeparated[filled++] = parts[i].trim();
				}
			}
		} else if (commaSeparated.length == 2) {
			List<String> spaceSeparatedList = new ArrayList<>();
			for (String part : commaSeparated[1].split(" ")) {
				// Skips the empty strings produced by consecutive spaces, so "Doe,  John" still
				// gives given name John.
				if (part.length() > 0 && !part.equals(" ")) {
					spaceSeparatedList.add(part);
				}
			}
			spaceSeparated = new String[spaceSeparatedList.size() + 1];
			spaceSeparated[0] = commaSeparated[0].trim();
			for (int i = 0; i < spaceSeparatedList.size(); i++) {
				spaceSeparated[i + 1] = spaceSeparatedList.get(i).trim();
			}
		} else {
			// Two or more commas are rejected; the offset is always 0.
			throw new ParseException("Unknown format", 0);
		}
	
		PersonName person = new PersonName();
		if (spaceSeparated.length == 0) {
			return null;
		}
		if (spaceSeparated.length > 0) {
			person.set(Component.FamilyName, spaceSeparated[0]);
		}
		if (spaceSeparated.length > 1) {
			person.set(Component.GivenName, spaceSeparated[1]);
		}
		if (spaceSeparated.length > 2) {
			person.set(Component.MiddleName, spaceSeparated[2]);
		}
		return person;
	}

	/**
	 * Human readable output, in the format:<br>
	 * {family name}, {given name} {middle name}
	 * 
	 * @param personName the name to convert to string
	 * @return the human readable name or, if <code>personName</code> is <code>null</code> it returns <code>null</code>
	 */
	public static String personNameToHRReverseShort(PersonName personName) {
		if (personName == null) {
			return null;
		}
		// Only the alphabetic group is rendered, without ideographic or phonetic parts.
		StringBuilder builder = personNameToHRReverseShort(personName, PersonName.Group.Alphabetic, false);
		
		if (builder == null) {
			return null;
		}
	
		return builder.toString();
	}

	/**
	 * See above, but if <code>personName</code> has an ideographic name then it is added in brackets 
	 * {@code familyname}{@code  givenname}(IdeographicName), followed by the phonetic name in square brackets
	 */
	public static String personNameToHRReverseShortMultiLanguage(PersonName personName) {
		if (personName == null) {
			return null;
		}
		StringBuilder builder = personNameToHRReverseShort(personName, PersonName.Group.Alphabetic, true);
	
		if (builder == null) {
			return null;
		}
	
		return builder.toString();
	}

	private static StringBuilder personNameToHRReverseShort(PersonName personName, Group group, boolean addMultiLanguage) {
		if (personName == null) {
			return null;
		}
		
		String family = personName.get(group, Component.FamilyName);
	
		// The builder always ends with exactly one separator when non-empty; "Doe" alone becomes
		// "Doe," and the trailing comma is cut below, while "Doe, John " loses its last space.
		StringBuilder builder = new StringBuilder(32);
		if (family != null) {
			builder.append(family).append(',');
		}
	
		String given = personName.get(group, Component.GivenName);
		if (given != null) {
			builder.append(' ').append(given).append(' ');
		}
		
		String middle = personName.get(group, Component.MiddleName);
		if (middle != null) {
			builder.append(middle).append(' ');
		}
	
		// An empty alphabetic group renders as "N/A" so callers always get text; other groups
		// return null, which suppresses their bracketed appendix.
		if (builder.length() < 1) {
			if (group == PersonName.Group.Alphabetic) {
				return new StringBuilder("N/A");
			} else {
				return null;
			}
		}
	
		// remove final character
		builder.deleteCharAt(builder.length() - 1);
	
		// Appendices are added only when an ideographic family name exists and only at the
		// alphabetic level, which keeps the recursion one level deep.
		if (addMultiLanguage && personName.get(PersonName.Group.Ideographic, PersonName.Component.FamilyName) != null 
				&& group == PersonName.Group.Alphabetic) {
			StringBuilder ideographicAppendix = personNameToHRReverseShort(personName, PersonName.Group.Ideographic,
					false);
			if (ideographicAppendix != null) {
				builder.append('(').append(ideographicAppendix).append(')');
			}
	
			StringBuilder phoneticAppendix = personNameToHRReverseShort(personName, PersonName.Group.Phonetic, false);
			if (phoneticAppendix != null) {
				builder.append('[').append(phoneticAppendix).append(']');
			}
		}
		return builder;
	}

	/**
	 * See above, but always the full reverse name with all parts (family, given, middle, prefix, suffix);
	 * an ideographic name is appended in brackets and a phonetic name in square brackets.
	 */
	public static String personNameToHRReverse(PersonName personName) {
		if (personName == null) {
			return null;
		}
		StringBuilder builder = personNameToHRReverse(personName, PersonName.Group.Alphabetic);
		
		// Unlike the short variant this returns "" on null builder, though the alphabetic group
		// never yields null.
		if (builder == null) {
			return "";
		}
	
		return builder.toString();
	}

	private static StringBuilder personNameToHRReverse(PersonName personName, Group group) {
		if (personName == null) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder(32);
		
		String family = personName.get(group, PersonName.Component.FamilyName);
		if (family != null) {
			builder.append(family).append(',');
		}
	
		String given = personName.get(group, PersonName.Component.GivenName);
		if (given != null) {
			builder.append(' ').append(given).append(' ');
		}
		
		String middle = personName.get(group, PersonName.Component.MiddleName);
		if (middle != null) {
			builder.append(middle).append(' ');
		}
	
		String prefix = personName.get(group, PersonName.Component.NamePrefix);
		if (prefix != null) {
			builder.append(prefix).append(' ');
		}
	
		String suffix = personName.get(group, PersonName.Component.NameSuffix);
		if (suffix != null) {
			builder.append(suffix).append(' ');
		}
	
		// With prefix and suffix present, e.g. "Doe, John Paul Dr Jr", the components are written
		// in this fixed order after the family name.
		if (builder.length() < 1) {
			if (group == PersonName.Group.Alphabetic) {
				return new StringBuilder("N/A");
			} else {
				return null;
			}
		}
		
		// remove final character
		builder.deleteCharAt(builder.length() - 1);
	
		if (personName.get(PersonName.Group.Ideographic, PersonName.Component.FamilyName) != null 
				&& group == PersonName.Group.Alphabetic) {
			StringBuilder ideographicAppendix = personNameToHRReverse(personName, PersonName.Group.Ideographic);
			if (ideographicAppendix != null) {
				builder.append('(').append(ideographicAppendix).append(')');
			}

			StringBuilder phoneticAppendix = personNameToHRReverse(personName, PersonName.Group.Phonetic);
			if (phoneticAppendix != null) {
				builder.append('[').append(phoneticAppendix).append(']');
			}
		}
		return builder;
	}

	/**
	 * See above, but with full name in a human readable order and 
	 * all groups but the alphabetic ones are appended with = 
	 */
	public static String personNameToHR(PersonName personName) {
		// Objects.toString turns a null result into the string "null" when personName is null.
		return Objects.toString(personNameToHR(personName, PersonName.Group.Alphabetic));
	}

	private static StringBuilder personNameToHR(PersonName personName, Group group) {
		if (personName == null) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder(32);
	
		String prefix = personName.get(group, PersonName.Component.NamePrefix);
		if (prefix != null) {
			builder.append(prefix).append(' ');
		}
	
		String given = personName.get(group, PersonName.Component.GivenName);
		if (given != null) {
			builder.append(given).append(' ');
		}
	
		String middle = personName.get(group, PersonName.Component.MiddleName);
		if (middle != null) {
			builder.append(middle).append(' ');
		}
	
		String family = personName.get(group, PersonName.Component.FamilyName);
		if (family != null) {
			builder.append(family).append(' ');
		}
	
		String suffix = personName.get(group, PersonName.Component.NameSuffix);
		if (suffix != null) {
			builder.append(suffix).append(' ');
		}
	
		if (builder.length() < 1) {
			if (group == PersonName.Group.Alphabetic) {
				return new StringBuilder("N/A");
			} else {
				return null;
			}
		}
		
		// remove final space
		builder.deleteCharAt(builder.length() - 1);
	
		if (personName.get(PersonName.Group.Ideographic, PersonName.Component.FamilyName) != null 
				&& group == PersonName.Group.Alphabetic) {
			StringBuilder ideographicAppendix = personNameToHR(personName, PersonName.Group.Ideographic);
			if (ideographicAppendix != null) {
				builder.append('=').append(ideographicAppendix);
			}

			StringBuilder phoneticAppendix = personNameToHR(personName, PersonName.Group.Phonetic);
			if (phoneticAppendix != null) {
				builder.append('=').append(phoneticAppendix);
			}
		}
	
		return builder;
	}

	/**
	 * See above, but only family and given name, family name first; all groups but alphabetic are appended with =
	 */
	public static String personNameToHRShort(PersonName personName) {
		return Objects.toString(personNameToHRShort(personName, PersonName.Group.Alphabetic));
	}

	/**
	 * This variant never removes the trailing separator and never falls back to "N/A": "Doe, John
	 * " keeps its last space, and an empty group returns an empty builder instead of null, so "="
	 * is appended even for an empty phonetic group.
	 */
	private static StringBuilder personNameToHRShort(PersonName personName, Group group) {
		if (personName == null) {
			return null;
		}
		
		String family = personName.get(group, PersonName.Component.FamilyName);
	
		StringBuilder builder = new StringBuilder(32);
		if (family != null) {
			builder.append(family).append(',');
		}
	
		String given = personName.get(group, PersonName.Component.GivenName);
		if (given != null) {
			builder.append(' ').append(given).append(' ');
		}
	
		if (personName.get(PersonName.Group.Ideographic, PersonName.Component.FamilyName) != null 
				&& group == PersonName.Group.Alphabetic) {
			StringBuilder ideographicAppendix = personNameToHRShort(personName, PersonName.Group.Ideographic);
			if (ideographicAppendix != null) {
				builder.append('=').append(ideographicAppendix);
			}

			StringBuilder phoneticAppendix = personNameToHRShort(personName, PersonName.Group.Phonetic);
			if (phoneticAppendix != null) {
				builder.append('=').append(phoneticAppendix);
			}
		}
	
		return builder;
	}
}
