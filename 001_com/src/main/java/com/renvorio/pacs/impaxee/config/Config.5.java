package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Static accessors for configuration keys under "impaxee.jvision.DISPLAY". The nested class path
 * mirrors the dotted key, so Config.impaxee.jvision.DISPLAY.PreviewMPR maps to
 * "impaxee.jvision.DISPLAY.PreviewMPR". Each leaf class repeats its key as a literal in every
 * method, so renaming a key means changing all five literals in that class together, or get, set,
 * listeners and descriptions will point at different entries.
 */
public class Config { 
   
    /**
     * Resolved once, when the class is initialised, and shared by every accessor. Any call into a
     * nested class triggers this lookup first, so the factory must be usable before the first
     * setting is read.
     */
    static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

	public static class impaxee {

		public static class jvision {

public static class DISPLAY {

	public static class MagnifyingGlassZoom {

		/**
		 * The value's type follows from the getter called, here getLong. The same key read with
		 * another typed getter elsewhere may give a different result or fail, depending on the
		 * provider.
		 */
		public static long get() {
			return configurationProvider.getLong("impaxee.jvision.DISPLAY.MagnifyingGlassZoom");
		}

		/**
		 * Writes through to the shared provider. Whether listeners registered for this key are
		 * notified, and whether the value persists, is up to the provider.
		 */
		public static void set(long value) {
			configurationProvider.setLong("impaxee.jvision.DISPLAY.MagnifyingGlassZoom", value);
		}

		/**
		 * Returns the same literal used by get and set, so callers can match it against keys
		 * reported in change notifications.
		 */
		public static String getKey() {
			return "impaxee.jvision.DISPLAY.MagnifyingGlassZoom";
		}

		/**
		 * Registers for this exact key only. The same listener registered twice is passed on
		 * twice, and this class does not remove duplicates.
		 */
		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.MagnifyingGlassZoom", listener);
		}

		/**
		 * Wraps the looked-up text in html tags so that Swing components render it as HTML. If
		 * KeyDescriptions returns null, string concatenation gives "<html>null</html>" rather than
		 * throwing.
		 */
		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.MagnifyingGlassZoom") + "</html>";
		}

	}

	/**
	 * Boolean setting. Read, write, listener registration and description all use the single key
	 * literal below.
	 */
	public static class MagnifyingGlassAutoWindow {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow") + "</html>";
		}

	}

	/**
	 * Groups the four geometry keys under one prefix. Unlike the leaf classes, it has no get or
	 * set, because "impaxee.jvision.DISPLAY.PictureInPicture" is used here only as a key to listen
	 * on, not as a stored value.
	 */
	public static class PictureInPicture {
		
		/**
		 * Registers on the parent key rather than on each child key. This method is named
		 * registerConfigurationChangeListener, not registerChangeListener like the leaf classes,
		 * so generic callers cannot treat the two the same way. Whether a change to PositionX,
		 * PositionY, Width or Height reaches this listener depends on the provider, not on this
		 * class.
		 */
		public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PictureInPicture", listener);
        }

        public static String getKey() {
            return "impaxee.jvision.DISPLAY.PictureInPicture";
        }
		
		/**
		 * Position and size values are stored as doubles. The code sets no range or unit, so
		 * callers must agree on how the four values are interpreted, for example as fractions or
		 * as pixels.
		 */
		public static class PositionX {

			public static double get() {
				return configurationProvider.getDouble("impaxee.jvision.DISPLAY.PictureInPicture.PositionX");
			}

			public static void set(double value) {
				configurationProvider.setDouble("impaxee.jvision.DISPLAY.PictureInPicture.PositionX", value);
			}

			public static String getKey() {
				return "impaxee.jvision.DISPLAY.PictureInPicture.PositionX";
			}

			public static void registerChangeListener(IConfigurationChangeListener listener) {
				configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PictureInPicture.PositionX", listener);
			}

			public static String getDescription() {
				return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.PictureInPicture.PositionX") + "</html>";
			}

		}

		public static class PositionY {

			public static double get() {
				return configurationProvider.getDouble("impaxee.jvision.DISPLAY.PictureInPicture.PositionY");
			}

			public static void set(double value) {
				configurationProvider.setDouble("impaxee.jvision.DISPLAY.PictureInPicture.PositionY", value);
			}

			public static String getKey() {
				return "impaxee.jvision.DISPLAY.PictureInPicture.PositionY";
			}

			public static void registerChangeListener(IConfigurationChangeListener listener) {
				configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PictureInPicture.PositionY", listener);
			}

			public static String getDescription() {
				return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.PictureInPicture.PositionY") + "</html>";
			}

		}

		public static class Width {

			public static double get() {
				return configurationProvider.getDouble("impaxee.jvision.DISPLAY.PictureInPicture.Width");
			}

			public static void set(double value) {
				configurationProvider.setDouble("impaxee.jvision.DISPLAY.PictureInPicture.Width", value);
			}

			public static String getKey() {
				return "impaxee.jvision.DISPLAY.PictureInPicture.Width";
			}

			public static void registerChangeListener(IConfigurationChangeListener listener) {
				configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PictureInPicture.Width", listener);
			}

			public static String getDescription() {
				return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.PictureInPicture.Width") + "</html>";
			}

		}

		public static class Height {

			public static double get() {
				return configurationProvider.getDouble("impaxee.jvision.DISPLAY.PictureInPicture.Height");
			}

			public static void set(double value) {
				configurationProvider.setDouble("impaxee.jvision.DISPLAY.PictureInPicture.Height", value);
			}

			public static String getKey() {
				return "impaxee.jvision.DISPLAY.PictureInPicture.Height";
			}

			public static void registerChangeListener(IConfigurationChangeListener listener) {
				configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PictureInPicture.Height", listener);
			}

			public static String getDescription() {
				return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.PictureInPicture.Height") + "</html>";
			}
		}

	}

	/**
	 * Boolean setting, stored and read through the shared provider.
	 */
	public static class PreviewMPR {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.PreviewMPR");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.PreviewMPR", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.PreviewMPR";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PreviewMPR", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.PreviewMPR") + "</html>";
		}

	}

	/**
	 * Alignment is kept as a free-form String. Neither set nor get checks the value against
	 * allowed options, so an unexpected value reaches consumers unchanged.
	 */
	public static class ScrollBarAlign {

		public static String get() {
			return configurationProvider.getString("impaxee.jvision.DISPLAY.ScrollBarAlign");
		}

		public static void set(String value) {
			configurationProvider.setString("impaxee.jvision.DISPLAY.ScrollBarAlign", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.ScrollBarAlign";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.ScrollBarAlign", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.ScrollBarAlign") + "</html>";
		}

	}

	/**
	 * Same unchecked String handling as ScrollBarAlign. Consumers must cope with values they do
	 * not recognise.
	 */
	public static class ToolBarAlign {

		public static String get() {
			return configurationProvider.getString("impaxee.jvision.DISPLAY.ToolBarAlign");
		}

		public static void set(String value) {
			configurationProvider.setString("impaxee.jvision.DISPLAY.ToolBarAlign", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.ToolBarAlign";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.ToolBarAlign", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.ToolBarAlign") + "</html>";
		}
	}

	/**
	 * Boolean setting. It is independent of ScrollBarAlign, and the code does not link the two.
	 */
	public static class UseScrollBars {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.UseScrollBars");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.UseScrollBars", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.UseScrollBars";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.UseScrollBars", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.UseScrollBars") + "</html>";
		}
	}

	/**
	 * Boolean setting. It is independent of ToolBarAlign, and the code does not link the two.
	 */
	public static class UseToolbar {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.UseToolbar");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.UseToolbar", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.UseToolbar";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.UseToolbar", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.UseToolbar") + "</html>";
		}
	}

	/**
	 * The class name starts with a lowercase letter because it must match the key segment
	 * "createTemporaryPresentationStates" exactly. The other lowercase classes below follow the
	 * same rule, so do not rename them to standard Java case on their own.
	 */
	public static class createTemporaryPresentationStates {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.createTemporaryPresentationStates");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.createTemporaryPresentationStates", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.createTemporaryPresentationStates";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.createTemporaryPresentationStates", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.createTemporaryPresentationStates") + "</html>";
		}
	}

	public static class whiteBackground {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.whiteBackground");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.whiteBackground", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.whiteBackground";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.whiteBackground", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.whiteBackground") + "</html>";
		}
	}

	public static class ShowMostRecentPresentationState {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.ShowMostRecentPresentationState");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.ShowMostRecentPresentationState", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.ShowMostRecentPresentationState";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.ShowMostRecentPresentationState", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.ShowMostRecentPresentationState") + "</html>";
		}
	}

	public static class ShowAxialSeriesInHFSOrientation {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.ShowAxialSeriesInHFSOrientation");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.ShowAxialSeriesInHFSOrientation", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.ShowAxialSeriesInHFSOrientation";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.ShowAxialSeriesInHFSOrientation", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.ShowAxialSeriesInHFSOrientation") + "</html>";
		}
	}

	public static class showConnectionOverlayAndAnnotationOnMouseOver {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver") + "</html>";
		}
	}

	public static class showOnlyActiveLocalizer {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.showOnlyActiveLocalizer");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.showOnlyActiveLocalizer", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.showOnlyActiveLocalizer";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.showOnlyActiveLocalizer", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.showOnlyActiveLocalizer") + "</html>";
		}
	}

	public static class automaticLocalizer {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.automaticLocalizer");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.automaticLocalizer", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.automaticLocalizer";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.automaticLocalizer", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.automaticLocalizer") + "</html>";
		}
	}

	/**
	 * The name is kept exactly as the key segment "allMRareLocalizer". Changing its spelling would
	 * mean changing the stored key as well.
	 */
	public static class allMRareLocalizer {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.allMRareLocalizer");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.allMRareLocalizer", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.allMRareLocalizer";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.allMRareLocalizer", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.allMRareLocalizer") + "</html>";
		}
	}

	public static class jumpToFirstKeyImage {

		public static boolean get() {
			return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.jumpToFirstKeyImage");
		}

		public static void set(boolean value) {
			configurationProvider.setBoolean("impaxee.jvision.DISPLAY.jumpToFirstKeyImage", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.jumpToFirstKeyImage";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.jumpToFirstKeyImage", listener);
		}

		public static String getDescription() {
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.jumpToFirstKeyImage") + "</html>";
		}

	}
}
}
}
}
