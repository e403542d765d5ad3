package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Static accessors for configuration keys. Each nested class path mirrors its dot-separated key,
 * so Config.impaxee.jvision.HANGMAN.AutoHangup reads and writes
 * "impaxee.jvision.HANGMAN.AutoHangup". Renaming a nested class does not rename the key; the
 * string literals are what the provider and any stored settings match on.
 */
public class Config {
	
	/**
	 * Every accessor reads and writes through this one provider, fetched once when Config is first
	 * loaded. A provider swapped in the factory later is not seen here. Every value is read on
	 * each call and never cached in this class, so get() reflects a set() made through any path to
	 * the same provider.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();
	/**
	 * Container classes such as this one carry no key of their own. Only the classes that define
	 * getKey() correspond to keys.
	 */
	public static class impaxee {
		public static class jvision {
			public static class DISPLAY {
				public static class UseUniqueStationNameForPR {
					public static boolean get() {
						// Each leaf class repeats its key literally in get, set, getKey,
						// registerChangeListener and getDescription. When a key changes, all five
						// literals have to change together, or reads, writes, listeners and
						// descriptions will address different entries.
						return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.UseUniqueStationNameForPR");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.DISPLAY.UseUniqueStationNameForPR", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.DISPLAY.UseUniqueStationNameForPR";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.UseUniqueStationNameForPR", changeListener);
					}
					
					public static String getDescription() {
						// The description is wrapped in html tags so that Swing components render
						// any markup the description text holds. A null description would become
						// the text "null" between the tags, because string concatenation turns
						// null into "null".
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.UseUniqueStationNameForPR") + "</html>";
					}
				}
				
				public static class UseBaseStudyAttributesInSessionName {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.UseBaseStudyAttributesInSessionName");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.DISPLAY.UseBaseStudyAttributesInSessionName", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.DISPLAY.UseBaseStudyAttributesInSessionName";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.UseBaseStudyAttributesInSessionName", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.UseBaseStudyAttributesInSessionName") + "</html>";
					}
				}
				
				/**
				 * This value is kept as a single string. Any splitting into separate entries
				 * happens in the code that calls get().
				 */
				public static class VendorsToDisplayColorMR {
					public static String get() {
						return configurationProvider.getString("impaxee.jvision.DISPLAY.VendorsToDisplayColorMR");
					}
					
					public static void set(String newValue) {
						configurationProvider.setString("impaxee.jvision.DISPLAY.VendorsToDisplayColorMR", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.DISPLAY.VendorsToDisplayColorMR";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.VendorsToDisplayColorMR", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.VendorsToDisplayColorMR") + "</html>";
					}
				}
				
				public static class Display3DOpthalmoImagesInMM {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.DISPLAY.Display3DOpthalmoImagesInMM");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.DISPLAY.Display3DOpthalmoImagesInMM", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.DISPLAY.Display3DOpthalmoImagesInMM";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.Display3DOpthalmoImagesInMM", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.Display3DOpthalmoImagesInMM") + "</html>";
					}
				}
			}
			
			/**
			 * HANGMAN is a group node. Unlike the leaf classes, it has no get, set or
			 * getDescription, and its listener method is named registerConfigurationChangeListener
			 * rather than registerChangeListener. Whether a listener registered here also hears
			 * changes to child keys depends on the provider.
			 */
			public static class HANGMAN {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener changeListener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN", changeListener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.HANGMAN";
				}
				
				public static class predefinedSessionNames {
					public static String get() {
						// This setting uses getText/setText, while single-line values such as
						// onHangupLoadPriors use getString/setString. Keep to the same accessor
						// pair when changing the type of a key, because the provider may store
						// text and string values differently.
						return configurationProvider.getText("impaxee.jvision.HANGMAN.predefinedSessionNames");
					}
					
					public static void set(String newValue) {
						configurationProvider.setText("impaxee.jvision.HANGMAN.predefinedSessionNames", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.predefinedSessionNames";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.predefinedSessionNames", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.predefinedSessionNames") + "</html>";
					}
				}
				
				public static class CaptureSnapshotStatus {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.HANGMAN.CaptureSnapshotStatus");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.HANGMAN.CaptureSnapshotStatus", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.CaptureSnapshotStatus";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.CaptureSnapshotStatus", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.CaptureSnapshotStatus") + "</html>";
					}
				}
				
				public static class AutoHangup {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.HANGMAN.AutoHangup");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.HANGMAN.AutoHangup", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.AutoHangup";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.AutoHangup", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.AutoHangup") + "</html>";
					}
				}
				
				public static class NewLoadedStudiesWillBeSelected {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.HANGMAN.NewLoadedStudiesWillBeSelected");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.HANGMAN.NewLoadedStudiesWillBeSelected", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.NewLoadedStudiesWillBeSelected";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.NewLoadedStudiesWillBeSelected", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.NewLoadedStudiesWillBeSelected") + "</html>";
					}
				}
				
				/**
				 * Boolean settings read through getBoolean. What an unset key returns is decided
				 * by the provider, not by this class.
				 */
				public static class preferSessionsOverHangingProtocols {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols") + "</html>";
					}
				}
				
				public static class filterSavedStudiesInSession {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.HANGMAN.filterSavedStudiesInSession");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.HANGMAN.filterSavedStudiesInSession", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.filterSavedStudiesInSession";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.filterSavedStudiesInSession", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.filterSavedStudiesInSession") + "</html>";
					}
				}
				
				public static class autosaveSessionsOnSnapshotAction {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.HANGMAN.autosaveSessionsOnSnapshotAction");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.HANGMAN.autosaveSessionsOnSnapshotAction", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.autosaveSessionsOnSnapshotAction";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.autosaveSessionsOnSnapshotAction", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.autosaveSessionsOnSnapshotAction") + "</html>";
					}
				}
				
				/**
				 * Despite the name, this is a string value, not a boolean flag. Callers interpret
				 * its content.
				 */
				public static class onHangupLoadPriors {
					public static String get() {
						return configurationProvider.getString("impaxee.jvision.HANGMAN.onHangupLoadPriors");
					}
					
					public static void set(String newValue) {
						configurationProvider.setString("impaxee.jvision.HANGMAN.onHangupLoadPriors", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.onHangupLoadPriors";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.onHangupLoadPriors", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.onHangupLoadPriors") + "</html>";
					}
				}
				
				/**
				 * A group node under HANGMAN with one text value per level: patient, study, series
				 * and instance. The four children are siblings of equal standing, and nothing here
				 * enforces any relation between them.
				 */
				public static class attributeFilter {
					public static void registerConfigurationChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.attributeFilter", changeListener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.attributeFilter";
					}
					
					public static class patient {
						public static String get() {
							return configurationProvider.getText("impaxee.jvision.HANGMAN.attributeFilter.patient");
						}
						
						public static void set(String newValue) {
							configurationProvider.setText("impaxee.jvision.HANGMAN.attributeFilter.patient", newValue);
						}
						
						public static String getKey() {
							return "impaxee.jvision.HANGMAN.attributeFilter.patient";
						}
						
						public static void registerChangeListener(IConfigurationChangeListener changeListener) {
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.attributeFilter.patient", changeListener);
						}
						
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.attributeFilter.patient") + "</html>";
						}
					}
					
					public static class study {
						public static String get() {
							return configurationProvider.getText("impaxee.jvision.HANGMAN.attributeFilter.study");
						}
						
						public static void set(String newValue) {
							configurationProvider.setText("impaxee.jvision.HANGMAN.attributeFilter.study", newValue);
						}
						
						public static String getKey() {
							return "impaxee.jvision.HANGMAN.attributeFilter.study";
						}
						
						public static void registerChangeListener(IConfigurationChangeListener changeListener) {
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.attributeFilter.study", changeListener);
						}
						
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.attributeFilter.study") + "</html>";
						}
					}
					
					public static class series {
						public static String get() {
							return configurationProvider.getText("impaxee.jvision.HANGMAN.attributeFilter.series");
						}
						
						public static void set(String newValue) {
							configurationProvider.setText("impaxee.jvision.HANGMAN.attributeFilter.series", newValue);
						}
						
						public static String getKey() {
							return "impaxee.jvision.HANGMAN.attributeFilter.series";
						}
						
						public static void registerChangeListener(IConfigurationChangeListener changeListener) {
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.attributeFilter.series", changeListener);
						}
						
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.attributeFilter.series") + "</html>";
						}
					}
					
					public static class instance {
						public static String get() {
							return configurationProvider.getText("impaxee.jvision.HANGMAN.attributeFilter.instance");
						}
						
						public static void set(String newValue) {
							configurationProvider.setText("impaxee.jvision.HANGMAN.attributeFilter.instance", newValue);
						}
						
						public static String getKey() {
							return "impaxee.jvision.HANGMAN.attributeFilter.instance";
						}
						
						public static void registerChangeListener(IConfigurationChangeListener changeListener) {
							configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.attributeFilter.instance", changeListener);
						}
						
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.attributeFilter.instance") + "</html>";
						}
					}
				}
				
				/**
				 * Free text. Nothing here checks that the name matches an entry in
				 * hangingProtocols.
				 */
				public static class defaultHangingProtocol {
					public static String get() {
						return configurationProvider.getText("impaxee.jvision.HANGMAN.defaultHangingProtocol");
					}
					
					public static void set(String newValue) {
						configurationProvider.setText("impaxee.jvision.HANGMAN.defaultHangingProtocol", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.defaultHangingProtocol";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.defaultHangingProtocol", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HANGMAN.defaultHangingProtocol") + "</html>";
					}
				}
				
				/**
				 * A list-valued key. It offers only getList() and no set method, so any changes go
				 * through the returned IConfigurationList. There is also no getDescription for
				 * this key.
				 */
				public static class hangingProtocols {
					public static IConfigurationList getList() {
						return configurationProvider.getList("impaxee.jvision.HANGMAN.hangingProtocols");
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.hangingProtocols";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.hangingProtocols", changeListener);
					}
				}
			}
			
			/**
			 * A group node with the same shape as HANGMAN: a key and a group-level listener, and
			 * the actual setting lives in a nested class.
			 */
			public static class Help {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener changeListener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Help", changeListener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.Help";
				}
				
				public static class enableShortcutF1 {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.Help.enableShortcutF1");
					}
					
					public static void set(boolean newValue) {
						configurationProvider.setBoolean("impaxee.jvision.Help.enableShortcutF1", newValue);
					}
					
					public static String getKey() {
						return "impaxee.jvision.Help.enableShortcutF1";
					}
					
					public static void registerChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Help.enableShortcutF1", changeListener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Help.enableShortcutF1") + "</html>";
					}
				}
			}
		}
	}
}
