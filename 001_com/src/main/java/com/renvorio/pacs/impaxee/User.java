/*
 * Builds strings for the logged-in user from the login information: the full name, a family^given
 * PN form, and an XCN form made by prefixing "^" to the PN form.
 */
package com.renvorio.pacs.impaxee;

import com.renvorio.pacs.login.ILoginData;
import com.renvorio.pacs.login.URLProviderFactory;

import org.apache.commons.lang3.StringUtils;

/** Extract information about the user currently logged into impax */
public abstract class User {

	private User() {}

	public static String getUserName() {
		return URLProviderFactory.getProvider().getLoginInformation().getUserFullName();
	}

	/**
	 * Example: family "Smith" with blank given name gives "Smith^"; a blank family name gives the
	 * full name plus "^".
	 */
	public static String getUserNameAsPN() {
		ILoginData data = URLProviderFactory.getProvider().getLoginInformation();
		String familyName = data.getUserNamePart(0);
		if (StringUtils.isNotBlank(familyName)) {
			StringBuilder name = new StringBuilder(familyName);
			name.append('^');
			String givenName = data.getUserNamePart(1);
			if (StringUtils.isNotBlank(givenName)) {
				name.append(givenName);
			}
			return name.toString();
		} else {
			return data.getUserFullName() + "^";
			}
		}

	public static String getUserNameAsXCN() {
		return "^" + getUserNameAsPN();
	}
}
