package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Static accessors for the configuration tree: the nested class names repeat the dot-separated key
 * path, so impaxee.jvision.SEQPANEL.FontSize reads the key "impaxee.jvision.SEQPANEL.FontSize".
 * Renaming a nested class does not change its key; renaming a key string does not rename the
 * class, so keep both in step by hand.
 */
public class Config {
	/**
	 * Fetched once when Config is first initialized and shared by every accessor; all reads,
	 * writes and listener registrations go through this one provider.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

	public static class impaxee {

		public static class jvision {

			/**
			 * Groups the SEQLABEL keys; the listener registered here is attached to the group key
			 * itself, not to each child key.
			 */
			public static class SEQLABEL {
				/**
				 * Registers on the group key "impaxee.jvision.SEQLABEL"; leaf classes offer
				 * registerChangeListener for their own key instead.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SEQLABEL", listener);
				}

				public static String getKey() {
					return "impaxee.jvision.SEQLABEL";
				}

				/**
				 * Each leaf class repeats one pattern: get and set of a typed value, getKey
				 * returning the same literal, a listener hook on that key and an HTML-wrapped
				 * description. When adding a key, copy the string into all five methods
				 * identically, since a typo in one reads or writes a different key without any
				 * error here.
				 */
				public static class UseMapping {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQLABEL.UseMapping");
					}

					/**
					 * Writes through the shared provider, so any listener registered on this key
					 * through this class or elsewhere sees the change the provider reports.
					 */
					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQLABEL.UseMapping", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQLABEL.UseMapping";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener("impaxee.jvision.SEQLABEL.UseMapping", listener);
					}

					/**
					 * Wraps the text from KeyDescriptions in html tags so Swing components render
					 * it as HTML; callers must not add their own wrapper or the markup nests.
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQLABEL.UseMapping")
								+ "</html>";
					}
				}

				public static class ShowTooltips {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQLABEL.ShowTooltips");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQLABEL.ShowTooltips", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQLABEL.ShowTooltips";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQLABEL.ShowTooltips", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQLABEL.ShowTooltips")
								+ "</html>";
					}
				}

				/**
				 * A list-valued key with no get or set of a single value; entries are read through
				 * the IConfigurationList returned by getList.
				 */
				public static class demographics {
					public static IConfigurationList getList() {
						return configurationProvider.getList("impaxee.jvision.SEQLABEL.demographics");
					}

					/**
					 * name, conditionText and definition hold only descriptions; their keys sit
					 * under the demographics list and have no accessors of their own here.
					 */
					public static class name {

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQLABEL.demographics.name")
									+ "</html>";
						}

					}

					public static class conditionText {

						public static String getDescription() {
							return "<html>" + KeyDescriptions
									.getDescription("impaxee.jvision.SEQLABEL.demographics.conditionText") + "</html>";
						}

					}

					public static class definition {

						public static String getDescription() {
							return "<html>" + KeyDescriptions
									.getDescription("impaxee.jvision.SEQLABEL.demographics.definition") + "</html>";
						}

					}

					public static String getKey() {
						return "impaxee.jvision.SEQLABEL.demographics";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQLABEL.demographics", listener);
					}

				}

				/**
				 * Boolean flag, read and written like the other SEQLABEL switches.
				 */
				public static class UseFirstImagesForTokens {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQLABEL.UseFirstImagesForTokens");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQLABEL.UseFirstImagesForTokens", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQLABEL.UseFirstImagesForTokens";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQLABEL.UseFirstImagesForTokens", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQLABEL.UseFirstImagesForTokens")
								+ "</html>";
					}
				}

			}

			/**
			 * Groups the SEQPANEL keys; same group-level listener scheme as SEQLABEL.
			 */
			public static class SEQPANEL {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SEQPANEL", listener);
				}

				public static String getKey() {
					return "impaxee.jvision.SEQPANEL";
				}

				public static class CWReversed {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.CWReversed");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.CWReversed", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.CWReversed";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.CWReversed", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.CWReversed")
								+ "</html>";
					}
				}

				public static class DoWrapOnNextSeqEnd {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd")
								+ "</html>";
					}
				}

				public static class ConfirmWhenLeavingStudy {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.ConfirmWhenLeavingStudy");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.ConfirmWhenLeavingStudy", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.ConfirmWhenLeavingStudy";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.ConfirmWhenLeavingStudy", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.ConfirmWhenLeavingStudy")
								+ "</html>";
					}
				}

				/**
				 * Stored as a long; callers narrowing it to int for a font size must handle values
				 * outside int range themselves, as no bounds are checked here.
				 */
				public static class FontSize {
					public static long get() {
						return configurationProvider.getLong("impaxee.jvision.SEQPANEL.FontSize");
					}

					public static void set(long value) {
						configurationProvider.setLong("impaxee.jvision.SEQPANEL.FontSize", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.FontSize";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.FontSize", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.FontSize")
								+ "</html>";
					}
				}

				public static class LoadOnlyOnePatient {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.LoadOnlyOnePatient");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.LoadOnlyOnePatient", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.LoadOnlyOnePatient";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.LoadOnlyOnePatient", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.LoadOnlyOnePatient")
								+ "</html>";
					}
				}

				public static class D4Support {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.D4Support");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.D4Support", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.D4Support";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.D4Support", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.D4Support")
								+ "</html>";
					}
				}

				public static class NextSeqIntoLastMod {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.NextSeqIntoLastMod");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.NextSeqIntoLastMod", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.NextSeqIntoLastMod";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.NextSeqIntoLastMod", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.NextSeqIntoLastMod")
								+ "</html>";
					}
				}

				public static class ScrollOnFocusChange {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.ScrollOnFocusChange");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.ScrollOnFocusChange", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.ScrollOnFocusChange";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.ScrollOnFocusChange", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.ScrollOnFocusChange")
								+ "</html>";
					}
				}

				/**
				 * Long value with no range check in this accessor; validation, if any, belongs to
				 * the provider or the caller.
				 */
				public static class TokenSize {
					public static long get() {
						return configurationProvider.getLong("impaxee.jvision.SEQPANEL.TokenSize");
					}

					public static void set(long value) {
						configurationProvider.setLong("impaxee.jvision.SEQPANEL.TokenSize", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.TokenSize";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.TokenSize", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.TokenSize")
								+ "</html>";
					}
				}

				/**
				 * Separate size for the fast selection view, independent of TokenSize.
				 */
				public static class FastSelectionTokenSize {
					public static long get() {
						return configurationProvider.getLong("impaxee.jvision.SEQPANEL.FastSelectionTokenSize");
					}

					public static void set(long value) {
						configurationProvider.setLong("impaxee.jvision.SEQPANEL.FastSelectionTokenSize", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.FastSelectionTokenSize";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.FastSelectionTokenSize", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.FastSelectionTokenSize")
								+ "</html>";
					}
				}

				/**
				 * Long count; a zero or negative value is passed through unchanged.
				 */
				public static class FastSelectionDescriptionLines {
					public static long get() {
						return configurationProvider
								.getLong("impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines");
					}

					public static void set(long value) {
						configurationProvider.setLong("impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions
								.getDescription("impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines") + "</html>";
					}
				}

				public static class UnloadSeqOnClearDisplay {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.UnloadSeqOnClearDisplay");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.UnloadSeqOnClearDisplay", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.UnloadSeqOnClearDisplay";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.UnloadSeqOnClearDisplay", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.UnloadSeqOnClearDisplay")
								+ "</html>";
					}
				}

				public static class StudyListExpanded {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.StudyListExpanded");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.StudyListExpanded", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.StudyListExpanded";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.StudyListExpanded", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.StudyListExpanded")
								+ "</html>";
					}
				}

				/**
				 * The only string-valued SEQPANEL key here; set passes the value straight to
				 * setString, so null handling is up to the provider.
				 */
				public static class FastDisplaySetReplace {
					public static String get() {
						return configurationProvider.getString("impaxee.jvision.SEQPANEL.FastDisplaySetReplace");
					}

					public static void set(String value) {
						configurationProvider.setString("impaxee.jvision.SEQPANEL.FastDisplaySetReplace", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.FastDisplaySetReplace";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.FastDisplaySetReplace", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.FastDisplaySetReplace")
								+ "</html>";
					}
				}

				public static class CloseStudiesByDefault {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQPANEL.CloseStudiesByDefault");
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean("impaxee.jvision.SEQPANEL.CloseStudiesByDefault", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SEQPANEL.CloseStudiesByDefault";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SEQPANEL.CloseStudiesByDefault", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SEQPANEL.CloseStudiesByDefault")
								+ "</html>";
					}
				}

			}

			/**
			 * Groups the SHUTTER keys; same group-level listener scheme as the other groups.
			 */
			public static class SHUTTER {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SHUTTER", listener);
				}

				public static String getKey() {
					return "impaxee.jvision.SHUTTER";
				}

				/**
				 * Colour kept as a long rather than a Color object; the encoding is whatever the
				 * consumer of this key expects, and this accessor does no conversion.
				 */
				public static class ShutterOutlineColor {
					public static long get() {
						return configurationProvider.getLong("impaxee.jvision.SHUTTER.ShutterOutlineColor");
					}

					public static void set(long value) {
						configurationProvider.setLong("impaxee.jvision.SHUTTER.ShutterOutlineColor", value);
					}

					public static String getKey() {
						return "impaxee.jvision.SHUTTER.ShutterOutlineColor";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.jvision.SHUTTER.ShutterOutlineColor", listener);
					}

					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.jvision.SHUTTER.ShutterOutlineColor")
								+ "</html>";
					}
				}

			}

		}
	}

}
