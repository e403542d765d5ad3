package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Static accessors for configuration keys, grouped in nested classes by key path.
 * Each key offers get, set, key, listener and description accessors.
 */
public class Config {

	/**
	 * The configuration provider interface
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();



	/**
	 * Static classes to hold, get and set the keys
	 */

	public static class impaxee {

		public static class jvision {

			/**
			 * Settings for the HR toolbar
			 */
			public static class HR_TOOLBAR {
				/**
				 * Register a configuration listener 
				 * @param listener the listener
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					// Registers on the group key string itself, not on each leaf key. Which
					// changes reach this listener is decided by the provider.
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR", listener);
				}


				/**
				 * The nested class path mirrors the key path segment by segment. Renaming a class
				 * does not change the key, because every key is a literal string.
				 */
				public static String getKey() {
					// Group key is the common prefix of every key in this class; the leaf keys
					// below must begin with it followed by a dot.
					return "impaxee.jvision.HR_TOOLBAR";
				}

				/**
				 * Each leaf class repeats its full key literally in get, set, getKey,
				 * registerChangeListener and getDescription. All five copies must stay identical,
				 * or a reader and writer of the same setting will silently use different keys.
				 */
				public static class AlphaAction {
					/**
					 * Gets the property value for AlphaAction as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_TOOLBAR.AlphaAction"); }

					/**
					 * Sets the property value for AlphaAction.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_TOOLBAR.AlphaAction", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_TOOLBAR.AlphaAction"; }

					/**
					 * The leaf method is named registerChangeListener, while the group method is
					 * registerConfigurationChangeListener. Callers must use the name matching the
					 * level they register at.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR.AlphaAction", listener); }
					/**
					 * Wrapping in html tags makes Swing components render the text as HTML. If the
					 * lookup returns null, Java string concatenation yields the visible text
					 * "null" inside the tags rather than throwing.
					 */
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_TOOLBAR.AlphaAction") + "</html>"; }

				}

				/**
				 * Stored and read as a double, like the other Alpha keys. Setting it through a
				 * long accessor elsewhere would write a different type to the same key.
				 */
				public static class AlphaDisabled {
					/**
					 * Gets the property value for AlphaDisabled as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_TOOLBAR.AlphaDisabled"); }

					/**
					 * Sets the property value for AlphaDisabled.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_TOOLBAR.AlphaDisabled", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_TOOLBAR.AlphaDisabled"; }

					/**
					 * The listener is bound to this exact key only, not to the HR_TOOLBAR group
					 * key.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR.AlphaDisabled", listener); }
					/**
					 * Same html wrapping as the other descriptions. Text containing markup is
					 * interpreted, not shown literally.
					 */
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_TOOLBAR.AlphaDisabled") + "</html>"; }

				}

				/**
				 * Same key layout as HR_VISUAL.AlphaIn except for the group segment. The two are
				 * separate settings and changing one does not change the other.
				 */
				public static class AlphaIn {
					/**
					 * Gets the property value for AlphaIn as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_TOOLBAR.AlphaIn"); }

					/**
					 * Sets the property value for AlphaIn.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_TOOLBAR.AlphaIn", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_TOOLBAR.AlphaIn"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR.AlphaIn", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_TOOLBAR.AlphaIn") + "</html>"; }

				}

				/**
				 * Same key layout as HR_VISUAL.AlphaOut except for the group segment. The two are
				 * separate settings.
				 */
				public static class AlphaOut {
					/**
					 * Gets the property value for AlphaOut as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_TOOLBAR.AlphaOut"); }

					/**
					 * Sets the property value for AlphaOut.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_TOOLBAR.AlphaOut", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_TOOLBAR.AlphaOut"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR.AlphaOut", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_TOOLBAR.AlphaOut") + "</html>"; }

				}

			}

			/**
			 * Settings for the HR visual
			 */
			public static class HR_VISUAL {
				/**
				 * Register a configuration listener 
				 * @param listener the listener
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					// Group-level registration on the key string impaxee.jvision.HR_VISUAL.
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL", listener);
				}


				/**
				 * Every leaf class in HR_VISUAL uses this string plus a dot plus its own class
				 * name as its key.
				 */
				public static String getKey() {
					return "impaxee.jvision.HR_VISUAL";
				}

				/**
				 * The four Alpha classes here duplicate the ones in HR_TOOLBAR under a different
				 * prefix. Editing one group's keys requires no matching edit in the other.
				 */
				public static class AlphaAction {
					/**
					 * Gets the property value for AlphaAction as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_VISUAL.AlphaAction"); }

					/**
					 * Sets the property value for AlphaAction.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_VISUAL.AlphaAction", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.AlphaAction"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.AlphaAction", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.AlphaAction") + "</html>"; }

				}

				public static class AlphaDisabled {
					/**
					 * Gets the property value for AlphaDisabled as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_VISUAL.AlphaDisabled"); }

					/**
					 * Sets the property value for AlphaDisabled.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_VISUAL.AlphaDisabled", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.AlphaDisabled"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.AlphaDisabled", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.AlphaDisabled") + "</html>"; }

				}

				public static class AlphaIn {
					/**
					 * Gets the property value for AlphaIn as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_VISUAL.AlphaIn"); }

					/**
					 * Sets the property value for AlphaIn.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_VISUAL.AlphaIn", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.AlphaIn"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.AlphaIn", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.AlphaIn") + "</html>"; }

				}

				public static class AlphaOut {
					/**
					 * Gets the property value for AlphaOut as a double.
					 * @return the property as double
					 */
					public static double get() { return configurationProvider.getDouble("impaxee.jvision.HR_VISUAL.AlphaOut"); }

					/**
					 * Sets the property value for AlphaOut.
					 * @param value the new value
					 */
					public static void set(double value) { configurationProvider.setDouble("impaxee.jvision.HR_VISUAL.AlphaOut", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.AlphaOut"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.AlphaOut", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.AlphaOut") + "</html>"; }

				}

				/**
				 * The Delay, Time, MinSize and Duration keys are read and written as long, while
				 * the Alpha keys use double. Keep the accessor type consistent with how the key is
				 * stored.
				 */
				public static class DelayFadeIn {
					/**
					 * Gets the property value for DelayFadeIn as a long.
					 * @return the property as long
					 */
					public static long get() { return configurationProvider.getLong("impaxee.jvision.HR_VISUAL.DelayFadeIn"); }

					/**
					 * Sets the property value for DelayFadeIn.
					 * @param value the new value
					 */
					public static void set(long value) { configurationProvider.setLong("impaxee.jvision.HR_VISUAL.DelayFadeIn", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.DelayFadeIn"; }

					/**
					 * Bound to this exact key only.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.DelayFadeIn", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.DelayFadeIn") + "</html>"; }

				}

				public static class DelayFadeOut {
					/**
					 * Gets the property value for DelayFadeOut as a long.
					 * @return the property as long
					 */
					public static long get() { return configurationProvider.getLong("impaxee.jvision.HR_VISUAL.DelayFadeOut"); }

					/**
					 * Sets the property value for DelayFadeOut.
					 * @param value the new value
					 */
					public static void set(long value) { configurationProvider.setLong("impaxee.jvision.HR_VISUAL.DelayFadeOut", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.DelayFadeOut"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.DelayFadeOut", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.DelayFadeOut") + "</html>"; }

				}

				/**
				 * Read as a long. No range check is applied here, so any long, including zero or
				 * negative values, passes straight to the provider.
				 */
				public static class MinSize {
					/**
					 * Gets the property value for MinSize as a long.
					 * @return the property as long
					 */
					public static long get() { return configurationProvider.getLong("impaxee.jvision.HR_VISUAL.MinSize"); }

					/**
					 * Sets the property value for MinSize.
					 * @param value the new value
					 */
					public static void set(long value) { configurationProvider.setLong("impaxee.jvision.HR_VISUAL.MinSize", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.MinSize"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.MinSize", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.MinSize") + "</html>"; }

				}

				/**
				 * TimeFadeIn is a separate key from DelayFadeIn, and each is read independently.
				 * Neither value is checked against the other here.
				 */
				public static class TimeFadeIn {
					/**
					 * Gets the property value for TimeFadeIn as a long.
					 * @return the property as long
					 */
					public static long get() { return configurationProvider.getLong("impaxee.jvision.HR_VISUAL.TimeFadeIn"); }

					/**
					 * Sets the property value for TimeFadeIn.
					 * @param value the new value
					 */
					public static void set(long value) { configurationProvider.setLong("impaxee.jvision.HR_VISUAL.TimeFadeIn", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.TimeFadeIn"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.TimeFadeIn", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.TimeFadeIn") + "</html>"; }

				}

				/**
				 * TimeFadeOut is a separate key from DelayFadeOut, read independently with no
				 * cross-check.
				 */
				public static class TimeFadeOut {
					/**
					 * Gets the property value for TimeFadeOut as a long.
					 * @return the property as long
					 */
					public static long get() { return configurationProvider.getLong("impaxee.jvision.HR_VISUAL.TimeFadeOut"); }

					/**
					 * Sets the property value for TimeFadeOut.
					 * @param value the new value
					 */
					public static void set(long value) { configurationProvider.setLong("impaxee.jvision.HR_VISUAL.TimeFadeOut", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.TimeFadeOut"; }

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.TimeFadeOut", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.TimeFadeOut") + "</html>"; }

				}

				/**
				 * Read as a long with no bounds applied in this accessor.
				 */
				public static class DurationShowTemporarily {
					/**
					 * Gets the property value for DurationShowTemporarily as a long.
					 * @return the property as long
					 */
					public static long get() { return configurationProvider.getLong("impaxee.jvision.HR_VISUAL.DurationShowTemporarily"); }

					/**
					 * Sets the property value for DurationShowTemporarily.
					 * @param value the new value
					 */
					public static void set(long value) { configurationProvider.setLong("impaxee.jvision.HR_VISUAL.DurationShowTemporarily", value); }

					/**
					 * Get the configuration key name.
					 * @return the configuration key
					 */
					public static String getKey() { return "impaxee.jvision.HR_VISUAL.DurationShowTemporarily"; }

					/**
					 * Bound to this exact key only; the HR_VISUAL group registration is a separate
					 * call.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.DurationShowTemporarily", listener); }
					/**
					 * The description lookup uses the same literal key as the accessors above, so
					 * it must be kept in step with them.
					 */
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.DurationShowTemporarily") + "</html>"; }

				}

			}

		}

	}
}
