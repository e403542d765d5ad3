package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.security.role.RoleManagerFactory;
import com.dordarex.util.expressions.BooleanExpression;
import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared utility functions working with configuration.
 *  
 */
public class ConfigUtils {

	/**
	 * Compiled conditions, cached by key.
	 */
	private static final Hashtable<String, BooleanExpression> 
		COMPILED_CONDITIONS = new Hashtable<>();

	/**
	 * CDATA start string.
	 */
	private static final String CDATA_START = "<![CDATA["; //$NON-NLS-1$
	/**
	 * CDATA end string.
	 */
	private static final String CDATA_END = "]]>"; //$NON-NLS-1$

	/**
	 * Returns the enterprise level configuration provider if roles are supported or the
	 * default configuration provider otherwise
	 * 
	 * @return the {@link IConfigurationProvider} at the enterprise level
	 */
	public static IConfigurationProvider getEnterpriseLevelConfiguration() {
		// With role support the enterprise role's configuration is used so that values apply above
		// user and site level.
		if (ConfigurationProviderFactory.getConfig().isSupportingRoles()) {
			return ConfigurationProviderFactory.getAdministrationFactory().getConfigForRole(
							RoleManagerFactory.getInstance().getEnterpriseRole().getFullPath());
		} else {
			return ConfigurationProviderFactory.getConfig();
		}
	}
	
	/**
	 * Returns the first configuration provider matching the given evaluation context <code>ec</code>.
	 * It can be determined whether it is a Boolean Expression of the old format as a String or a Boolean XML Text object.
	 * The <code>conditionAttrNameOldString</code> handles the old format, the <code>conditionAttrNameNewText</code> the new XML Text format.
	 * 
	 * @param ec
	 *            the evaluation context
	 * @param list
	 *            an IConfigurationList of IConfigurationProvider to test
	 * @param conditionAttrNameOldString
	 *            the name of the condition element in the old String format
	 * @param conditionAttrNameNewText
	 * 			the name of the condition element in the XML Text format

	 * @return the {@link IConfigurationProvider} for further work or null, if there is no provider matching the <code>ec</code>
	 */
	public static IConfigurationProvider getFirstMatchOfList(
			IEvaluationContext ec, IConfigurationList list,
			String conditionAttrNameOldString,
			String conditionAttrNameNewText) {

		IConfigurationProvider firstMatch = null;
		for (Iterator<IConfigurationProvider> it = list.iterator(); it.hasNext();) {
			IConfigurationProvider cp = it.next();
			// The new text condition takes precedence; the old string attribute is only checked
			// when the new one is absent.
			if ((conditionAttrNameNewText != null)
					&& (cp.exists(conditionAttrNameNewText))) {
				String conditionString = cp.getText(conditionAttrNameNewText);
				BooleanExpression cond;
				try {
					cond = new BooleanExpression(conditionString);
				} catch (Exception e) {
					// A condition that fails to parse skips this provider instead of aborting the
					// whole search.
					continue;
				}
				if (cond.evaluate(ec)) {
					firstMatch = cp;
					break;
				}
			} else
			// check this attribute only, if the former was not found
			if ((conditionAttrNameOldString != null)
					&& (cp.exists(conditionAttrNameOldString))) {
				String conditionString = cp.getText(conditionAttrNameOldString);
				BooleanExpression cond;
				try {
					cond = new BooleanExpression(conditionString);
				} catch (Exception e) {
					continue;
				}
				if (cond.evaluate(ec)) {
					firstMatch = cp;
					break;
				}
			}
		} // for
		return firstMatch;
	}

	/**
	 * Unlike getFirstMatchOfList, an empty condition counts as a match and parse exceptions
	 * propagate to the caller; entries without either condition attribute are never included.
	 */
	public static Map<String, IConfigurationProvider> getAllMatchesOfList(
			IEvaluationContext ec, IConfigurationList sec,
			String conditionAttrNameOldString,
			String conditionAttrNameNewText) {
		Map<String, IConfigurationProvider> result = new HashMap<>();
		Map<String, IConfigurationProvider> listEntries = sec.getChildrenItems();
		for (Map.Entry<String, IConfigurationProvider> entry : listEntries.entrySet()) {
			IConfigurationProvider cp = entry.getValue();
			if ((conditionAttrNameNewText != null)
					&& (cp.exists(conditionAttrNameNewText))) {
				String conditionString = cp.getText(conditionAttrNameNewText);
				BooleanExpression cond = new BooleanExpression(conditionString);
				if (cond.isEmpty() || cond.evaluate(ec)) {
					result.put(entry.getKey(), cp);
				}

			} else
			// check this attribute only, if the former was not found
			if ((conditionAttrNameOldString != null)
					&& (cp.exists(conditionAttrNameOldString))) {
				String conditionString = cp.getString(conditionAttrNameOldString);
				// Old format values may be wrapped in a CDATA section, e.g. "<![CDATA[a]]>"
				// becomes "a" before parsing.
				if (conditionString.startsWith(CDATA_START) && conditionString.endsWith(CDATA_END)) {
					conditionString = conditionString.substring(CDATA_START.length());
					conditionString = conditionString.substring(0, conditionString.length() - CDATA_END.length());
				}
				BooleanExpression cond = new BooleanExpression(conditionString);
				if (cond.isEmpty() || cond.evaluate(ec)) {
					result.put(entry.getKey(), cp);
				}
			}
		}
		return result;
	}

	/**
	 * Evaluates condition defined by <code>expression</code> against data
	 * described by <code>evaluableData</code>. Compiled expression are cached
	 * using <code>cacheKey</code>.
	 * 
	 * @param expression
	 *            condition
	 * @param evaluableData
	 *            Evaluable data.
	 * @param cacheKey
	 *            key used for internal expression caching
	 * @return true if conditions is met.
	 */
	public static boolean evaluate(String expression,
			IEvaluableData evaluableData, String cacheKey) {
		// The cache is keyed only by cacheKey, so a different expression passed later with the
		// same key still evaluates the first compiled one.
		BooleanExpression c = COMPILED_CONDITIONS.get(cacheKey);
		if (c == null) {
			c = new BooleanExpression(expression);
			COMPILED_CONDITIONS.put(cacheKey, c);
		}

		return c.evaluate(evaluableData);
	}

}
