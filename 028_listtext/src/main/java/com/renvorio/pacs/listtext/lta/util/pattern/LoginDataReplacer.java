/*
 * Substitutes attribute values like its parent, except for fixed-string patterns whose placeholder
 * contains the user-name or password key: those take the current login's user ID or password,
 * URL-encoded.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.URLEncodeUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.dcm4che3.data.Attributes;

public class LoginDataReplacer extends AttributesPatternReplacer {

	/**
	 * Kept here because the parent's field is private.
	 */
	private final List<IAttributesPattern> fields;

	public LoginDataReplacer(List<IAttributesPattern> fields) {
		super(fields);
		this.fields = fields;
	}

	@Override
	public String replace(String template, Attributes attrs, int frame, boolean encodeIllegalChars) {
		String result = template;
		for (IAttributesPattern f : fields) {
			if (f instanceof FixedStringPattern) {
				String placeHolder = f.getPlaceholder();
				String useData = null;
				// The user-name key is tested first; a placeholder containing both keys gets the
				// user ID.
				if (placeHolder.contains(WebParameterPatterns.USERNAME)) {
					useData = URLProviderFactory.getProvider().getLoginInformation().getUserID();
				} else if (placeHolder.contains(WebParameterPatterns.PASSWORD)) {
					useData = URLProviderFactory.getProvider().getLoginInformation().getPassword();
				}
				// Login values are always encoded, whatever encodeIllegalChars says. A null value
				// leaves the placeholder in place, and other fixed strings are skipped entirely.
				if (useData != null) {
					String replacement = URLEncodeUtil.encode(useData);
					result = Pattern.compile(Pattern.quote(placeHolder)).matcher(result).replaceAll(replacement);
				}
			} else {
				result = f.replace(result, attrs, frame, encodeIllegalChars);
			}
		}
		return result;
	}

}
