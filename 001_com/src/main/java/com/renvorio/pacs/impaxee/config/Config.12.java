package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Nested class names follow the dot-separated configuration keys, so
 * impaxee.jvision.STARTUP.MainLayoutCols is the key "impaxee.jvision.STARTUP.MainLayoutCols". Each
 * key string is written out again in every accessor of its class. Renaming a key means changing
 * every literal in that class, or get, set, getKey and the listeners will point at different
 * entries.
 */
public class Config {
	/**
	 * This provider is fetched once, when Config is initialised. Every nested accessor reads this
	 * shared field, so the first use of any nested class triggers that initialisation. All keys
	 * then go through this single provider instance for the life of the class.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();
	
	public static class impaxee {
		public static class jvision {
			public static class SORTSPLIT {
				/**
				 * Group-level classes name this method registerConfigurationChangeListener, while
				 * leaf settings name it registerChangeListener. Callers must use the name that
				 * matches the level. The listener is registered on the group key
				 * "impaxee.jvision.SORTSPLIT" rather than on any single child key.
				 */
				public static void registerConfigurationChangeListener(
						IConfigurationChangeListener listener) {
					configurationProvider
							.registerConfigurationChangeListener(
									"impaxee.jvision.SORTSPLIT", listener);
				}
				
				/**
				 * Returns the same literal the listener is registered with. Keep the two in step
				 * if the key changes.
				 */
				public static String getKey() {
					return "impaxee.jvision.SORTSPLIT";
				}
				
				
				/**
				 * This entry is a list, read through getList. Unlike the scalar settings below,
				 * this class has no get or set.
				 */
				public static class customSortOrders {
					/**
					 * Returns whatever list object the provider gives back for this key. Any
					 * change applied to it follows the provider's own semantics, not a setter in
					 * this class.
					 */
					public static IConfigurationList getList() {
						return configurationProvider
								.getList("impaxee.jvision.SORTSPLIT.customSortOrders");
					}
					
					/**
					 * Only a description is exposed for the list's content key. No value accessor
					 * exists here for "customSortOrders.content".
					 */
					public static class content {
						public static String getDescription() {
							// The looked-up description is wrapped in an html element so that text
							// components which treat strings starting with "<html>" as markup
							// render it that way. If the lookup returns null, string concatenation
							// yields "<html>null</html>" rather than throwing.
							return "<html>"
									+ KeyDescriptions
											.getDescription("impaxee.jvision.SORTSPLIT.customSortOrders.content")
									+ "</html>";
						}
						
					}
					
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.customSortOrders";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.customSortOrders",
										listener);
					}
				}
				
				
				/**
				 * This value is read and written as text through getText and setText, not
				 * getString and setString as merge4DCondition does. Switching the accessor pair
				 * would read the entry through a different provider method.
				 */
				public static class splitAndSortDefinition {
					public static String get() {
						return configurationProvider
								.getText("impaxee.jvision.SORTSPLIT.splitAndSortDefinition");
					}
					
					/**
					 * Writes through the shared provider. Listeners registered on this key, or on
					 * its groups, are notified only as far as the provider does so.
					 */
					public static void set(String setting) {
						configurationProvider
								.setText(
										"impaxee.jvision.SORTSPLIT.splitAndSortDefinition",
										setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.splitAndSortDefinition";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.splitAndSortDefinition",
										listener);
					}
					
					/**
					 * Same html wrapping as the other descriptions. A null lookup yields
					 * "<html>null</html>".
					 */
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.splitAndSortDefinition")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Boolean setting. get and set use the same key literal and must stay identical.
				 */
				public static class mergeDiffusionImages {
					public static boolean get() {
						return configurationProvider
								.getBoolean("impaxee.jvision.SORTSPLIT.mergeDiffusionImages");
					}
					
					public static void set(boolean setting) {
						configurationProvider
								.setBoolean(
										"impaxee.jvision.SORTSPLIT.mergeDiffusionImages",
										setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.mergeDiffusionImages";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.mergeDiffusionImages",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.mergeDiffusionImages")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Boolean setting, written with the same pattern as mergeDiffusionImages. Keep the
				 * key literals in its five methods identical.
				 */
				public static class mergeOtherImages {
					public static boolean get() {
						return configurationProvider
								.getBoolean("impaxee.jvision.SORTSPLIT.mergeOtherImages");
					}
					
					public static void set(boolean setting) {
						configurationProvider
								.setBoolean(
										"impaxee.jvision.SORTSPLIT.mergeOtherImages",
										setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.mergeOtherImages";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.mergeOtherImages",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.mergeOtherImages")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * String-valued setting, read and written with getString and setString, unlike the
				 * text accessor used by splitAndSortDefinition.
				 */
				public static class merge4DCondition {
					public static String get() {
						return configurationProvider
								.getString("impaxee.jvision.SORTSPLIT.merge4DCondition");
					}
					
					public static void set(String setting) {
						configurationProvider
								.setString(
										"impaxee.jvision.SORTSPLIT.merge4DCondition",
										setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.merge4DCondition";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.merge4DCondition",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.merge4DCondition")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Boolean setting. It is paired in name with handleNormal4DSeries, but the two are
				 * stored under separate keys and read independently.
				 */
				public static class handleEnhanced4DSeries {
					public static boolean get() {
						return configurationProvider
								.getBoolean("impaxee.jvision.SORTSPLIT.handleEnhanced4DSeries");
					}
					
					public static void set(boolean setting) {
						configurationProvider
								.setBoolean(
										"impaxee.jvision.SORTSPLIT.handleEnhanced4DSeries",
										setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.handleEnhanced4DSeries";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.handleEnhanced4DSeries",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.handleEnhanced4DSeries")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Boolean setting, stored independently of handleEnhanced4DSeries.
				 */
				public static class handleNormal4DSeries {
					public static boolean get() {
						return configurationProvider
								.getBoolean("impaxee.jvision.SORTSPLIT.handleNormal4DSeries");
					}
					
					public static void set(boolean setting) {
						configurationProvider
								.setBoolean(
										"impaxee.jvision.SORTSPLIT.handleNormal4DSeries",
										setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.SORTSPLIT.handleNormal4DSeries";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.SORTSPLIT.handleNormal4DSeries",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.handleNormal4DSeries")
								+ "</html>";
					}
					
				}
				
			}
			
			
			/**
			 * Group for start-up settings. The listener below is registered on the group key
			 * "impaxee.jvision.STARTUP" itself.
			 */
			public static class STARTUP {
				public static void registerConfigurationChangeListener(
						IConfigurationChangeListener listener) {
					configurationProvider
							.registerConfigurationChangeListener(
									"impaxee.jvision.STARTUP", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.STARTUP";
				}
				
				
				/**
				 * The STARTUP settings are stored as long values through getLong and setLong.
				 * Callers that need an int must narrow the value themselves.
				 */
				public static class TopToolbarMode {
					public static long get() {
						return configurationProvider
								.getLong("impaxee.jvision.STARTUP.TopToolbarMode");
					}
					
					/**
					 * Takes a long, so any range check for these values has to happen in the
					 * caller. Nothing here validates the value.
					 */
					public static void set(long setting) {
						configurationProvider.setLong(
								"impaxee.jvision.STARTUP.TopToolbarMode",
								setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.TopToolbarMode";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.TopToolbarMode",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.STARTUP.TopToolbarMode")
								+ "</html>";
					}
					
				}
				
				
				public static class CommanderMode {
					public static long get() {
						return configurationProvider
								.getLong("impaxee.jvision.STARTUP.CommanderMode");
					}
					
					public static void set(long setting) {
						configurationProvider.setLong(
								"impaxee.jvision.STARTUP.CommanderMode",
								setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.CommanderMode";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.CommanderMode",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.STARTUP.CommanderMode")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Column count for the main layout, as a long. Zero or negative values are passed
				 * through unchecked.
				 */
				public static class MainLayoutCols {
					public static long get() {
						return configurationProvider
								.getLong("impaxee.jvision.STARTUP.MainLayoutCols");
					}
					
					public static void set(long setting) {
						configurationProvider.setLong(
								"impaxee.jvision.STARTUP.MainLayoutCols",
								setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.MainLayoutCols";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.MainLayoutCols",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.STARTUP.MainLayoutCols")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Row count for the main layout, as a long. As with the columns, the value is not
				 * validated here.
				 */
				public static class MainLayoutRows {
					public static long get() {
						return configurationProvider
								.getLong("impaxee.jvision.STARTUP.MainLayoutRows");
					}
					
					public static void set(long setting) {
						configurationProvider.setLong(
								"impaxee.jvision.STARTUP.MainLayoutRows",
								setting);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.MainLayoutRows";
					}
					
					public static void registerChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.MainLayoutRows",
										listener);
					}
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.STARTUP.MainLayoutRows")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Group with its own key, "impaxee.jvision.STARTUP.SetAside". Its two flags below
				 * are stored under keys that extend this prefix.
				 */
				public static class SetAside {
					public static void registerConfigurationChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.SetAside",
										listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.SetAside";
					}
					
					
					/**
					 * Boolean flag under the SetAside group. Its key is
					 * "impaxee.jvision.STARTUP.SetAside.LoadState".
					 */
					public static class LoadState {
						public static boolean get() {
							return configurationProvider
									.getBoolean("impaxee.jvision.STARTUP.SetAside.LoadState");
						}
						
						public static void set(boolean setting) {
							configurationProvider
									.setBoolean(
											"impaxee.jvision.STARTUP.SetAside.LoadState",
											setting);
						}
						
						public static String getKey() {
							return "impaxee.jvision.STARTUP.SetAside.LoadState";
						}
						
						public static void registerChangeListener(
								IConfigurationChangeListener listener) {
							configurationProvider
									.registerConfigurationChangeListener(
											"impaxee.jvision.STARTUP.SetAside.LoadState",
											listener);
						}
						
						public static String getDescription() {
							return "<html>"
									+ KeyDescriptions
											.getDescription("impaxee.jvision.STARTUP.SetAside.LoadState")
									+ "</html>";
						}
						
					}
					
					
					/**
					 * Boolean flag under the SetAside group, stored separately from LoadState.
					 */
					public static class DeleteState {
						public static boolean get() {
							return configurationProvider
									.getBoolean("impaxee.jvision.STARTUP.SetAside.DeleteState");
						}
						
						public static void set(boolean setting) {
							configurationProvider
									.setBoolean(
											"impaxee.jvision.STARTUP.SetAside.DeleteState",
											setting);
						}
						
						public static String getKey() {
							return "impaxee.jvision.STARTUP.SetAside.DeleteState";
						}
						
						public static void registerChangeListener(
								IConfigurationChangeListener listener) {
							configurationProvider
									.registerConfigurationChangeListener(
											"impaxee.jvision.STARTUP.SetAside.DeleteState",
											listener);
						}
						
						public static String getDescription() {
							return "<html>"
									+ KeyDescriptions
											.getDescription("impaxee.jvision.STARTUP.SetAside.DeleteState")
									+ "</html>";
						}
						
					}
					
				}
				
				
				/**
				 * Group with no values of its own. It holds only the dialog subgroup.
				 */
				public static class SeriesPalette {
					public static void registerConfigurationChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.SeriesPalette",
										listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.SeriesPalette";
					}
					
					
					/**
					 * Dialog bounds are kept as four separate long keys: x, y, width and height.
					 * Each is written by its own set call, so a listener on one key sees one value
					 * change at a time. A listener on this group key may see several separate
					 * changes for one move.
					 */
					public static class dialog {
						public static void registerConfigurationChangeListener(
								IConfigurationChangeListener listener) {
							configurationProvider
									.registerConfigurationChangeListener(
											"impaxee.jvision.STARTUP.SeriesPalette.dialog",
											listener);
						}
						
						public static String getKey() {
							return "impaxee.jvision.STARTUP.SeriesPalette.dialog";
						}
						
						
						/**
						 * Horizontal position, stored as a long with no range check. It may hold
						 * any value the caller passes.
						 */
						public static class x {
							public static long get() {
								return configurationProvider
										.getLong("impaxee.jvision.STARTUP.SeriesPalette.dialog.x");
							}
							
							public static void set(long setting) {
								configurationProvider
										.setLong(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.x",
												setting);
							}
							
							public static String getKey() {
								return "impaxee.jvision.STARTUP.SeriesPalette.dialog.x";
							}
							
							public static void registerChangeListener(
									IConfigurationChangeListener listener) {
								configurationProvider
										.registerConfigurationChangeListener(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.x",
												listener);
							}
							
							public static String getDescription() {
								return "<html>"
										+ KeyDescriptions
												.getDescription("impaxee.jvision.STARTUP.SeriesPalette.dialog.x")
										+ "</html>";
							}
							
						}
						
						
						/**
						 * Vertical position, stored as a long with no range check.
						 */
						public static class y {
							public static long get() {
								return configurationProvider
										.getLong("impaxee.jvision.STARTUP.SeriesPalette.dialog.y");
							}
							
							public static void set(long setting) {
								configurationProvider
										.setLong(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.y",
												setting);
							}
							
							public static String getKey() {
								return "impaxee.jvision.STARTUP.SeriesPalette.dialog.y";
							}
							
							public static void registerChangeListener(
									IConfigurationChangeListener listener) {
								configurationProvider
										.registerConfigurationChangeListener(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.y",
												listener);
							}
							
							public static String getDescription() {
								return "<html>"
										+ KeyDescriptions
												.getDescription("impaxee.jvision.STARTUP.SeriesPalette.dialog.y")
										+ "</html>";
							}
							
						}
						
						
						/**
						 * Width, stored as a long. Zero or negative values are not rejected here.
						 */
						public static class width {
							public static long get() {
								return configurationProvider
										.getLong("impaxee.jvision.STARTUP.SeriesPalette.dialog.width");
							}
							
							public static void set(long setting) {
								configurationProvider
										.setLong(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.width",
												setting);
							}
							
							public static String getKey() {
								return "impaxee.jvision.STARTUP.SeriesPalette.dialog.width";
							}
							
							public static void registerChangeListener(
									IConfigurationChangeListener listener) {
								configurationProvider
										.registerConfigurationChangeListener(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.width",
												listener);
							}
							
							public static String getDescription() {
								return "<html>"
										+ KeyDescriptions
												.getDescription("impaxee.jvision.STARTUP.SeriesPalette.dialog.width")
										+ "</html>";
							}
							
						}
						
						
						/**
						 * Height, stored as a long. Zero or negative values are not rejected here.
						 */
						public static class height {
							public static long get() {
								return configurationProvider
										.getLong("impaxee.jvision.STARTUP.SeriesPalette.dialog.height");
							}
							
							public static void set(long setting) {
								configurationProvider
										.setLong(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.height",
												setting);
							}
							
							public static String getKey() {
								return "impaxee.jvision.STARTUP.SeriesPalette.dialog.height";
							}
							
							public static void registerChangeListener(
									IConfigurationChangeListener listener) {
								configurationProvider
										.registerConfigurationChangeListener(
												"impaxee.jvision.STARTUP.SeriesPalette.dialog.height",
												listener);
							}
							
							public static String getDescription() {
								return "<html>"
										+ KeyDescriptions
												.getDescription("impaxee.jvision.STARTUP.SeriesPalette.dialog.height")
										+ "</html>";
							}
							
						}
						
					}
					
				}
				
				
				/**
				 * Group holding the toolbox position flag. Its key is
				 * "impaxee.jvision.STARTUP.Toolbox".
				 */
				public static class Toolbox {
					public static void registerConfigurationChangeListener(
							IConfigurationChangeListener listener) {
						configurationProvider
								.registerConfigurationChangeListener(
										"impaxee.jvision.STARTUP.Toolbox",
										listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.STARTUP.Toolbox";
					}
					
					
					/**
					 * Boolean flag under the Toolbox group. Its key is
					 * "impaxee.jvision.STARTUP.Toolbox.StorePosition".
					 */
					public static class StorePosition {
						public static boolean get() {
							return configurationProvider
									.getBoolean("impaxee.jvision.STARTUP.Toolbox.StorePosition");
						}
						
						public static void set(boolean setting) {
							configurationProvider
									.setBoolean(
											"impaxee.jvision.STARTUP.Toolbox.StorePosition",
											setting);
						}
						
						public static String getKey() {
							return "impaxee.jvision.STARTUP.Toolbox.StorePosition";
						}
						
						public static void registerChangeListener(
								IConfigurationChangeListener listener) {
							configurationProvider
									.registerConfigurationChangeListener(
											"impaxee.jvision.STARTUP.Toolbox.StorePosition",
											listener);
						}
						
						public static String getDescription() {
							return "<html>"
									+ KeyDescriptions
											.getDescription("impaxee.jvision.STARTUP.Toolbox.StorePosition")
									+ "</html>";
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
