package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

// Nested setting groups mirror the configuration key hierarchy. Each key class offers get, set,
// getKey, registerChangeListener and getDescription, all backed by the shared configuration provider.
public class Config {
	/**
	 * Fetched once when Config is first loaded, so every key class below reads and writes through
	 * this same provider instance.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();
	/**
	 * Class names follow the dotted key path, so impaxee.jvision.DISPLAY.HideRuler maps to the key
	 * "impaxee.jvision.DISPLAY.HideRuler". Renaming a class does not rename its key; the string
	 * literals are what matter.
	 */
	public static class impaxee {
		public static class jvision {
			/**
			 * A group class has no value of its own, so it offers only a group listener and its
			 * key prefix, with no get or set.
			 */
			public static class ANIMATION {
				/**
				 * This method is named differently from registerChangeListener on leaf keys, so
				 * callers cannot treat groups and leaves the same way. It registers on the group
				 * key "impaxee.jvision.ANIMATION" rather than on any single setting.
				 */
				public static void registerConfigurationChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION", listener);
				}
				/**
				 * This is the prefix shared by the keys of the nested classes. If it is edited,
				 * the literal in every nested class has to be edited to match.
				 */
				public static String getKey() {
					return "impaxee.jvision.ANIMATION";
				}
			/**
			 * Each leaf repeats its key string in all five methods. A change to one copy alone
			 * would make getKey disagree with the key that get, set and the listener actually use.
			 */
			public static class JpegCaptureQuality {
				/**
				 * The value is stored as a long. Callers that need an int have to narrow it
				 * themselves, and nothing here limits the range.
				 */
				public static long get() {
					return configurationProvider.getLong("impaxee.jvision.ANIMATION.JpegCaptureQuality");
				}
				/**
				 * Writes go straight to the provider with no range check, so any long is accepted
				 * here.
				 */
				public static void set(final long value) {
					configurationProvider.setLong("impaxee.jvision.ANIMATION.JpegCaptureQuality", value);
				}
				public static String getKey() {
					return "impaxee.jvision.ANIMATION.JpegCaptureQuality";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION.JpegCaptureQuality", listener);
				}
				/**
				 * The leading html tag makes Swing components render the text as HTML. Any markup
				 * inside the looked-up description is therefore interpreted rather than shown
				 * literally.
				 */
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ANIMATION.JpegCaptureQuality") + "</html>";
				}

			}
			public static class LoopRangeFixed {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.ANIMATION.LoopRangeFixed");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.ANIMATION.LoopRangeFixed", value);
				}
				public static String getKey() {
					return "impaxee.jvision.ANIMATION.LoopRangeFixed";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION.LoopRangeFixed", listener);
				}
				/**
				 * The same html wrapping is used for every key, so the descriptions can be shown
				 * interchangeably in Swing labels and tooltips.
				 */
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ANIMATION.LoopRangeFixed") + "</html>";
				}
			}
			/**
			 * This value is stored through the string accessors. Changing it to the text accessors
			 * would read and write the same key through a different provider type.
			 */
			public static class ScreenshotFormat {
				public static String get() {
					return configurationProvider.getString("impaxee.jvision.ANIMATION.ScreenshotFormat");
				}
				public static void set(final String value) {
					configurationProvider.setString("impaxee.jvision.ANIMATION.ScreenshotFormat", value);
				}
				public static String getKey() {
					return "impaxee.jvision.ANIMATION.ScreenshotFormat";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION.ScreenshotFormat", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ANIMATION.ScreenshotFormat") + "</html>";
				}
			}
			public static class AutoStart {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.ANIMATION.AutoStart");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.ANIMATION.AutoStart", value);
				}
				public static String getKey() {
					return "impaxee.jvision.ANIMATION.AutoStart";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION.AutoStart", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ANIMATION.AutoStart") + "</html>";
				}
			}
		}
			/**
			 * This is a second group under jvision. It follows the same pattern as ANIMATION: a
			 * group listener plus a key prefix.
			 */
			public static class AUTO {
				public static void registerConfigurationChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.AUTO", listener);
				}
				public static String getKey() {
					return "impaxee.jvision.AUTO";
				}
			/**
			 * Unlike the other string settings, this one uses getText and setText instead of
			 * getString and setString. Keep that pairing when changing it, so reads and writes
			 * agree on the stored type.
			 */
			public static class SelectOnLoadCondition {
				public static String get() {
					return configurationProvider.getText("impaxee.jvision.AUTO.SelectOnLoadCondition");
				}
				public static void set(final String value) {
					configurationProvider.setText("impaxee.jvision.AUTO.SelectOnLoadCondition", value);
				}
				public static String getKey() {
					return "impaxee.jvision.AUTO.SelectOnLoadCondition";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.AUTO.SelectOnLoadCondition", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.AUTO.SelectOnLoadCondition") + "</html>";
				}
			}
		}
			/**
			 * Display settings group. Its group listener fires for the group key, while each leaf
			 * below also offers its own per-key listener.
			 */
			public static class DISPLAY {
				public static void registerConfigurationChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY", listener);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY";
				}
			public static class ClearMainFrameOnHide {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.ClearMainFrameOnHide");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.ClearMainFrameOnHide", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.ClearMainFrameOnHide";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.ClearMainFrameOnHide", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.ClearMainFrameOnHide") + "</html>";
				}
			}
			/**
			 * DefaultLayout is kept as a string, separate from DefaultLayoutDisplayCols and
			 * DefaultLayoutDisplayRows. Nothing here keeps these three values consistent with each
			 * other.
			 */
			public static class DefaultLayout {
				public static String get() {
					return configurationProvider.getString("impaxee.jvision.DISPLAY.DefaultLayout");
				}
				public static void set(final String value) {
					configurationProvider.setString("impaxee.jvision.DISPLAY.DefaultLayout", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.DefaultLayout";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.DefaultLayout", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.DefaultLayout") + "</html>";
				}
			}
			/**
			 * Column count stored as a long. Zero or negative values are not rejected here.
			 */
			public static class DefaultLayoutDisplayCols {
				public static long get() {
					return configurationProvider.getLong("impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols");
				}
				public static void set(final long value) {
					configurationProvider.setLong("impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols") + "</html>";
				}
			}
			/**
			 * Row count stored as a long. Like the column count, it is not range-checked here.
			 */
			public static class DefaultLayoutDisplayRows {
				public static long get() {
					return configurationProvider.getLong("impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows");
				}
				public static void set(final long value) {
					configurationProvider.setLong("impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows") + "</html>";
				}
			}
			/**
			 * HideRuler and HideHorizontalRuler are two independent keys. Setting one does not
			 * change the other.
			 */
			public static class HideRuler {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.HideRuler");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.HideRuler", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.HideRuler";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.HideRuler", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.HideRuler") + "</html>";
				}
			}
			public static class HideHorizontalRuler {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.HideHorizontalRuler");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.HideHorizontalRuler", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.HideHorizontalRuler";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.HideHorizontalRuler", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.HideHorizontalRuler") + "</html>";
				}
			}
			public static class HideScrollbar {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.HideScrollbar");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.HideScrollbar", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.HideScrollbar";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.HideScrollbar", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.HideScrollbar") + "</html>";
				}
			}
			public static class HideToolbar {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.HideToolbar");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.HideToolbar", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.HideToolbar";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.HideToolbar", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.HideToolbar") + "</html>";
				}
			}
			/**
			 * InvertWindowCenter and InvertWindowWidth are separate booleans, so each direction
			 * can be flipped on its own.
			 */
			public static class InvertWindowCenter {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.InvertWindowCenter");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.InvertWindowCenter", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.InvertWindowCenter";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.InvertWindowCenter", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.InvertWindowCenter") + "</html>";
				}
			}
			/**
			 * The _ES suffix is part of the stored key name. It must stay identical in the class
			 * name and in every literal below.
			 */
			public static class WindowingIMPAX_ES {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.WindowingIMPAX_ES");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.WindowingIMPAX_ES", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.WindowingIMPAX_ES";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.WindowingIMPAX_ES", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.WindowingIMPAX_ES") + "</html>";
				}
			}
			public static class ScrollingIMPAX_ES {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.ScrollingIMPAX_ES");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.ScrollingIMPAX_ES", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.ScrollingIMPAX_ES";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.ScrollingIMPAX_ES", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.ScrollingIMPAX_ES") + "</html>";
				}
			}
			public static class MouseScrollInversionIMPAX_ES {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.MouseScrollInversionIMPAX_ES");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.MouseScrollInversionIMPAX_ES", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.MouseScrollInversionIMPAX_ES";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.MouseScrollInversionIMPAX_ES", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.MouseScrollInversionIMPAX_ES") + "</html>";
				}
			}
			public static class InvertWindowWidth {
				public static boolean get() {
					return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.InvertWindowWidth");
				}
				public static void set(final boolean value) {
					configurationProvider.setBoolean("impaxee.jvision.DISPLAY.InvertWindowWidth", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.InvertWindowWidth";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.InvertWindowWidth", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.InvertWindowWidth") + "</html>";
				}
			}
			/**
			 * Stored as a long with no unit or bound enforced here. The caller decides how to
			 * interpret the number.
			 */
			public static class FastLiveSyncDelay {
				public static long get() {
					return configurationProvider.getLong("impaxee.jvision.DISPLAY.FastLiveSyncDelay");
				}
				public static void set(final long value) {
					configurationProvider.setLong("impaxee.jvision.DISPLAY.FastLiveSyncDelay", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.FastLiveSyncDelay";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.FastLiveSyncDelay", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.FastLiveSyncDelay") + "</html>";
				}
			}
			/**
			 * Size stored as a long. Any limits on it are applied only by the code that reads it.
			 */
			public static class MagnifyingGlassSize {
				public static long get() {
					return configurationProvider.getLong("impaxee.jvision.DISPLAY.MagnifyingGlassSize");
				}
				public static void set(final long value) {
					configurationProvider.setLong("impaxee.jvision.DISPLAY.MagnifyingGlassSize", value);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY.MagnifyingGlassSize";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.MagnifyingGlassSize", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.MagnifyingGlassSize") + "</html>";
				}
			}
		}
		}
	}
}
