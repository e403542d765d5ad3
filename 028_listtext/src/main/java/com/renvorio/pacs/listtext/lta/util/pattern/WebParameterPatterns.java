package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.listtext.integration.Messages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class WebParameterPatterns {

	protected static final String USERNAME = "username";

	protected static final String PASSWORD = "password";

	/**
	 * Fixed placeholder set for web URLs. The order is the substitution order used by REPLACER.
	 */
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
		if (pattern == null || pattern.isEmpty()) {
			return null;
		}
		// Frame 0 and URL-encoding are always used for web URLs.
		String resultURL = REPLACER.replace(pattern, attrs, 0, true);
		// resolve dicom tags given as %XXXXXXXX%
		while (resultURL.contains("%")) { //$NON-NLS-1$
			int i1 = resultURL.indexOf('%');
			int i2 = resultURL.indexOf('%', i1 + 1);
			// This requires exactly 8 characters between the first two '%' signs. Otherwise the
			// loop stops and any later tags stay as they are.
			if (i2 < 0 || i2 - i1 != 9)
				break;
			String tagName = resultURL.substring(i1 + 1, i2);
			// Non-hex text between the signs throws NumberFormatException.
			int tag = Integer.parseInt(tagName, 16);
			String value = attrs.getString(tag, "");
			resultURL = new StringBuilder(resultURL.substring(0, i1)).append(value).append(resultURL.substring(i2 + 1)).toString();
		}
		return resultURL;
	}
}
