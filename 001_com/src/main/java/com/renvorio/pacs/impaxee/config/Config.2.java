package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Contains keys and listeners for specific configuration keys.
 */
public class Config {

	/**
	 * Every accessor in this class reads and writes through this single provider, fetched once
	 * when the class is first loaded, so a provider set up after that point is not seen here.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

	/**
	 * Each nested class mirrors one segment of a dotted configuration key, so the class path
	 * Config.impaxee.workstation.MONITORS.ScalingFactor matches the key
	 * "impaxee.workstation.MONITORS.ScalingFactor". When adding a key, its class nesting and its
	 * getKey string must be kept in step by hand.
	 */
	public static class impaxee {

		/**
		 * Group node for all workstation keys. It has no get or set of its own, only a key and a
		 * listener hook for the whole group.
		 */
		public static class workstation {

			/**
			 * Registers the listener on the group key "impaxee.workstation" rather than on any
			 * single leaf key below it.
			 */
			public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
				configurationProvider.registerConfigurationChangeListener(getKey(), listener);
			}

			public static String getKey() {
				return "impaxee.workstation"; //$NON-NLS-1$

			}

			/**
			 * Group node for hanging panel settings; its only child is the useComboBox flag.
			 */
			public static class HANGINGPANEL {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.workstation.HANGINGPANEL"; //$NON-NLS-1$

				}

				/**
				 * Leaf keys follow one pattern: get and set use the provider method that matches
				 * the value type, getKey returns the full dotted path, and getDescription wraps
				 * the text in an html element. Changing a key's type means changing get, set and
				 * both provider calls together.
				 */
				public static class useComboBox {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.HANGINGPANEL.useComboBox"; //$NON-NLS-1$

					}

					/**
					 * Leaf classes name this method registerChangeListener, while group classes
					 * name it registerConfigurationChangeListener. Callers must use the name that
					 * belongs to the kind of class they are calling.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					/**
					 * The text from KeyDescriptions is wrapped in "<html>" and "</html>" so that
					 * Swing components render it as HTML. Any markup in the description is
					 * therefore interpreted rather than shown literally.
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

			}

			/**
			 * Group node for monitor layout, geometry and scaling keys, and for the CloneView
			 * subgroup.
			 */
			public static class MONITORS {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.workstation.MONITORS"; //$NON-NLS-1$

				}

				public static class UseDynamicMonitorDetection {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.UseDynamicMonitorDetection"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				public static class Monochrome {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.Monochrome"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * Stored as a long, so any code that passes the value to int-based layout code has
				 * to narrow it.
				 */
				public static class NumberOfRows {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.NumberOfRows"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * ScreenOffsetX and ScreenOffsetY are stored as longs, separately from the
				 * double-valued pixel sizes below. A fractional offset cannot be stored here.
				 */
				public static class ScreenOffsetX {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScreenOffsetX"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				public static class ScreenOffsetY {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScreenOffsetY"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * ScreenPixelSizeX and ScreenPixelSizeY are stored as doubles, unlike the
				 * long-valued screen sizes and offsets. Passing them through a long setter would
				 * drop the fractional part.
				 */
				public static class ScreenPixelSizeX {

					public static double get() {
						return configurationProvider.getDouble(getKey());
					}

					public static void set(double value) {
						configurationProvider.setDouble(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScreenPixelSizeX"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				public static class ScreenPixelSizeY {

					public static double get() {
						return configurationProvider.getDouble(getKey());
					}

					public static void set(double value) {
						configurationProvider.setDouble(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScreenPixelSizeY"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * ScreenSizeX and ScreenSizeY are stored as longs, the same type as the offsets
				 * above.
				 */
				public static class ScreenSizeX {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScreenSizeX"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				public static class ScreenSizeY {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScreenSizeY"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * ScalingEnabled is a separate boolean from ScalingFactor. The two are stored
				 * independently, so setting one does not change the other.
				 */
				public static class ScalingEnabled {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScalingEnabled"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * Stored as a double, separate from the ScalingEnabled flag above.
				 */
				public static class ScalingFactor {

					public static double get() {
						return configurationProvider.getDouble(getKey());
					}

					public static void set(double value) {
						configurationProvider.setDouble(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.ScalingFactor"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * Stored as a double, unlike the long-valued screen sizes in this group.
				 */
				public static class SeriesPanelDockedWidth {

					public static double get() {
						return configurationProvider.getDouble(getKey());
					}

					public static void set(double value) {
						configurationProvider.setDouble(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.SeriesPanelDockedWidth"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * Stored as a free-form string. This class does not check the value against any
				 * fixed set of orientations.
				 */
				public static class SeriesPaletteOrientation {

					public static String get() {
						return configurationProvider.getString(getKey());
					}

					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.SeriesPaletteOrientation"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

				/**
				 * Nested group under MONITORS; its full key is
				 * "impaxee.workstation.MONITORS.CloneView". A listener registered here is attached
				 * to that group key.
				 */
				public static class CloneView {

					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.CloneView"; //$NON-NLS-1$

					}

					/**
					 * Monitor1 and Monitor2 are parallel boolean keys, one per numbered monitor.
					 * Adding a third monitor means adding another class and key in the same shape.
					 */
					public static class Monitor1 {

						public static boolean get() {
							return configurationProvider.getBoolean(getKey());
						}

						public static void set(boolean value) {
							configurationProvider.setBoolean(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.workstation.MONITORS.CloneView.Monitor1"; //$NON-NLS-1$

						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);

						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

						}

					}

					public static class Monitor2 {

						public static boolean get() {
							return configurationProvider.getBoolean(getKey());
						}

						public static void set(boolean value) {
							configurationProvider.setBoolean(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.workstation.MONITORS.CloneView.Monitor2"; //$NON-NLS-1$

						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);

						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

						}

					}

					/**
					 * LastLocation1 and LastLocation2 are stored as plain strings. Any structure
					 * inside the text is up to the code that writes and reads it.
					 */
					public static class LastLocation1 {

						public static String get() {
							return configurationProvider.getString(getKey());
						}

						public static void set(String value) {
							configurationProvider.setString(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.workstation.MONITORS.CloneView.LastLocation1"; //$NON-NLS-1$

						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);

						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

						}

					}

					public static class LastLocation2 {

						public static String get() {
							return configurationProvider.getString(getKey());
						}

						public static void set(String value) {
							configurationProvider.setString(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.workstation.MONITORS.CloneView.LastLocation2"; //$NON-NLS-1$

						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);

						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

						}

					}

					/**
					 * Stored as a long. This class does not enforce a range on the value.
					 */
					public static class Quality {

						public static long get() {
							return configurationProvider.getLong(getKey());
						}

						public static void set(long value) {
							configurationProvider.setLong(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.workstation.MONITORS.CloneView.Quality"; //$NON-NLS-1$

						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);

						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

						}

					}

				}

			}

			/**
			 * Group node for hot region settings; its only child is UseWindowLevelHR.
			 */
			public static class HOTREGIONS {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.workstation.HOTREGIONS"; //$NON-NLS-1$

				}

				public static class UseWindowLevelHR {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.workstation.HOTREGIONS.UseWindowLevelHR"; //$NON-NLS-1$

					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

			}

			/**
			 * Leaf key placed directly under workstation with no group in between, so its key has
			 * three segments. Like the other string keys, its content is not checked here.
			 */
			public static class DetachedWindowPosition {

				public static String get() {
					return configurationProvider.getString(getKey());
				}

				public static void set(String value) {
					configurationProvider.setString(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.workstation.DetachedWindowPosition"; //$NON-NLS-1$

				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);

				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

				}

			}

			/**
			 * Boolean leaf key placed directly under workstation.
			 */
			public static class AutoRetrieveLossless {

				public static boolean get() {
					return configurationProvider.getBoolean(getKey());
				}

				public static void set(boolean value) {
					configurationProvider.setBoolean(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.workstation.AutoRetrieveLossless"; //$NON-NLS-1$

				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);

				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

				}

			}

			/**
			 * Boolean leaf key placed directly under workstation.
			 */
			public static class FilterPrivateTags {

				public static boolean get() {
					return configurationProvider.getBoolean(getKey());
				}

				public static void set(boolean value) {
					configurationProvider.setBoolean(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.workstation.FilterPrivateTags"; //$NON-NLS-1$

				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);

				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

				}

			}

			/**
			 * Boolean leaf key placed directly under workstation.
			 */
			public static class PermanentTeleradiologyLocation {

				public static boolean get() {
					return configurationProvider.getBoolean(getKey());
				}

				public static void set(boolean value) {
					configurationProvider.setBoolean(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.workstation.PermanentTeleradiologyLocation"; //$NON-NLS-1$

				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);

				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

				}

			}

		}

	}

}
