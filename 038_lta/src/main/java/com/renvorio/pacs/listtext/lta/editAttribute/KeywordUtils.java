package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.login.URLProviderFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Utility class for helper methods used for processing command phrases
 * (keywords).
 *
 */
public class KeywordUtils {

	private static final String USE_KEYWORDS = "listtext.keywords.useKeywords";
	private static final String CONFIGURED_KEYWORDS = "listtext.keywords.configuredKeywords";
	private static final String CONFIGURED_USER_KEYWORDS = "listtext.keywords.configuredUserKeywords";
	private static final String DELIMITER = " ";

	private static final PIconFactory ICON_FACTORY = LTAComponentFactory.instance.createIconFactory(14);
	private static final PIcon USER_ICON = ICON_FACTORY.loadIcon(KeywordUtils.class, "User.svg"); //$NON-NLS-1$
	private static final PIcon ROLE_ICON = ICON_FACTORY.loadIcon(KeywordUtils.class, "Role.svg"); //$NON-NLS-1$



	/**
	 * Convert the given string into a list. Elements are assumed to be
	 * delimited by " ".
	 *
	 * @param value
	 *            The String to be converted into a list.
	 * @param cutOffUserPrefix
	 *            If <code>true</code>, the value of the element is cut down to
	 *            the part behind the "|".
	 * @return The list holding the elements.
	 */
	public static List<String> convertStringIntoList(String value, boolean cutOffUserPrefix) {
		if (value == null || value.isEmpty()) {
			return Collections.emptyList();
		}

		// Consecutive spaces produce empty elements, while trailing ones are dropped by split. The
		// list returned when no prefix is cut is fixed-size.
		List<String> list = Arrays.asList(value.split(DELIMITER));
		if (cutOffUserPrefix) {
			List<String> adjustedList = new ArrayList<>(list.size());

			for (String listElement : list) {
				int pipeIndex = listElement.indexOf('|');
				// The pipe check skips a trailing "|", so "abc|" stays unchanged rather than
				// becoming empty.
				if ((pipeIndex >= 0) && (pipeIndex < listElement.length() - 1)) {
					listElement = listElement.substring(pipeIndex + 1, listElement.length());
				}
				adjustedList.add(listElement);
			}

			return adjustedList;
		}

		return list;
	}

	/**
	 * Shows a dialog that allows to edit keywords, without a value component
	 * to reset afterwards.
	 *
	 * @param component
	 *            The owner component.
	 */
	public static void showEditKeywordsDialog(Component component) {
		showEditKeywordsDialog(component, null);
	}

	/**
	 * Shows a dialog that allows to edit keywords.
	 *
	 * @param component
	 *            The owner component.
	 * @param editValueComponent
	 *            The component for editing a value.
	 */
	public static void showEditKeywordsDialog(Component component, EditValueComponent editValueComponent) {
		// A null role means the configuration is edited at user level, so the user keyword key is
		// used and entries get the user prefix.
		boolean isUserLevel = ConfigurationProviderFactory.getConfig().getRole() == null;
		final String key = isUserLevel ? CONFIGURED_USER_KEYWORDS : CONFIGURED_KEYWORDS;

		Dimension preferredDimension = new Dimension(GUI.getScaledDiagnosticInt(350), GUI.getScaledInt(240));
		final EditableListComponent panel = new EditableListComponent(key, preferredDimension, isUserLevel);
		final MessageDialog dlg = MessageDialog.createMessageDialog(component,
				Messages.getString("EditKeywords.Title"), panel, true, MessageDialog.PLAIN_TYPE, "OK_CANCEL_OPTION"); //$NON-NLS-1$ //$NON-NLS-2$
		dlg.showCenteredInOwner();

		// Changes are saved only on OK. The value component is reset afterwards so that it picks
		// up the new keywords.
		if ("OK_OPTION".equals(dlg.getSelectedOption())) { //$NON-NLS-1$
			panel.saveChanges();
			if (editValueComponent != null) {
				editValueComponent.reset();
			}
		}
	}

	/**
	 * Removes the user prefix from <i>my</i> user-defined keywords.
	 *
	 * @param value
	 *            The value from which keywords should be removed.
	 *
	 * @return The modified value.
	 */
	public static String hideUserPrefixes(String value) {
		// value must not be null. An empty value yields a single empty element, so the result is
		// "".
		List<String> list = Arrays.asList(value.split(DELIMITER));
		String currentEncodedUserId = getEncodedUserId();

		List<String> adjustedList = new ArrayList<>();

		for (String listElement : list) {
			int pipeIndex = listElement.indexOf('|');
			// An element whose only pipe is its last character is kept whole, like an element with
			// no pipe. The same rule holds in the other split helpers.
			if ((pipeIndex >= 0) && (pipeIndex < listElement.length() - 1)) {
				String userPrefix = listElement.substring(0, pipeIndex);
				// Prefixed keywords belonging to other users are dropped entirely rather than
				// shown with their prefix.
				if (currentEncodedUserId.equals(userPrefix)) {
					listElement = listElement.substring(pipeIndex + 1, listElement.length());
					adjustedList.add(listElement);
				}
			} else {
				adjustedList.add(listElement);
			}
		}

		return convertListIntoString(adjustedList);
	}

	/**
	 * @return A list of all configured command phrases.
	 */
	public static List<Keyword> getAllConfiguredKeywords() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		IConfigurationList configList = config.getList(CONFIGURED_KEYWORDS);
		String userKeywords = config.getString(CONFIGURED_USER_KEYWORDS);

		List<Keyword> keywordList = new ArrayList<>();
		PIcon icon;
		boolean showIcons = false;
		if (configList != null && !configList.isEmpty()) {
			// Icons are shown only when both role and user keywords exist. This is the same rule
			// showIcons() uses, so keep the two in step.
			showIcons = userKeywords != null && !userKeywords.isEmpty();
			icon = showIcons ? ROLE_ICON : null;
			for (IConfigurationProvider keywordsConfigProvider : configList) {
				String name = keywordsConfigProvider.getString("name"); //$NON-NLS-1$
				// A null user prefix marks a role-level keyword.
				keywordList.add(new Keyword(name, icon, null));
			}
		}
		if (userKeywords != null) {
			// Prefixes are cut off for display, but every user keyword is tagged with the current
			// user's prefix. This assumes the stored string holds only this user's entries.
			List<String> userKeywordsList = convertStringIntoList(userKeywords, true);
			icon = showIcons ? USER_ICON : null;
			String encodedUserId = getEncodedUserId();
			for (String userKeyword : userKeywordsList) {
				keywordList.add(new Keyword(userKeyword, icon, encodedUserId));
			}
		}

		// Sorting decides which match getMatchingKeyword returns when several have equal text.
		Collections.sort(keywordList, CaseInsensitiveComparator.INSTANCE);
		return keywordList;
	}

	/**
	 * @return <code>true</code> if the keywords should be used,
	 *         <code>false</code> if not.
	 */
	public static boolean useKeywords() {
		return ConfigurationProviderFactory.getConfig().getBoolean(USE_KEYWORDS);
	}

	/**
	 * @return <code>true</code> if icons should be used,
	 *         <code>false</code> if not.
	 */
	public static boolean showIcons() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		IConfigurationList configList = config.getList(CONFIGURED_KEYWORDS);
		String userKeywords = config.getString(CONFIGURED_USER_KEYWORDS);

		if (configList != null && !configList.isEmpty()) {
			return userKeywords != null && !userKeywords.isEmpty();
		}
		return false;
	}

	/**
	 * @param value
	 *            The current value.
	 * @param preferUserKeyword
	 *            Whether a user defined Command Phrase is preferred over one
	 *            that is not user defined.
	 *
	 * @return The Command Phrase that matches the given <code>value</code>
	 *         (ignoring case). A match of the preferred kind is returned
	 *         first; otherwise the last match found is returned. If nothing
	 *         matches, <code>null</code> is returned.
	 */
	public static Keyword getMatchingKeyword(String value, boolean preferUserKeyword) {
		Keyword matchingKeyword = null;

		if (value != null) {
			String text = value.trim();
			String userPrefix = null;

			List<Keyword> keywordList = getAllConfiguredKeywords();
			for (Keyword keyword : keywordList) {
				if (text.equalsIgnoreCase(keyword.getKeyword())) {
					userPrefix = keyword.getUserPrefix();
					matchingKeyword = keyword;
					// && binds tighter than ||, so this returns at once for a user keyword when
					// one is preferred, or a non-user keyword otherwise. getUserPrefix must not be
					// null here, or isEmpty throws.
					if (preferUserKeyword && !userPrefix.isEmpty() || !preferUserKeyword && userPrefix.isEmpty()) {
						return matchingKeyword;
					}
				}
			}

		}
		// With no match of the preferred kind, this is the last match in sorted order, or null
		// when nothing matched or value is null.
		return matchingKeyword;
	}

	/**
	 * @param fullKeyword
	 *            The keyword for which the user prefix should be extracted.
	 *
	 * @return The user prefix of the given keyword.
	 */
	static String getKeywordUserPrefix(String fullKeyword) {
		if (fullKeyword != null) {
			int pipeIndex = fullKeyword.indexOf('|');
			if (pipeIndex >= 0 && pipeIndex < fullKeyword.length() - 1) {
				return fullKeyword.substring(0, pipeIndex);
			}
		}

		return null;
	}

	/**
	 * @param fullKeyword
	 *            The keyword whose word component should be extracted.
	 *
	 * @return The word component of the given keyword.
	 */
	static String getKeyword(String fullKeyword) {
		if (fullKeyword != null) {
			int pipeIndex = fullKeyword.indexOf('|');
			if (pipeIndex >= 0 && pipeIndex < fullKeyword.length() - 1) {
				return fullKeyword.substring(pipeIndex + 1, fullKeyword.length());
			}
		}

		// A value without a usable pipe is returned unchanged, including null.
		return fullKeyword;
	}

	/**
	 * Converts a {@link List} into a String object where the elements are
	 * separated by a blank character.
	 *
	 * @param list
	 *            The list that should be converted into a String object.
	 *
	 * @return The string of the list elements.
	 */
	static String convertListIntoString(List<String> list) {
		return convertListIntoString(list, false);
	}

	/**
	 * Converts a {@link List} into a String object where the elements are
	 * separated by a blank character.
	 *
	 * @param list
	 *            The list that should be converted into a String object.
	 * @param addUserPrefix
	 *            Whether a user prefix should be added to the elements.
	 *
	 * @return The string of the list elements.
	 */
	static String convertListIntoString(List<String> list, boolean addUserPrefix) {
		if (list != null) {
			StringBuilder builder = new StringBuilder();
			for (String element : list) {
				if (addUserPrefix) {
					// The prefix is recomputed for each element. It belongs to the currently
					// logged-in user, not to whoever owned the element before.
					builder.append(getEncodedUserId());
					builder.append('|');
				}

				builder.append(element);
				builder.append(DELIMITER);
			}

			// trim removes the trailing delimiter. It also strips leading blanks of the first
			// element, and an empty list gives "".
			return builder.toString().trim();
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return An encoded version of the current USER ID (as user prefix).
	 */
	static String getEncodedUserId() {
		String userId = URLProviderFactory.getProvider().getLoginInformation().getUserID();
		// UTF-8 is fixed so that the same user ID yields the same prefix on every platform. Stored
		// user keywords depend on this prefix staying stable.
		byte[] bytes = userId.getBytes(StandardCharsets.UTF_8);
	    Checksum checksum = new CRC32();
	    checksum.update(bytes, 0, bytes.length);
	    // The CRC32 value lies in 0..2^32-1. BigInteger.toByteArray adds a leading zero byte when
	    // the top bit is set, giving 4 or 5 bytes (fewer for small values) before encoding.
	    String encodedUserId = Base64.getEncoder().encodeToString(BigInteger.valueOf(checksum.getValue()).toByteArray());
		// Base64 of up to five bytes is 8 characters, so any prefix is cut to its first 6.
		// Different user IDs can map to the same prefix, so a prefix identifies a user only by
		// checksum, not uniquely.
		return encodedUserId.length() > 6 ?  encodedUserId.substring(0, 6) : encodedUserId;
	}
}
