/*
 * Builds web URLs from a template. Named placeholders such as %patientid are filled from DICOM
 * attributes, and %username and %password from the current login. After that, every %XXXXXXXX%
 * holding eight hex digits is replaced by that tag's value. All inserted values are URL-encoded,
 * and one static replacer shares the unmodifiable pattern list.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.tools.URLEncodeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class WebParameterPatterns {

	protected static final String USERNAME = "username";

	protected static final String PASSWORD = "password";

	private static final List<IAttributesPattern> PATTERNS = Collections.unmodifiableList(Arrays.asList(
			new IAttributesPattern[]{
					new StringAttributesPattern("patientid", Tag.PatientID),
					new StringAttributesPattern("issuerofpatientid", Tag.IssuerOfPatientID),
					new PersonNameAttributesPattern("patientname", Tag.PatientName),
					new StringAttributesPattern("studyuid", Tag.StudyInstanceUID),
					new StringAttributesPattern("studymodalities", Tag.ModalitiesInStudy),
					new StringAttributesPattern("studydesc", Tag.StudyDescription),
					new StringAttributesPattern("accessionnumber", Tag.AccessionNumber),
					new StringAttributesPattern("bodyparts", Tag.BodyPartExamined),
					new FixedStringPattern("username", Messages.getString("Parameter.UserName")),
					new FixedStringPattern("password", Messages.getString("Parameter.Password"))
	}));

	private static final LoginDataReplacer REPLACER = new LoginDataReplacer(PATTERNS);

	public static Iterable<IAttributesPattern> getPatterns() {
		return PATTERNS;
	}

	public static String getReplacementURL(String pattern, Attributes attrs) {
		// A null or empty template returns null rather than an empty URL.
		if (pattern == null || pattern.isEmpty()) {
			return null;
		}
		// Uses frame 0 and turns encoding on for the named placeholders.
		String resultURL = REPLACER.replace(pattern, attrs, 0, true);
		// resolve dicom tags given as %XXXXXXXX%
		int start = 0;
		while (resultURL.indexOf('%', start) >= 0) { //$NON-NLS-1$
			int i1 = resultURL.indexOf('%', start);
			int i2 = resultURL.indexOf('%', i1 + 1);
			if (i2 < 0)
				break;
			String tagName = resultURL.substring(i1 + 1, i2);
			// A tag requires exactly 8 hex characters between two '%' signs. Otherwise the
			// '%' is skipped and the search goes on after it.
			if (i2 - i1 != 9 || !tagName.matches("[0-9A-Fa-f]{8}")) {
				start = i1 + 1;
				continue;
			}
			// Parsed as a long and then narrowed, because values above 7FFFFFFF would make
			// Integer.parseInt throw; narrowing keeps the 32-bit pattern.
			int tag = (int) Long.parseLong(tagName, 16);
			// A tag absent from the attributes inserts an empty string.
			String value = URLEncodeUtil.encode(attrs.getString(tag, ""));
			resultURL = new StringBuilder(resultURL.substring(0, i1)).append(value).append(resultURL.substring(i2 + 1)).toString();
			// Scanning resumes after the inserted value, so '%' signs produced by encoding are not
			// rescanned. For example, "a%00100020%b" with value "X" gives "aXb" and start 2.
			start = i1 + value.length();
		}
		return resultURL;
	}
}
