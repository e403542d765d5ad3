package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Typed static accessors for configuration keys. The nesting of the inner classes mirrors the
 * dotted key path, so impaxee.jvision.UnsavedData.Sessions is reached as
 * Config.impaxee.jvision.UnsavedData.Sessions. Each leaf hardcodes its full key string in every
 * method, so renaming a key means changing all of its literals together.
 */
public class Config {
    
	/**
	 * One provider is resolved when the class initializes and shared by every accessor below. Any
	 * failure inside getConfig surfaces as an initialization error on first use of Config, not at
	 * the call site.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();
    public static class impaxee {

		public static class jvision {

			public static class UnsavedData {
				
				/**
				 * Registers on the group key rather than on a single leaf. Group classes name this
				 * method registerConfigurationChangeListener, while leaves use
				 * registerChangeListener, and callers must use the name that matches the level.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData", listener);
				}
				
				/**
				 * Returns the group prefix shared by all the UnsavedData leaves below. Code that
				 * builds child keys from it relies on the dot-separated layout staying unchanged.
				 */
				public static String getKey() {
					return "impaxee.jvision.UnsavedData";
				}
				/**
				 * Leaf for one kind of unsaved data. Its siblings down to OtherSecondaryCaptures
				 * follow the same pattern and differ only in the final key segment.
				 */
				public static class Sessions {
					
					/**
					 * Returns whatever the provider holds for this key; how a missing key is
					 * handled is up to the provider.
					 */
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.Sessions");
    				}
					
					/**
					 * Writes through the shared provider, so other readers of this key see the new
					 * value.
					 */
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.Sessions", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.Sessions";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.Sessions", listener);
					}
					
					/**
					 * Wraps the looked-up text in html tags so that Swing components render it as
					 * HTML. If the lookup yields null, string concatenation produces the literal
					 * text null between the tags.
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.Sessions") + "</html>";
					}
					
				}
				public static class Markups {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.Markups");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.Markups", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.Markups";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.Markups", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.Markups") + "</html>";
					}
					
				}
				public static class KeyImages {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.KeyImages");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.KeyImages", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.KeyImages";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.KeyImages", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.KeyImages") + "</html>";
					}
					
				}
				public static class Registrations {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.Registrations");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.Registrations", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.Registrations";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.Registrations", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.Registrations") + "</html>";
					}
					
				}
				public static class Segmentations {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.Segmentations");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.Segmentations", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.Segmentations";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.Segmentations", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.Segmentations") + "</html>";
					}
					
				}
				public static class Reformations {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.Reformations");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.Reformations", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.Reformations";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.Reformations", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.Reformations") + "</html>";
					}
					
				}
				public static class MRIMaps {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.MRIMaps");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.MRIMaps", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.MRIMaps";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.MRIMaps", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.MRIMaps") + "</html>";
					}
					
				}
				/**
				 * The key segment is used exactly as spelled here. Any change must match the
				 * stored configuration key.
				 */
				public static class HecTecSecondaryCaptures {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.HecTecSecondaryCaptures");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.HecTecSecondaryCaptures", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.HecTecSecondaryCaptures";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.HecTecSecondaryCaptures", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.HecTecSecondaryCaptures") + "</html>";
					}
					
				}
				public static class OtherSecondaryCaptures {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.OtherSecondaryCaptures");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.OtherSecondaryCaptures", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.OtherSecondaryCaptures";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.OtherSecondaryCaptures", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.OtherSecondaryCaptures") + "</html>";
					}
					
				}
			}
			
			/**
			 * Group for value-mapping settings. RealWorld and SUV each carry their own AutoApply
			 * flag under separate keys.
			 */
			public static class ValueMapping {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.ValueMapping";
				}
				public static class RealWorld {
					
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.RealWorld", listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.ValueMapping.RealWorld";
					}
					public static class AutoApply {
						
						/**
						 * Boolean leaf: it reads through getBoolean, not getString, so the stored
						 * value must be readable as a boolean by the provider.
						 */
						public static boolean get() {
        					return Config.configurationProvider.getBoolean("impaxee.jvision.ValueMapping.RealWorld.AutoApply");
    					}
						
						public static void set(boolean value) {
        					Config.configurationProvider.setBoolean("impaxee.jvision.ValueMapping.RealWorld.AutoApply", value);
						}
						
						public static String getKey() {
							return "impaxee.jvision.ValueMapping.RealWorld.AutoApply";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.RealWorld.AutoApply", listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ValueMapping.RealWorld.AutoApply") + "</html>";
						}

					}

				}
				public static class SUV {
					
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.SUV", listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.ValueMapping.SUV";
					}
					public static class AutoApply {
						
						public static boolean get() {
        					return Config.configurationProvider.getBoolean("impaxee.jvision.ValueMapping.SUV.AutoApply");
    					}
						
						public static void set(boolean value) {
        					Config.configurationProvider.setBoolean("impaxee.jvision.ValueMapping.SUV.AutoApply", value);
						}
						
						public static String getKey() {
							return "impaxee.jvision.ValueMapping.SUV.AutoApply";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.SUV.AutoApply", listener);
						}
						
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ValueMapping.SUV.AutoApply") + "</html>";
						}
						
					}
					/**
					 * Stored as a plain string. Which values are accepted is not checked here, so
					 * callers must handle unexpected text.
					 */
					public static class Method {
						
						public static String get() {
        					return Config.configurationProvider.getString("impaxee.jvision.ValueMapping.SUV.Method");
    					}
						
						public static void set(String value) {
        					Config.configurationProvider.setString("impaxee.jvision.ValueMapping.SUV.Method", value);
						}
						
						public static String getKey() {
							return "impaxee.jvision.ValueMapping.SUV.Method";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.SUV.Method", listener);
						}
						
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ValueMapping.SUV.Method") + "</html>";
						}
						
					}

				}

			}			

			/**
			 * Group whose leaves use the provider's text accessors instead of the string
			 * accessors.
			 */
			public static class VisDisplayToolbar {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisDisplayToolbar", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.VisDisplayToolbar";
				}
				public static class DefaultEntries {
					
					/**
					 * Uses getText instead of getString. The same key must be read and written
					 * through the matching pair, getText and setText, as set below does.
					 */
					public static String get() {
        				return Config.configurationProvider.getText("impaxee.jvision.VisDisplayToolbar.DefaultEntries");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setText("impaxee.jvision.VisDisplayToolbar.DefaultEntries", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.VisDisplayToolbar.DefaultEntries";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisDisplayToolbar.DefaultEntries", listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VisDisplayToolbar.DefaultEntries") + "</html>";
					}

				}

			}			

			public static class VisMenu {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisMenu", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.VisMenu";
				}
				/**
				 * Intermediate group under VisMenu. It has no value of its own; only Buttons and
				 * Items hold values.
				 */
				public static class DefaultEntries {
					
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisMenu.DefaultEntries", listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.VisMenu.DefaultEntries";
					}
					public static class Buttons {
						
						/**
						 * Reads text, matching setText below. Mixing in getString for this key
						 * would go through a different provider accessor.
						 */
						public static String get() {
        					return Config.configurationProvider.getText("impaxee.jvision.VisMenu.DefaultEntries.Buttons");
    					}
						
						public static void set(String value) {
        					Config.configurationProvider.setText("impaxee.jvision.VisMenu.DefaultEntries.Buttons", value);
						}
						
						public static String getKey() {
							return "impaxee.jvision.VisMenu.DefaultEntries.Buttons";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisMenu.DefaultEntries.Buttons", listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VisMenu.DefaultEntries.Buttons") + "</html>";
						}

					}
					public static class Items {
						
						public static String get() {
        					return Config.configurationProvider.getText("impaxee.jvision.VisMenu.DefaultEntries.Items");
    					}
						
						public static void set(String value) {
        					Config.configurationProvider.setText("impaxee.jvision.VisMenu.DefaultEntries.Items", value);
						}
						
						public static String getKey() {
							return "impaxee.jvision.VisMenu.DefaultEntries.Items";
						}
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisMenu.DefaultEntries.Items", listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VisMenu.DefaultEntries.Items") + "</html>";
						}

					}

				}

			}			

		}

    }

}
