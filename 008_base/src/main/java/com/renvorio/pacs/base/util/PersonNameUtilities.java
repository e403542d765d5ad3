package com.renvorio.pacs.base.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.PersonName.Component;
import org.dcm4che3.data.PersonName.Group;

public class PersonNameUtilities {
	/**
	 * Formats a short standard name<br>
	 * Name is composed of family name,given name, and middle name<br>
	 * If {@code null} is returned, no valid name was provided
	 * 
	 * @return A short standard name in the form "FAMILY, GIVEN MIDDLE"
	 */
	public static String personNameToHRReverseShort(PersonName name) {
		if (name == null) {
			return null;
		}
		StringBuilder res = personNameToHRReverseShort(name, Group.Alphabetic, false);
		if (res == null) {
			return null;
		}
		return res.toString();
	}
	
	/**
	 * Formats a short standard name <li>Name is composed of family name,given name, and middle name <br>
	 * only for alphabetic group, adds the ideographic and phonetic groups <br>
	 * If {@code null} is returned, no valid name was provided
	 * 
	 * @return A short standard name in the form "FAMILY, GIVEN MIDDLE(IDEOGRAPHIC)[PHONETIC]"
	 */
	public static String personNameToHRReverseShortMultiLanguage(PersonName name) {
		if (name == null) {
			return null;
		}
		StringBuilder res = personNameToHRReverseShort(name, Group.Alphabetic, true);
		if (res == null) {
			return null;
		}
		return res.toString();
	}
	
	/**
	 * @param addGroups add the other name representations like ideographic name
	 */
	private static StringBuilder personNameToHRReverseShort(PersonName name, Group group, boolean addGroups) {
		if(name == null)
			return null;
		String familyName = name.get(group, Component.FamilyName);
		StringBuilder sb = new StringBuilder(32);
		if(familyName != null) 
			sb.append(familyName).append(',');

		String given = name.get(group, Component.GivenName);
		if(given != null) 
			sb.append(' ').append(given).append(' ');

		String middle = name.get(group, Component.MiddleName);
		if(middle != null) 
			sb.append(middle).append(' ');
		
		// Every append ends with a separator, so deleting the last char trims it. Family SMITH
		// with given JOHN gives "SMITH, JOHN", and family alone gives "SMITH" with its comma
		// removed.
		if (sb.length() >= 1){
			sb.deleteCharAt(sb.length()-1);
			if (addGroups) {
				// Ideographic and phonetic parts are added only when an ideographic family name
				// exists. The Alphabetic check and addGroups false keep the recursion one level
				// deep.
				if (name.get(Group.Ideographic, Component.FamilyName) != null) { // only if not empty
					if (group == Group.Alphabetic){
						StringBuilder ideographic = personNameToHRReverseShort(name, Group.Ideographic, false);
						if (ideographic != null) {
							sb.append('(').append(ideographic).append(')');
						}
						StringBuilder hannyu = personNameToHRReverseShort(name, Group.Phonetic, false);
						if (hannyu != null) {
							sb.append('[').append(hannyu).append(']');
						}
					}
				}
			}
		} else {
			// An empty alphabetic group becomes "N/A". Empty ideographic or phonetic groups return
			// null, so no empty brackets are appended.
			if (group == Group.Alphabetic) {
				sb = new StringBuilder("N/A"); // Not Available
			} else {
				return null;
			}
		}
		return sb;
	}
	
	/**
	 * Formats a reverse standard name<br>
	 * Name is composed of family name,given name, middle name, prefix, and suffix<br>
	 * If "" is returned, no valid name was provided
	 * 
	 * @return A standard name in the form "FAMILY, GIVEN MIDDLE PREFIX SUFFIX"
	 */
	public static String personNameToHRReverse(PersonName name) {
		if (name == null) {
			return null;
		}
		StringBuilder res = personNameToHRReverse(name, Group.Alphabetic);
		if (res == null) {
			return "";
		}
		return res.toString();
	}

	private static StringBuilder personNameToHRReverse(PersonName name, Group group) {
		if(name == null)
			return null;
		StringBuilder sb = new StringBuilder(32);
		String familyName = name.get(group, Component.FamilyName);
		if(familyName != null) 
			sb.append(familyName).append(',');

		String given = name.get(group, Component.GivenName);
		if(given != null) 
			sb.append(' ').append(given).append(' ');

		String middle = name.get(group, Component.MiddleName);
		if(middle != null) 
			sb.append(middle).append(' ');

		String prefix = name.get(group, Component.NamePrefix);
		if(prefix != null) 
			sb.append(prefix).append(' ');

		String suffix = name.get(group, Component.NameSuffix);
		if(suffix != null) 
			sb.append(suffix).append(' ');
		
		
		// This uses the same trimming and "N/A" rule as the short form. Ideographic and phonetic
		// groups are always added here, with no flag.
		if (sb.length() >= 1){
			sb.deleteCharAt(sb.length()-1);
			if (name.get(Group.Ideographic, Component.FamilyName) != null) { // only if not empty
				if (group == Group.Alphabetic){
					StringBuilder ideographic = personNameToHRReverse(name, Group.Ideographic);
					if (ideographic != null) {
						sb.append('(').append(ideographic).append(')');
					}
					StringBuilder hannyu = personNameToHRReverse(name, Group.Phonetic);
					if (hannyu != null) {
						sb.append('[').append(hannyu).append(']');
					}
				}
			}
		} else {
			if (group == Group.Alphabetic) {
				sb = new StringBuilder("N/A"); // Not Available
			} else {
				return null;
			}
		}
		return sb;
	}
	
	/**
	 * Formats a standard name<br>
	 * Name is composed of prefix, given name, middle name, family name, and suffix
	 * 
	 * @return A standard name, in the form "PREFIX GIVEN MIDDLE FAMILY SUFFIX"
	 */
	public static String personNameToHR(PersonName name) {
		// The helper returns null for a null name, so name must not be null here.
		StringBuilder res = personNameToHR(name, Group.Alphabetic);
		return res.toString();
	}
	
	/**
	 * Formats a standard name<br>
	 * Name is composed of prefix, given name, middle name, family name, and suffix
	 * 
	 * @return A standard name, in the form "PREFIX GIVEN MIDDLE FAMILY SUFFIX"
	 */
	private static StringBuilder personNameToHR(PersonName name, Group group) {
		if(name == null)
			return null;
		StringBuilder sb = new StringBuilder(32);
		String prefix = name.get(group, Component.NamePrefix);
		if(prefix != null) 
			sb.append(prefix).append(' ');

		String given = name.get(group, Component.GivenName);
		if(given != null) 
			sb.append(given).append(' ');

		String middle = name.get(group, Component.MiddleName);
		if(middle != null) 
			sb.append(middle).append(' ');

		String family = name.get(group, Component.FamilyName);
		if(family != null) 
			sb.append(family).append(' ');

		String suffix = name.get(group, Component.NameSuffix);
		if(suffix != null) 
			sb.append(suffix).append(' ');
		
		
		if (sb.length() >= 1){
			sb.deleteCharAt(sb.length()-1);
			// Groups are joined by '=', as in "JOHN SMITH=ideographic=phonetic", only when an
			// ideographic family name exists.
			if (name.get(Group.Ideographic, Component.FamilyName) != null) { // only if not empty
				if (group == Group.Alphabetic){
					StringBuilder ideographic = personNameToHR(name, Group.Ideographic);
					if (ideographic != null) {
						sb.append('=').append(ideographic);
					}
					StringBuilder hannyu = personNameToHR(name, Group.Phonetic);
					if (hannyu != null) {
						sb.append('=').append(hannyu);
					}
				}
			}
		} else {
			if (group == Group.Alphabetic) {
				sb = new StringBuilder("N/A"); // Not Available
			} else {
				return null;
			}
		}
		return sb;
	}
	
	/**
	 * Formats a short standard name<br>
	 * Name is composed of family name and given name
	 * 
	 * @return A short standard name, in the form "FAMILY, GIVEN"
	 */
	public static String personNameToHRShort(PersonName name) {
		StringBuilder res = personNameToHRShort(name, Group.Alphabetic);
		return res.toString();
	}
	
	/**
	 * Formats a short standard name<br>
	 * Name is composed of family name and given name
	 * 
	 * @return A short standard name, in the form "FAMILY, GIVEN"
	 */
	private static StringBuilder personNameToHRShort(PersonName name, Group group) {
		if(name == null)
			return null;
		StringBuilder sb = new StringBuilder(32);
		String familyName = name.get(group, Component.FamilyName);
		if(familyName != null) 
			sb.append(familyName).append(',');

		String given = name.get(group, Component.GivenName);
		if(given != null) 
			sb.append(' ').append(given).append(' ');

		// This form keeps the trailing separator and never substitutes "N/A". Family SMITH with
		// given JOHN gives "SMITH, JOHN ", and an empty name gives "".
		if (name.get(Group.Ideographic, Component.FamilyName) != null) { // only if not empty
			if (group == Group.Alphabetic) {
				StringBuilder ideographic = personNameToHRShort(name, Group.Ideographic);
				if (ideographic != null) {
					sb.append('=').append(ideographic);
				}
				StringBuilder hannyu = personNameToHRShort(name, Group.Phonetic);
				if (hannyu != null) {
					sb.append('=').append(hannyu);
				}
			}
		}
		return sb;
	}
	
	/**
	 * Parse a name in the form "FAMILY, GIVEN MIDDLE" to PersonName
	 * 
	 * @return PersonName
	 * @throws java.text.ParseException if unknown format
	 */
	public static PersonName parseFromReverseShort(String name) throws java.text.ParseException {
		if (name == null) {
			return null;
		}
		// split drops trailing empty strings, so "SMITH," is a single part and ",," gives no parts
		// at all.
		String[] nameParts = name.split(",");
		if (nameParts.length == 0) {
			return null;
		}
		String[] components = null;
		// Without a comma, the words are taken in order as family, given and middle name.
		// Components that are absent stay null.
		if (nameParts.length == 1){
			components = new String[3];
			String[] subs = nameParts[0].split(" ");
			int n = 0;
			for (int i=0; i < subs.length && n < components.length; i++) {
				if (subs[i].length() > 0) {
					components[n++] = subs[i].trim();
				}
			}
		} else if (nameParts.length == 2){
			List<String> givenname = new ArrayList<String>();
			// Empty strings from repeated spaces are skipped. Only the first two words after the
			// comma are used, as given and middle name.
			String[] middlenames = nameParts[1].split(" ");
			for (String middlename : middlenames) {
				if (middlename.length() > 0 && !middlename.equals(" ")) {
					givenname.add(middlename);
				}
			}
			components = new String[1 + givenname.size()];
			components[0] = nameParts[0].trim(); // Lastname
			for (int i=0; i < givenname.size(); i++) {
				components[i + 1] = givenname.get(i).trim();
			}
		} else {
			// Three or more non-empty parts, as in "A, B, C", are rejected.
			throw new java.text.ParseException("Unknown format", 0);
		}
		PersonName personName = new PersonName();
		if (components.length == 0){
			return null;
		}
		if (components.length > 0){ 
			personName.set(Component.FamilyName, components[0]);
		}
		if (components.length > 1){ 
			personName.set(Component.GivenName, components[1]);
		}
		if (components.length > 2){ 
			personName.set(Component.MiddleName, components[2]);
		}
		return personName;
	}
}
