package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Class for access to persistent software configuration. The values are read from and written to the
 * IConfigurationProvider returned by ConfigurationProviderFactory.
 * <p>
 * For documentation of the keys, see {@link KeyDescriptions}
 */
public class Config {
	/**
	 * The provider is fetched once, when Config is first initialised, and every nested accessor
	 * reads and writes through this one shared instance. Initialising any nested class here also
	 * initialises Config, so this factory call runs on first use of any key.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

	public static class impaxee {

		/**
		 * Holds the config values below the key impaxee.local
		 */
		public static class local {
			/**
			 * Contains the key impaxee.local
			 */
			public static String getKey() {
				// The literal key strings mirror the nesting of these classes, joined with dots.
				// Renaming a class does not change its key, so a key must be edited in every
				// string of that class: getKey, the listener registration, getDescription and the
				// getter and setter.
				return "impaxee.local";
			}

			/**
			 * Registers listeners, that listen changes on the given key and it's sub-keys.
			 */
			public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
				// A listener on this branch key also receives changes to its sub-keys, such as
				// Toolbox.storedPosition.x.
				configurationProvider.registerConfigurationChangeListener("impaxee.local", listener);
			}

			/**
			 * Branch classes like this one expose only getKey and
			 * registerConfigurationChangeListener. Leaf classes name the same operation
			 * registerChangeListener and add getDescription, get and set.
			 */
			public static class Toolbox {
				/**
				 * Contains the key impaxee.local.Toolbox
				 */
				public static String getKey() {
					return "impaxee.local.Toolbox";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.local.Toolbox", listener);
				}

				public static class storedPosition {
					/**
					 * Contains the key impaxee.local.Toolbox.storedPosition
					 */
					public static String getKey() {
						return "impaxee.local.Toolbox.storedPosition";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.local.Toolbox.storedPosition", listener);
					}

					public static class x {
						/**
						 * Contains the key impaxee.local.Toolbox.storedPosition.x
						 */
						public static String getKey() {
							return "impaxee.local.Toolbox.storedPosition.x";
						}

						/**
						 * Registers listeners, that listen changes on the given key and it's sub-keys.
						 */
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener("impaxee.local.Toolbox.storedPosition.x",
									listener);
						}

						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							// The description is wrapped in html tags so that Swing labels and
							// tooltips render it as HTML. If KeyDescriptions returns null, string
							// concatenation produces the literal text "<html>null</html>" rather
							// than throwing.
							return "<html>" + KeyDescriptions.getDescription("impaxee.local.Toolbox.storedPosition.x") + "</html>";
						}

						/**
						 * Reads the stored x position on every call, with no caching, so a value
						 * changed through the provider elsewhere is seen at once.
						 */
						public static long get() {
							// Coordinates are stored as long. A caller that needs int pixel
							// positions must narrow the value itself.
							return configurationProvider.getLong("impaxee.local.Toolbox.storedPosition.x");
						}

						/**
						 * Writes through the shared provider. Listeners registered on this key or
						 * on any parent key, up to impaxee.local, are notified of the change.
						 */
						public static void set(long x) {
							configurationProvider.setLong("impaxee.local.Toolbox.storedPosition.x", x);
						}
					}

					public static class y {
						/**
						 * Contains the key impaxee.local.Toolbox.storedPosition.y
						 */
						public static String getKey() {
							return "impaxee.local.Toolbox.storedPosition.y";
						}

						/**
						 * Registers listeners, that listen changes on the given key and it's sub-keys.
						 */
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener("impaxee.local.Toolbox.storedPosition.y",
									listener);
						}

						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.local.Toolbox.storedPosition.y") + "</html>";
						}

						public static long get() {
							return configurationProvider.getLong("impaxee.local.Toolbox.storedPosition.y");
						}

						public static void set(long y) {
							configurationProvider.setLong("impaxee.local.Toolbox.storedPosition.y", y);
						}
					}

				}
			}

			public static class MONITORS {
				/**
				 * Contains the key impaxee.local.MONITORS
				 */
				public static String getKey() {
					return "impaxee.local.MONITORS";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.local.MONITORS", listener);
				}

				/**
				 * The count is read as a long, like other numeric keys here. Callers converting it
				 * to an array size or loop bound narrow it themselves.
				 */
				public static class NumberOfMonitorsInUse {
					/**
					 * Contains the key impaxee.local.MONITORS.NumberOfMonitorsInUse
					 */
					public static String getKey() {
						return "impaxee.local.MONITORS.NumberOfMonitorsInUse";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.local.MONITORS.NumberOfMonitorsInUse",
								listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.local.MONITORS.NumberOfMonitorsInUse") + "</html>";
					}

					public static long get() {
						return configurationProvider.getLong("impaxee.local.MONITORS.NumberOfMonitorsInUse");
					}

					public static void set(long NumberOfMonitorsInUse) {
						configurationProvider.setLong("impaxee.local.MONITORS.NumberOfMonitorsInUse", NumberOfMonitorsInUse);
					}
				}

				/**
				 * Stored as a boolean through getBoolean and setBoolean. The meaning of an unset
				 * key depends on the provider's default for missing booleans.
				 */
				public static class UseMonitorsTogetherInStripeLayout {
					/**
					 * Contains the key impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout
					 */
					public static String getKey() {
						return "impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(
								"impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout", listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions.getDescription("impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout")
								+ "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout");
					}

					public static void set(boolean UseMonitorsTogetherInStripeLayout) {
						configurationProvider.setBoolean("impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout",
								UseMonitorsTogetherInStripeLayout);
					}
				}

			}

		}

		/**
		 * This level has no getKey or listener method of its own. Listening to everything under
		 * impaxee.jvision requires registering on each child branch separately.
		 */
		public static class jvision {

			/**
			 * Each child of VISUAL is an independent boolean key. A listener on VISUAL sees
			 * changes to any of them.
			 */
			public static class VISUAL {
				/**
				 * Contains the key impaxee.jvision.VISUAL
				 */
				public static String getKey() {
					return "impaxee.jvision.VISUAL";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL", listener);
				}

				public static class UseFlipHR {
					/**
					 * Contains the key impaxee.jvision.VISUAL.UseFlipHR
					 */
					public static String getKey() {
						return "impaxee.jvision.VISUAL.UseFlipHR";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL.UseFlipHR", listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VISUAL.UseFlipHR") + "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.VISUAL.UseFlipHR");
					}

					public static void set(boolean UseFlipHR) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UseFlipHR", UseFlipHR);
					}
				}

				public static class UseRotateHR {
					/**
					 * Contains the key impaxee.jvision.VISUAL.UseRotateHR
					 */
					public static String getKey() {
						return "impaxee.jvision.VISUAL.UseRotateHR";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL.UseRotateHR", listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VISUAL.UseRotateHR") + "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.VISUAL.UseRotateHR");
					}

					public static void set(boolean UseRotateHR) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UseRotateHR", UseRotateHR);
					}
				}

				public static class UseSliceThroughNavigHR {
					/**
					 * Contains the key impaxee.jvision.VISUAL.UseSliceThroughNavigHR
					 */
					public static String getKey() {
						return "impaxee.jvision.VISUAL.UseSliceThroughNavigHR";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL.UseSliceThroughNavigHR",
								listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VISUAL.UseSliceThroughNavigHR")
								+ "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.VISUAL.UseSliceThroughNavigHR");
					}

					public static void set(boolean UseSliceThroughNavigHR) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UseSliceThroughNavigHR", UseSliceThroughNavigHR);
					}
				}

				public static class UseArrowNavigHRs {
					/**
					 * Contains the key impaxee.jvision.VISUAL.UseArrowNavigHRs
					 */
					public static String getKey() {
						return "impaxee.jvision.VISUAL.UseArrowNavigHRs";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL.UseArrowNavigHRs",
								listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VISUAL.UseArrowNavigHRs") + "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.VISUAL.UseArrowNavigHRs");
					}

					public static void set(boolean UseArrowNavigHRs) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UseArrowNavigHRs", UseArrowNavigHRs);
					}
				}

				public static class UseDeleteROIsHR {
					/**
					 * Contains the key impaxee.jvision.VISUAL.UseDeleteROIsHR
					 */
					public static String getKey() {
						return "impaxee.jvision.VISUAL.UseDeleteROIsHR";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL.UseDeleteROIsHR", listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VISUAL.UseDeleteROIsHR") + "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.VISUAL.UseDeleteROIsHR");
					}

					public static void set(boolean UseDeleteROIsHR) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UseDeleteROIsHR", UseDeleteROIsHR);
					}
				}

				public static class UsePanHR {
					/**
					 * Contains the key impaxee.jvision.VISUAL.UsePanHR
					 */
					public static String getKey() {
						return "impaxee.jvision.VISUAL.UsePanHR";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VISUAL.UsePanHR", listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.VISUAL.UsePanHR") + "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.VISUAL.UsePanHR");
					}

					public static void set(boolean UsePanHR) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UsePanHR", UsePanHR);
					}
				}

			}

			/**
			 * The Worklists branch groups the state of the WorklistChooser. Its two leaves store
			 * the sort column as a long and the sort key as a String.
			 */
			public static class Worklists {
				/**
				 * Contains the key impaxee.jvision.Worklists
				 */
				public static String getKey() {
					return "impaxee.jvision.Worklists";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Worklists", listener);
				}

				public static class WorklistChooser {
					/**
					 * Contains the key impaxee.jvision.Worklists.WorklistChooser
					 */
					public static String getKey() {
						return "impaxee.jvision.Worklists.WorklistChooser";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Worklists.WorklistChooser",
								listener);
					}

					public static class SortedColumn {
						/**
						 * Contains the key impaxee.jvision.Worklists.WorklistChooser.SortedColumn
						 */
						public static String getKey() {
							return "impaxee.jvision.Worklists.WorklistChooser.SortedColumn";
						}

						/**
						 * Registers listeners, that listen changes on the given key and it's sub-keys.
						 */
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(
									"impaxee.jvision.Worklists.WorklistChooser.SortedColumn", listener);
						}

						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>"
									+ KeyDescriptions.getDescription("impaxee.jvision.Worklists.WorklistChooser.SortedColumn")
									+ "</html>";
						}

						/**
						 * The sorted column is stored as a long number, while the companion
						 * SortedKey is a String. The two are read and written separately, so a
						 * caller updating the sort should set both.
						 */
						public static long get() {
							return configurationProvider.getLong("impaxee.jvision.Worklists.WorklistChooser.SortedColumn");
						}

						public static void set(long SortedColumn) {
							configurationProvider.setLong("impaxee.jvision.Worklists.WorklistChooser.SortedColumn", SortedColumn);
						}
					}

					public static class SortedKey {
						/**
						 * Contains the key impaxee.jvision.Worklists.WorklistChooser.SortedKey
						 */
						public static String getKey() {
							return "impaxee.jvision.Worklists.WorklistChooser.SortedKey";
						}

						/**
						 * Registers listeners, that listen changes on the given key and it's sub-keys.
						 */
						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(
									"impaxee.jvision.Worklists.WorklistChooser.SortedKey", listener);
						}

						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Worklists.WorklistChooser.SortedKey")
									+ "</html>";
						}

						/**
						 * Returns the raw string from the provider. The provider decides what is
						 * returned for an unset key.
						 */
						public static String get() {
							return configurationProvider.getString("impaxee.jvision.Worklists.WorklistChooser.SortedKey");
						}

						public static void set(String SortedKey) {
							configurationProvider.setString("impaxee.jvision.Worklists.WorklistChooser.SortedKey", SortedKey);
						}
					}

				}

			}

			/**
			 * windowingTree is a list-valued key. Its entries are read through getList as an
			 * IConfigurationList rather than through typed get and set methods.
			 */
			public static class windowingTree {
				/**
				 * Contains the key impaxee.jvision.windowingTree
				 */
				public static String getKey() {
					return "impaxee.jvision.windowingTree";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.windowingTree", listener);
				}

				/**
				 * Returns the list impaxee.jvision.windowingTree
				 */
				public static IConfigurationList getList() {
					// Each call asks the provider for the list again. Whether the returned list
					// reflects later changes is up to the provider.
					return configurationProvider.getList("impaxee.jvision.windowingTree");
				}

				/**
				 * category is a field of each windowingTree list entry, not a standalone key. For
				 * that reason it has only a description, looked up under the list path plus the
				 * field name, and no getKey, get or set.
				 */
				public static class category {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingTree.category") + "</html>";
					}

				}

				/**
				 * items is itself a nested list key under windowingTree, with its own getKey,
				 * listener and getList. Its entry fields are name, center and width.
				 */
				public static class items {
					/**
					 * Contains the key impaxee.jvision.windowingTree.items
					 */
					public static String getKey() {
						return "impaxee.jvision.windowingTree.items";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.windowingTree.items", listener);
					}

					/**
					 * Returns the list impaxee.jvision.windowingTree.items
					 */
					public static IConfigurationList getList() {
						return configurationProvider.getList("impaxee.jvision.windowingTree.items");
					}

					/**
					 * name, center and width are fields of the items entries. They are read from
					 * the entry objects of getList, and this class provides only their
					 * descriptions.
					 */
					public static class name {
						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingTree.items.name") + "</html>";
						}

					}

					public static class center {
						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingTree.items.center")
									+ "</html>";
						}

					}

					public static class width {
						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingTree.items.width")
									+ "</html>";
						}

					}

				}

			}

			/**
			 * windowingPresets is a list-valued key like windowingTree. Its entries carry the
			 * fields index, name, center and width, which are documented here only through
			 * getDescription.
			 */
			public static class windowingPresets {
				/**
				 * Contains the key impaxee.jvision.windowingPresets
				 */
				public static String getKey() {
					return "impaxee.jvision.windowingPresets";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.windowingPresets", listener);
				}

				/**
				 * Returns the list impaxee.jvision.windowingPresets
				 */
				public static IConfigurationList getList() {
					return configurationProvider.getList("impaxee.jvision.windowingPresets");
				}

				/**
				 * index is a field of each windowingPresets entry. It has no accessor of its own
				 * and is read from the entries returned by getList.
				 */
				public static class index {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.index") + "</html>";
					}

				}

				public static class name {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.name") + "</html>";
					}

				}

				public static class center {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.center") + "</html>";
					}

				}

				public static class width {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.width") + "</html>";
					}

				}

			}

			/**
			 * The ZOOMRECT branch holds two independent boolean settings. A listener registered
			 * here sees changes to both.
			 */
			public static class ZOOMRECT {
				/**
				 * Contains the key impaxee.jvision.ZOOMRECT
				 */
				public static String getKey() {
					return "impaxee.jvision.ZOOMRECT";
				}

				/**
				 * Registers listeners, that listen changes on the given key and it's sub-keys.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ZOOMRECT", listener);
				}

				/**
				 * This boolean key is read and written as a whole value. Any once-only behaviour
				 * it controls is kept by its callers, not by this accessor.
				 */
				public static class UseOnlyOnce {
					/**
					 * Contains the key impaxee.jvision.ZOOMRECT.UseOnlyOnce
					 */
					public static String getKey() {
						return "impaxee.jvision.ZOOMRECT.UseOnlyOnce";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ZOOMRECT.UseOnlyOnce", listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ZOOMRECT.UseOnlyOnce") + "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.ZOOMRECT.UseOnlyOnce");
					}

					public static void set(boolean UseOnlyOnce) {
						configurationProvider.setBoolean("impaxee.jvision.ZOOMRECT.UseOnlyOnce", UseOnlyOnce);
					}
				}

				/**
				 * This key is read fresh from the provider on each get call. A caller that caches
				 * the value should register a change listener to stay current.
				 */
				public static class autoWindowingForZoom {
					/**
					 * Contains the key impaxee.jvision.ZOOMRECT.autoWindowingForZoom
					 */
					public static String getKey() {
						return "impaxee.jvision.ZOOMRECT.autoWindowingForZoom";
					}

					/**
					 * Registers listeners, that listen changes on the given key and it's sub-keys.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ZOOMRECT.autoWindowingForZoom",
								listener);
					}

					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ZOOMRECT.autoWindowingForZoom")
								+ "</html>";
					}

					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.ZOOMRECT.autoWindowingForZoom");
					}

					/**
					 * Persists the flag through the shared provider and notifies listeners on this
					 * key and on ZOOMRECT.
					 */
					public static void set(boolean autoWindowingForZoom) {
						configurationProvider.setBoolean("impaxee.jvision.ZOOMRECT.autoWindowingForZoom", autoWindowingForZoom);
					}
				}

			}

		}

	}

}
