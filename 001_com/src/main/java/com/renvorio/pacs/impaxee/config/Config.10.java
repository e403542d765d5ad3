package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/*
 * Nested configuration key groups under impaxee.jvision (measurement, navigation,
 * overlay, plugins and private tags), each offering typed accessors, key lookup,
 * change listener registration and descriptions.
 */
public class Config
{
	/**
	 * Shared by every nested accessor and fixed once when the class is initialised, so all reads,
	 * writes and listener registrations go to the provider that
	 * ConfigurationProviderFactory.getConfig() returned at that moment; replacing the factory's
	 * configuration later does not reach these accessors.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();
	/**
	 * Class names mirror the dotted key path, so Config.impaxee.jvision.MEASUREMENT.CrossCursorGap
	 * addresses the key "impaxee.jvision.MEASUREMENT.CrossCursorGap". Renaming a nested class does
	 * not change its key string, and changing a key string does not rename the class; both must be
	 * edited together to keep the path readable from the code.
	 */
	public static class impaxee
	{
		public static class jvision
		{
			/**
			 * Group node: it offers only a group-level listener registration and getKey, and has
			 * no value of its own. Each nested class below is one leaf key with get, set, getKey,
			 * registerChangeListener and getDescription.
			 */
			public static class MEASUREMENT
			{
				/**
				 * Registers on the group key rather than on a single leaf; whether changes to
				 * child keys reach this listener is decided by the provider.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.MEASUREMENT";
				}
				/**
				 * Stored as a long, so callers that need an int pixel radius must narrow the value
				 * themselves.
				 */
				public static class DensityMeasurementRadius
				{
					public static long get()
					{
						return configurationProvider.getLong("impaxee.jvision.MEASUREMENT.DensityMeasurementRadius");
					}
					public static void set(long value)
					{
						configurationProvider.setLong("impaxee.jvision.MEASUREMENT.DensityMeasurementRadius", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.DensityMeasurementRadius";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.DensityMeasurementRadius", listener);
					}
					public static String getDescription()
					{
						// The description is wrapped in html tags so a Swing label or tooltip
						// renders any markup it contains; the text inside is passed through
						// unescaped, and if KeyDescriptions returns null the result is the literal
						// "<html>null</html>".
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.DensityMeasurementRadius") + "</html>";
					}
				}

				public static class DeactivateMeasurementAfterDrawing
				{
					public static boolean get()
					{
						return configurationProvider.getBoolean("impaxee.jvision.MEASUREMENT.DeactivateMeasurementAfterDrawing");
					}
					public static void set(boolean value)
					{
						configurationProvider.setBoolean("impaxee.jvision.MEASUREMENT.DeactivateMeasurementAfterDrawing", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.DeactivateMeasurementAfterDrawing";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.DeactivateMeasurementAfterDrawing", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.DeactivateMeasurementAfterDrawing") + "</html>";
					}
				}

				public static class AutomaticKeyObjectCreation
				{
					public static boolean get()
					{
						return configurationProvider.getBoolean("impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation");
					}
					public static void set(boolean value)
					{
						configurationProvider.setBoolean("impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation") + "</html>";
					}
				}

				/**
				 * Unlike the other measurement keys this one is a free string, not a boolean, so
				 * the accepted values are whatever the provider and its readers agree on; set does
				 * no checking here.
				 */
				public static class ZoomDuringMeasurement
				{
					public static String get()
					{
						return configurationProvider.getString("impaxee.jvision.MEASUREMENT.ZoomDuringMeasurement");
					}
					public static void set(String value)
					{
						configurationProvider.setString("impaxee.jvision.MEASUREMENT.ZoomDuringMeasurement", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.ZoomDuringMeasurement";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.ZoomDuringMeasurement", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.ZoomDuringMeasurement") + "</html>";
					}
				}

				public static class AllowLengthMeasurementSnapping
				{
					public static boolean get()
					{
						return configurationProvider.getBoolean("impaxee.jvision.MEASUREMENT.AllowLengthMeasurementSnapping");
					}
					public static void set(boolean value)
					{
						configurationProvider.setBoolean("impaxee.jvision.MEASUREMENT.AllowLengthMeasurementSnapping", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.AllowLengthMeasurementSnapping";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.AllowLengthMeasurementSnapping", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.AllowLengthMeasurementSnapping") + "</html>";
					}
				}

				public static class ShowLineEndings
				{
					public static boolean get()
					{
						return configurationProvider.getBoolean("impaxee.jvision.MEASUREMENT.ShowLineEndings");
					}
					public static void set(boolean value)
					{
						configurationProvider.setBoolean("impaxee.jvision.MEASUREMENT.ShowLineEndings", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.ShowLineEndings";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.ShowLineEndings", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.ShowLineEndings") + "</html>";
					}
				}

				/**
				 * Another long-valued key; get and set pass the value straight through with no
				 * range check, so zero or negative values reach callers unchanged.
				 */
				public static class CrossCursorGap
				{
					public static long get()
					{
						return configurationProvider.getLong("impaxee.jvision.MEASUREMENT.CrossCursorGap");
					}
					public static void set(long value)
					{
						configurationProvider.setLong("impaxee.jvision.MEASUREMENT.CrossCursorGap", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.MEASUREMENT.CrossCursorGap";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT.CrossCursorGap", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.CrossCursorGap") + "</html>";
					}
				}
			}

			/**
			 * NAVIGATION and NAVIGATION4D each define a Modus class under a different key;
			 * Config.impaxee.jvision.NAVIGATION.Modus and
			 * Config.impaxee.jvision.NAVIGATION4D.Modus read and write separate settings.
			 */
			public static class NAVIGATION
			{
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.NAVIGATION", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.NAVIGATION";
				}
				public static class Modus
				{
					public static String get()
					{
						return configurationProvider.getString("impaxee.jvision.NAVIGATION.Modus");
					}
					public static void set(String value)
					{
						configurationProvider.setString("impaxee.jvision.NAVIGATION.Modus", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.NAVIGATION.Modus";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.NAVIGATION.Modus", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.NAVIGATION.Modus") + "</html>";
					}
				}

				/**
				 * A long read with no guard. If callers divide by this value, a stored zero
				 * reaches them unchanged and would raise ArithmeticException in long division.
				 */
				public static class SpeedDiv
				{
					public static long get()
					{
						return configurationProvider.getLong("impaxee.jvision.NAVIGATION.SpeedDiv");
					}
					public static void set(long value)
					{
						configurationProvider.setLong("impaxee.jvision.NAVIGATION.SpeedDiv", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.NAVIGATION.SpeedDiv";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.NAVIGATION.SpeedDiv", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.NAVIGATION.SpeedDiv") + "</html>";
					}
				}

			}

			public static class NAVIGATION4D
			{
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.NAVIGATION4D", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.NAVIGATION4D";
				}
				public static class Modus
				{
					public static String get()
					{
						return configurationProvider.getString("impaxee.jvision.NAVIGATION4D.Modus");
					}
					public static void set(String value)
					{
						configurationProvider.setString("impaxee.jvision.NAVIGATION4D.Modus", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.NAVIGATION4D.Modus";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.NAVIGATION4D.Modus", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.NAVIGATION4D.Modus") + "</html>";
					}
				}

			}

			public static class OVERLAY
			{
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.OVERLAY";
				}
				/**
				 * Subgroup within OVERLAY, three levels deep. It has its own group listener,
				 * separate from the OVERLAY listener above.
				 */
				public static class TextAnnotation
				{
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.TextAnnotation", listener);
					}
					public static String getKey()
					{
						return "impaxee.jvision.OVERLAY.TextAnnotation";
					}
					/**
					 * Leaf names in this subgroup start with a lower-case letter because they copy
					 * the key segment exactly; the class name must stay identical to that segment.
					 */
					public static class showAutomaticallyForClosedROIs
					{
						public static boolean get()
						{
							return configurationProvider.getBoolean("impaxee.jvision.OVERLAY.TextAnnotation.showAutomaticallyForClosedROIs");
						}
						public static void set(boolean value)
						{
							configurationProvider.setBoolean("impaxee.jvision.OVERLAY.TextAnnotation.showAutomaticallyForClosedROIs", value);
						}
						public static String getKey()
						{
							return "impaxee.jvision.OVERLAY.TextAnnotation.showAutomaticallyForClosedROIs";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener)
						{
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.TextAnnotation.showAutomaticallyForClosedROIs", listener);
						}
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.OVERLAY.TextAnnotation.showAutomaticallyForClosedROIs") + "</html>";
						}
					}

					public static class userDefined
					{
						public static boolean get()
						{
							return configurationProvider.getBoolean("impaxee.jvision.OVERLAY.TextAnnotation.userDefined");
						}
						public static void set(boolean value)
						{
							configurationProvider.setBoolean("impaxee.jvision.OVERLAY.TextAnnotation.userDefined", value);
						}
						public static String getKey()
						{
							return "impaxee.jvision.OVERLAY.TextAnnotation.userDefined";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener)
						{
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.TextAnnotation.userDefined", listener);
						}
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.OVERLAY.TextAnnotation.userDefined") + "</html>";
						}
					}

					/**
					 * Read and written with getString, like the string keys above.
					 */
					public static class userDefinedConfig
					{
						public static String get()
						{
							return configurationProvider.getString("impaxee.jvision.OVERLAY.TextAnnotation.userDefinedConfig");
						}
						public static void set(String value)
						{
							configurationProvider.setString("impaxee.jvision.OVERLAY.TextAnnotation.userDefinedConfig", value);
						}
						public static String getKey()
						{
							return "impaxee.jvision.OVERLAY.TextAnnotation.userDefinedConfig";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener)
						{
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.TextAnnotation.userDefinedConfig", listener);
						}
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.OVERLAY.TextAnnotation.userDefinedConfig") + "</html>";
						}
					}

				}

				public static class Statistics
				{
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.Statistics", listener);
					}
					public static String getKey()
					{
						return "impaxee.jvision.OVERLAY.Statistics";
					}
					/**
					 * Uses getText and setText instead of getString and setString. It is the only
					 * leaf here accessed that way, so switching it to the string calls would
					 * change which provider operation stores the value.
					 */
					public static class SupportedDisplaySetCriterion
					{
						public static String get()
						{
							return configurationProvider.getText("impaxee.jvision.OVERLAY.Statistics.SupportedDisplaySetCriterion");
						}
						public static void set(String value)
						{
							configurationProvider.setText("impaxee.jvision.OVERLAY.Statistics.SupportedDisplaySetCriterion", value);
						}
						public static String getKey()
						{
							return "impaxee.jvision.OVERLAY.Statistics.SupportedDisplaySetCriterion";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener)
						{
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.Statistics.SupportedDisplaySetCriterion", listener);
						}
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.OVERLAY.Statistics.SupportedDisplaySetCriterion") + "</html>";
						}
					}

					public static class useMaximumPixelValue
					{
						public static boolean get()
						{
							return configurationProvider.getBoolean("impaxee.jvision.OVERLAY.Statistics.useMaximumPixelValue");
						}
						public static void set(boolean value)
						{
							configurationProvider.setBoolean("impaxee.jvision.OVERLAY.Statistics.useMaximumPixelValue", value);
						}
						public static String getKey()
						{
							return "impaxee.jvision.OVERLAY.Statistics.useMaximumPixelValue";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener)
						{
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.OVERLAY.Statistics.useMaximumPixelValue", listener);
						}
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.OVERLAY.Statistics.useMaximumPixelValue") + "</html>";
						}
					}

				}

			}

			public static class PLUGINS
			{
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.PLUGINS", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.PLUGINS";
				}
				public static class AutoSetLive
				{
					public static boolean get()
					{
						return configurationProvider.getBoolean("impaxee.jvision.PLUGINS.AutoSetLive");
					}
					public static void set(boolean value)
					{
						configurationProvider.setBoolean("impaxee.jvision.PLUGINS.AutoSetLive", value);
					}
					public static String getKey()
					{
						return "impaxee.jvision.PLUGINS.AutoSetLive";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.PLUGINS.AutoSetLive", listener);
					}
					public static String getDescription()
					{
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PLUGINS.AutoSetLive") + "</html>";
					}
				}

				/**
				 * List-valued key: it has only getList, with no set and no getDescription. The
				 * returned IConfigurationList is the provider's object, and any changes to it are
				 * made through that interface.
				 */
				public static class autoUsePlugin
				{
					public static IConfigurationList getList()
					{
						return configurationProvider.getList("impaxee.jvision.PLUGINS.autoUsePlugin");
					}
					public static String getKey()
					{
						return "impaxee.jvision.PLUGINS.autoUsePlugin";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.PLUGINS.autoUsePlugin", listener);
					}
				}

			}

			public static class PrivateTags
			{
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.PrivateTags", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.PrivateTags";
				}
				/**
				 * List-valued like autoUsePlugin. Each entry carries the fields described by the
				 * nested classes below.
				 */
				public static class Mappings
				{
					public static IConfigurationList getList()
					{
						return configurationProvider.getList("impaxee.jvision.PrivateTags.Mappings");
					}
					public static String getKey()
					{
						return "impaxee.jvision.PrivateTags.Mappings";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener)
					{
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.PrivateTags.Mappings", listener);
					}
					/**
					 * These nested classes give only a description for a field of a Mappings
					 * entry. They have no get, set or listener, because the values live inside the
					 * list items.
					 */
					public static class manufacturer
					{
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PrivateTags.Mappings.manufacturer") + "</html>";
						}
					}

					public static class privateTag
					{
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PrivateTags.Mappings.privateTag") + "</html>";
						}
					}

					public static class matchedTag
					{
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PrivateTags.Mappings.matchedTag") + "</html>";
						}
					}

				}

			}

		}

	}

}
