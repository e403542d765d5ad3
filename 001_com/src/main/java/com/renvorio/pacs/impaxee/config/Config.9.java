package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Provider code for compile time safe access to configuration.
 */
public class Config {
	/**
	 * The provider is fetched once, when this class is first initialized, and every accessor below
	 * reads and writes through it. A provider created later by the factory is never seen here. If
	 * the factory call throws during initialization, the whole Config class fails to load and
	 * every nested accessor becomes unusable.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

	public static class impaxee {
		public static class jvision {
			public static class MAPPING {
				/**
				 * Registers a change listener for the <code>impaxee.jvision.MAPPING</code> subtree.
				 *
				 * @see IConfigurationChangeListener
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					// The path of the subtree is registered here, so a single listener covers
					// every key nested under MAPPING. This method is named differently from the
					// per-key registerChangeListener methods, so callers must not mix the two up
					// when searching for registrations.
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				/**
				 * @return full path to the <code>impaxee.jvision.MAPPING</code> subtree
				 */
				public static String getKey() {
					// Each nested key path below starts with this exact prefix. Renaming the
					// subtree means changing every literal in this file, since none of them are
					// built from this method.
					return "impaxee.jvision.MAPPING";
				}
				public static class DisplayFontStyle {
					/**
					 * @return configuration value for the <code>DisplayFontStyle</code> key
					 */
					public static long get() {
						// The value is read from the provider on every call and nothing is cached
						// in this class. Each call therefore reflects the latest value the
						// provider holds, including changes made at runtime.
						return configurationProvider.getLong(getKey());
					}
					/**
					 * @param value for the <code>DisplayFontStyle</code> key
					 */
					public static void set(long value) {
						// The value is written straight to the provider. Any listeners registered
						// on this key or on the MAPPING subtree are notified only as far as the
						// provider does so; this class adds no notification of its own.
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>DisplayFontStyle</code> key
					 */
					public static String getKey() {
						// This literal must equal the parent key plus "." plus the class name.
						// getDescription repeats it separately, so both places must be changed
						// together.
						return "impaxee.jvision.MAPPING.DisplayFontStyle";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						// The key is repeated as a literal instead of calling getKey(). If the two
						// ever differ, the description will belong to another key. The text is
						// wrapped in html tags on the assumption that the looked-up description is
						// already html-safe.
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.DisplayFontStyle")+"</html>";
					}
				}
				public static class DisplayFontSize {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>DisplayFontSize</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.DisplayFontSize";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.DisplayFontSize")+"</html>";
					}
				}
				public static class DisplayFontFace {
					/**
					 * @return configuration value for the <code>DisplayFontFace</code> key
					 */
					public static String get() {
						// This is a string-typed key, unlike the numeric font settings. Reading it
						// through getLong elsewhere would not match the type stored here.
						return configurationProvider.getString(getKey());
					}
					/**
					 * @param value for the <code>DisplayFontFace</code> key
					 */
					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}
					/**
					 * @return full path to the <code>DisplayFontFace</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.DisplayFontFace";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.DisplayFontFace")+"</html>";
					}
				}
				/**
				 * The colour keys come in pairs. One key has no suffix and its twin ends in _mono.
				 * Each pair is read and written independently, so setting one never changes the
				 * other.
				 */
				public static class HighlightColor {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>HighlightColor</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.HighlightColor";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.HighlightColor")+"</html>";
					}
				}
				public static class HighlightColor_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>HighlightColor_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.HighlightColor_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.HighlightColor_mono")+"</html>";
					}
				}
				public static class InputColor {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>InputColor</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.InputColor";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.InputColor")+"</html>";
					}
				}
				public static class InputColor_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>InputColor_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.InputColor_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.InputColor_mono")+"</html>";
					}
				}
				public static class MappingColor {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColor</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColor";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColor")+"</html>";
					}
				}
				public static class MappingColor_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColor_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColor_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColor_mono")+"</html>";
					}
				}
				public static class MappingColorPreStudies1 {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies1</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies1";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies1")+"</html>";
					}
				}
				public static class MappingColorPreStudies1_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies1_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies1_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies1_mono")+"</html>";
					}
				}
				public static class MappingColorPreStudies2 {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies2</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies2";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies2")+"</html>";
					}
				}
				public static class MappingColorPreStudies2_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies2_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies2_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies2_mono")+"</html>";
					}
				}
				public static class MappingColorMergedStudies {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorMergedStudies</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorMergedStudies";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorMergedStudies")+"</html>";
					}
				}
				public static class MappingColorMergedStudies_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorMergedStudies_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorMergedStudies_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorMergedStudies_mono")+"</html>";
					}
				}
				/**
				 * Like every other numeric key here, this is a long. The accessor enforces no
				 * lower or upper bound, so any range check has to happen where the value is used.
				 */
				public static class MinimumSize {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MinimumSize</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MinimumSize";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MinimumSize")+"</html>";
					}
				}
				public static class PrintFontFace {
					/**
					 * @return configuration value for the <code>PrintFontFace</code> key
					 */
					public static String get() {
						return configurationProvider.getString(getKey());
					}
					/**
					 * @param value for the <code>PrintFontFace</code> key
					 */
					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}
					/**
					 * @return full path to the <code>PrintFontFace</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.PrintFontFace";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.PrintFontFace")+"</html>";
					}
				}
				/**
				 * This scale is stored as a whole number (long). A fractional scale cannot be kept
				 * under this key without changing its type, and with it every reader of this key.
				 */
				public static class PrintFontScale {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>PrintFontScale</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.PrintFontScale";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.PrintFontScale")+"</html>";
					}
				}
				public static class PrintFontStyle {
					/**
					 * @return configuration value for the <code>PrintFontStyle</code> key
					 */
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					/**
					 * @param value for the <code>PrintFontStyle</code> key
					 */
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>PrintFontStyle</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.PrintFontStyle";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.PrintFontStyle")+"</html>";
					}
				}
				/**
				 * This maximum is stored separately from the other print font settings. Nothing in
				 * this class checks it against PrintFontScale or against DisplayFontSize.
				 */
				public static class MaximumPrintFontSize {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MaximumPrintFontSize</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MaximumPrintFontSize";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MaximumPrintFontSize")+"</html>";
					}
				}
				public static class UseDifferentColoredPriors {
					public static boolean get() {
						// This is a boolean key. Its stored type must stay boolean for this get
						// and for the matching set to agree with what the provider holds.
						return configurationProvider.getBoolean(getKey());
					}
					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}
					/**
					 * @return full path to the <code>UseDifferentColoredPriors</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.UseDifferentColoredPriors";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.UseDifferentColoredPriors")+"</html>";
					}
				}
				public static class ColorizePriorsDemographics {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}
					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}
					/**
					 * @return full path to the <code>ColorizePriorsDemographics</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.ColorizePriorsDemographics";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.ColorizePriorsDemographics")+"</html>";
					}
				}
				public static class UseAnonymousMode {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}
					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}
					/**
					 * @return full path to the <code>UseAnonymousMode</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.UseAnonymousMode";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.UseAnonymousMode")+"</html>";
					}
				}
				/**
				 * This key is string-typed. Any check of which values are allowed must be done by
				 * the caller or the provider, because this accessor passes values through
				 * unchanged.
				 */
				public static class LevelOfDetail {
					/**
					 * @return value of the <code>LevelOfDetail</code> key
					 */
					public static String get() {
						// The string is returned exactly as the provider gives it back. Nothing
						// here trims it, validates it or replaces a missing value with a default.
						return configurationProvider.getString(getKey());
					}
					/**
					 * @param value for the <code>LevelOfDetail</code> key
					 */
					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}
					/**
					 * @return full path to the <code>LevelOfDetail</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.LevelOfDetail";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.LevelOfDetail")+"</html>";
					}
				}


				/* *************************** Configuration Lists ****************************** */

				/**
				 * For all listed identifiers, the keys are beneath the specified key.
				 */
				public static class demographics {
					/**
					 * A fresh call to the provider is made on each invocation. Callers that need a
					 * stable view across several reads should keep the returned list rather than
					 * calling this method repeatedly.
					 */
					public static IConfigurationList getList() {
						// This path is written out again here instead of calling getKey(). The two
						// literals must stay identical, or the list would be read from a different
						// subtree than the one change listeners are registered on.
						return configurationProvider.getList("impaxee.jvision.MAPPING.demographics");
					}
					/**
					 * The nested classes of a list expose only descriptions. They have no get or
					 * set, because their values live inside each entry of the list returned by
					 * getList(), not at a single fixed key.
					 */
					public static class name {
						public static String getDescription() {
							// The description path is the list key plus the member name. It must
							// follow the same spelling as the field name used inside list entries
							// so that the description matches.
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.name")+"</html>";
						}

					}
					public static class conditionText {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.conditionText")+"</html>";
						}

					}
					public static class autosort {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.autosort")+"</html>";
						}

					}
					public static class definition {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.definition")+"</html>";
						}

					}
					/**
					 * @return full path to the <code>demographics</code> subtree
					 */
					public static String getKey() {
						// Listeners registered through this key watch the whole demographics
						// subtree. They are therefore expected to fire for changes to any entry or
						// member, not only for a change to the list as a whole.
						return "impaxee.jvision.MAPPING.demographics";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}
				}
			}

		}
	}
}
