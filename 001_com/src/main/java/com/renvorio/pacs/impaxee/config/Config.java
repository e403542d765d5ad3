/*
 * Exposes a tree of configuration settings as nested static classes, roughly one class per key,
 * and each class delegates to the single shared IConfigurationProvider held in
 * configurationProvider. Group classes offer getKey and a listener registration for their prefix.
 * Leaf classes add typed get and set calls (boolean, long, double, or String through getString or
 * getText), a registration for the exact key, and getDescription, which fetches text from
 * KeyDescriptions and wraps it in html tags. List classes return an IConfigurationList instead,
 * and their nested holders carry only field descriptions. Nothing is cached here, and nesting
 * follows the braces, not the indentation.
 */
package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Nested configuration key holders for the impaxee settings, their plugins, and the
 * mammography and video plugin options, each with listener registration and
 * description accessors.
 */
public class Config
{
  /**
   * Created once, when Config is initialised; that happens on the first read of this field by any
   * nested accessor. The field is package-private and not final, so code in the same package can
   * replace it, and every accessor reads it again at call time. If the factory returned null, each
   * get, set and register call below would throw NullPointerException, while getDescription calls
   * would still work because they never touch the provider.
   */
  static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

  /**
   * Outermost group of the tree. Unlike its children it has no getKey method, so its registration
   * passes the root prefix as a literal. Every key string below repeats that prefix in full
   * instead of deriving it from here, so nothing in this class controls the children's keys:
   * changing the literal on the next line would move only this one registration.
   */
  public static class impaxee {
    public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
    {
      // Registers for the bare root prefix. Which changes to child keys reach this listener is
      // decided by the provider, not by this class; the call is identical in form to the leaf
      // registrations and differs only in the key passed.
      configurationProvider.registerConfigurationChangeListener("impaxee", listener);
    }

    /**
     * Groups the plugin settings. Its methods call getKey() unqualified, and that binds to this
     * class's own getKey because Java picks the innermost enclosing class that declares a method
     * of that name. The outer group declares none, so there is no conflict one level up.
     */
    public static class plugins {
      public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
      {
        // Uses the prefix from the method just below, so editing that one literal moves both this
        // registration and any lookup of the group key, though not the children's keys, which are
        // spelled out separately.
        configurationProvider.registerConfigurationChangeListener(getKey(), listener);
      }
      public static String getKey()
      {
        return "impaxee.plugins";
      }

      /**
       * Intermediate group with no value of its own. It supplies only a prefix and a registration
       * point; the five selector strings live one level down, in Main. Its getKey is not reached
       * from the selectors, because each of them declares a getKey of its own.
       */
      public static class MammoPlugin {
        public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
        {
          configurationProvider.registerConfigurationChangeListener(getKey(), listener);
        }
        public static String getKey()
        {
          return "impaxee.plugins.MammoPlugin";
        }

        /**
         * Holds five string selectors. Each child spells this group's prefix out again in its own
         * literals instead of calling Main.getKey(). Renaming this group therefore means editing
         * its own literal plus two literals in each child, in getKey and in getDescription: eleven
         * edits in all for the five selectors.
         */
        public static class Main {
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
          {
            configurationProvider.registerConfigurationChangeListener(getKey(), listener);
          }
          public static String getKey()
          {
            return "impaxee.plugins.MammoPlugin.Main";
          }

          /**
           * String leaf. get and set go through getString and setString using the key from this
           * class's getKey, while getDescription repeats that key as a separate literal. If the
           * key were changed in getKey alone, reads, writes and listeners would move to the new
           * key while descriptions kept looking up the old one.
           */
          public static class MammoMainSelector {
            public static String get()
            {
              // Unqualified getKey() resolves to this selector's own method. If that method were
              // removed, the call would still compile but bind to Main.getKey, silently reading
              // the group key instead of the selector's.
              return configurationProvider.getString(getKey());
            }
            public static void set(String value)
            {
              // No check on the value: null or an empty string is passed straight to the provider,
              // and the provider's handling decides what is stored and what a later get returns.
              configurationProvider.setString(getKey(), value);
            }
            public static String getKey()
            {
              return "impaxee.plugins.MammoPlugin.Main.MammoMainSelector";
            }
            /**
             * Named registerChangeListener, unlike the groups'
             * registerConfigurationChangeListener, yet it makes the same provider call; only the
             * key string passed differs.
             */
            public static void registerChangeListener(IConfigurationChangeListener listener)
            {
              configurationProvider.registerConfigurationChangeListener(getKey(), listener);
            }
            public static String getDescription()
            {
              // String concatenation turns a null description into the word null between the tags,
              // giving <html>null</html>. The text is inserted without any escaping, so markup
              // already inside the description is kept as markup.
              return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.MammoPlugin.Main.MammoMainSelector") + "</html>";
            }
          }
          /**
           * String leaf with the same shape as MammoMainSelector: the value goes through getString
           * on its own getKey, and the description key is duplicated as a literal that has to
           * follow any rename of the key.
           */
          public static class MammoMLOSelector {
            public static String get()
            {
              return configurationProvider.getString(getKey());
            }
            public static void set(String value)
            {
              configurationProvider.setString(getKey(), value);
            }
            public static String getKey()
            {
              return "impaxee.plugins.MammoPlugin.Main.MammoMLOSelector";
            }
            public static void registerChangeListener(IConfigurationChangeListener listener)
            {
              configurationProvider.registerConfigurationChangeListener(getKey(), listener);
            }
            public static String getDescription()
            {
              return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.MammoPlugin.Main.MammoMLOSelector") + "</html>";
            }
          }
          /**
           * Another string selector with the same layout. The last segment of its key matches the
           * class name, the naming convention used throughout this tree, although nothing enforces
           * that match.
           */
          public static class MammoRightSelector {
            public static String get()
            {
              return configurationProvider.getString(getKey());
            }
            public static void set(String value)
            {
              configurationProvider.setString(getKey(), value);
            }
            public static String getKey()
            {
              return "impaxee.plugins.MammoPlugin.Main.MammoRightSelector";
            }
            public static void registerChangeListener(IConfigurationChangeListener listener)
            {
              configurationProvider.registerConfigurationChangeListener(getKey(), listener);
            }
            public static String getDescription()
            {
              return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.MammoPlugin.Main.MammoRightSelector") + "</html>";
            }
          }
          /**
           * String selector. Like its siblings it has no default and no validation here, so for a
           * key that was never written it returns whatever getString yields for a missing entry.
           */
          public static class MammoCCSelector {
            public static String get()
            {
              return configurationProvider.getString(getKey());
            }
            public static void set(String value)
            {
              configurationProvider.setString(getKey(), value);
            }
            public static String getKey()
            {
              return "impaxee.plugins.MammoPlugin.Main.MammoCCSelector";
            }
            public static void registerChangeListener(IConfigurationChangeListener listener)
            {
              configurationProvider.registerConfigurationChangeListener(getKey(), listener);
            }
            public static String getDescription()
            {
              return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.MammoPlugin.Main.MammoCCSelector") + "</html>";
            }
          }
          /**
           * Last of the five selectors in Main. Nothing in this group ties the left selector to
           * the right one, so each is read and written independently, with a provider call per
           * key.
           */
          public static class MammoLeftSelector {
            public static String get()
            {
              return configurationProvider.getString(getKey());
            }
            public static void set(String value)
            {
              configurationProvider.setString(getKey(), value);
            }
            public static String getKey()
            {
              return "impaxee.plugins.MammoPlugin.Main.MammoLeftSelector";
            }
            public static void registerChangeListener(IConfigurationChangeListener listener)
            {
              configurationProvider.registerConfigurationChangeListener(getKey(), listener);
            }
            public static String getDescription()
            {
              return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.MammoPlugin.Main.MammoLeftSelector") + "</html>";
            }
          }
        }
      }
      /**
       * Group for native plugin settings. It is a different class with a different key prefix from
       * the sibling group video below, so a value stored through one is never seen through the
       * other's accessors.
       */
      public static class VideoPlugin {
        public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
        {
          configurationProvider.registerConfigurationChangeListener(getKey(), listener);
        }
        public static String getKey()
        {
          return "impaxee.plugins.VideoPlugin";
        }
        /**
         * Enable native video plugin logging.
         */
        public static class NativeLogging {
          /**
           * Reads through getBoolean. This class supplies no default, so the result for a key that
           * was never written is whatever the provider returns.
           */
          public static boolean get()
          {
            return configurationProvider.getBoolean(getKey());
          }
          public static void set(boolean value)
          {
            configurationProvider.setBoolean(getKey(), value);
          }
          public static String getKey()
          {
            return "impaxee.plugins.VideoPlugin.NativeLogging";
          }
          public static void registerChangeListener(IConfigurationChangeListener listener)
          {
            configurationProvider.registerConfigurationChangeListener(getKey(), listener);
          }
          public static String getDescription()
          {
            return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.VideoPlugin.NativeLogging") + "</html>";
          }
        }
      } // VideoPlugin

      /**
       * Group for MP4 export settings. Both leaves call getKey() unqualified, which binds to the
       * leaf's own method, so each leaf's key text appears twice: once in getKey and once in the
       * description lookup.
       */
      public static class video {
        public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
        {
          configurationProvider.registerConfigurationChangeListener(getKey(), listener);
        }
        public static String getKey()
        {
          return "impaxee.plugins.video";
        }

        /**
         * mp4 encoding quality of MP4 Export.
         */
        public static class mp4EncodingQuality {
          /**
           * Stored as a long. set accepts any long, so an int argument such as 3 widens to 3L. No
           * range check is made here, which leaves bounds to the provider or to the code that
           * reads the value.
           */
          public static long get()
          {
            return configurationProvider.getLong(getKey());
          }
          public static void set(long value)
          {
            configurationProvider.setLong(getKey(), value);
          }
          public static String getKey()
          {
            return "impaxee.plugins.video.mp4EncodingQuality";
          }
          public static void registerChangeListener(IConfigurationChangeListener listener)
          {
            configurationProvider.registerConfigurationChangeListener(getKey(), listener);
          }
          public static String getDescription()
          {
            return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.video.mp4EncodingQuality") + "</html>";
          }
        }

        /**
         * MP4 provider.
         */
        public static class mp4Provider {
          public static String get()
          {
            // Returns the stored string unchanged. Nothing here checks that it names an available
            // provider or that it is non-empty.
            return configurationProvider.getString(getKey());
          }
          public static void set(String value)
          {
            configurationProvider.setString(getKey(), value);
          }
          public static String getKey()
          {
            return "impaxee.plugins.video.mp4Provider";
          }
          public static void registerChangeListener(IConfigurationChangeListener listener)
          {
            configurationProvider.registerConfigurationChangeListener(getKey(), listener);
          }
          public static String getDescription()
          {
            return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.video.mp4Provider") + "</html>";
          }
        }
      } // video
    } // plugins

		/**
		 * Workstation group. Its key literals carry a trailing marker that tells
		 * string-externalisation tooling the text is not translatable; the marker is only a
		 * comment and has no effect at run time.
		 */
		public static class workstation {

			public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
				// Like the other group registrations, passes the group prefix from getKey() and
				// makes one call; it does not register separately for each child key.
				configurationProvider.registerConfigurationChangeListener(getKey(), listener);
			}

			public static String getKey() {
				return "impaxee.workstation"; //$NON-NLS-1$

			}

			/**
			 * Group with a single boolean leaf. Its own registration and getKey let listeners
			 * watch the panel prefix as a whole.
			 */
			public static class HANGINGPANEL {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.workstation.HANGINGPANEL"; //$NON-NLS-1$

				}

				/**
				 * Boolean leaf whose description lookup also calls getKey(), so the key text
				 * appears exactly once in this class and a rename touches a single literal.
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

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);

					}

					public static String getDescription() {
						// getKey() binds to useComboBox.getKey here, so the description is fetched
						// for the full leaf key, not for the enclosing panel group.
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";

					}

				}

			}

			/**
			 * Group for monitor geometry and display settings. Its leaves differ only in value
			 * type (boolean, long, double or String) and key. Each routes all of its key-based
			 * calls through its own getKey(), so a leaf's key lives in one literal. CloneView is a
			 * nested sub-group with five more leaves.
			 */
			public static class MONITORS {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.workstation.MONITORS"; //$NON-NLS-1$

				}

				/**
				 * Boolean flag stored apart from the fixed geometry values below. This class does
				 * not consult them and they do not consult it, so any code that honours the flag
				 * decides for itself which of them to ignore.
				 */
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

				/**
				 * Boolean leaf. All of its key-based calls share this class's getKey, so renaming
				 * the key here moves the value, the listener and the description together.
				 */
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
				 * Long count of rows. set takes a long, so an int such as 2 widens to 2L. No lower
				 * bound is enforced, so 0 or a negative count is stored exactly as given.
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
				 * Long horizontal offset. It is stored as given, negative values included, since
				 * no range check exists in this class.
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

				/**
				 * Vertical counterpart of ScreenOffsetX, under its own key. The two are read and
				 * written independently, so a caller needing both makes two provider calls.
				 */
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
				 * Double leaf, so a fractional size such as 0.25 survives set and get without
				 * rounding in this class; the precision that comes back is whatever the provider
				 * keeps.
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

				/**
				 * Vertical pixel size, separate from the horizontal one. Nothing here keeps the
				 * pair consistent: setting only X leaves Y at its previous value.
				 */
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
				 * Long screen size, whole numbers only, so a fractional size has to be rounded by
				 * the caller before set.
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

				/**
				 * Vertical screen size under its own key. Like the horizontal one, it has no
				 * default in this class.
				 */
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
				 * Boolean switch stored apart from ScalingFactor. Reading the factor does not
				 * check this flag, so the caller decides whether the factor applies.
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
				 * Double scaling factor. No check stops 0 or a negative factor from being stored,
				 * so readers must guard against those before dividing or multiplying by it.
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
				 * Double width value. Fractions are preserved; whether the number is absolute or
				 * relative is not visible in this class.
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
				 * String orientation value. set stores the text as given and no enumeration is
				 * enforced, so a writer must use a spelling that the readers of this key
				 * recognise.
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
				 * Sub-group under MONITORS. Its own getKey serves its registration. Each child
				 * below declares a getKey of its own and so never falls back to this one.
				 */
				public static class CloneView {

					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.workstation.MONITORS.CloneView"; //$NON-NLS-1$

					}

					/**
					 * Boolean flag for the first monitor. The second monitor uses a separate class
					 * and key, and the two share no state.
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

					/**
					 * Boolean flag for the second monitor, independent of Monitor1: setting one
					 * leaves the other unchanged.
					 */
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
					 * String location for the first monitor. The format of the text is not checked
					 * here; it is stored and returned as is.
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

					/**
					 * String location for the second monitor, stored independently of
					 * LastLocation1.
					 */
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
					 * Long quality value under CloneView. No range is enforced, so any long that
					 * is written gets stored.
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
			 * Group with a single boolean leaf. The leaf has its own getKey, so its calls never
			 * use this group's prefix.
			 */
			public static class HOTREGIONS {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.workstation.HOTREGIONS"; //$NON-NLS-1$

				}

				/**
				 * Boolean leaf. Like its workstation siblings it reuses getKey() for the
				 * description, keeping the key text in one place.
				 */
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
			 * String leaf placed directly under workstation rather than under a sub-group, so its
			 * key has only three dot-separated segments. The position text is returned unparsed.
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
			 * Boolean leaf, read from the provider afresh on each get. A value written through set
			 * shows up on the next get with no caching in this class.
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
			 * Boolean leaf. In code it is unrelated to the PrivateTags mappings in the other
			 * group: the keys differ and neither class refers to the other.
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
			 * Boolean leaf with the same layout as its siblings, getDescription included, which
			 * calls getKey() so the key text appears once.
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

		/**
		 * Largest group. Its leaves use two styles: some route every provider call through
		 * getKey(), while others, from ANIMATION on in most groups, pass the full key literal to
		 * each call, so a rename in that style has to be repeated in up to five places within one
		 * leaf. Indentation drifts inside this group, but membership follows the braces:
		 * everything down to the brace just before local belongs here.
		 */
		public static class jvision {

			public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
				// Calls this group's own getKey. Children do not inherit it for their own calls,
				// because each one declares its own getKey.
				configurationProvider.registerConfigurationChangeListener(getKey(), listener);
			}

			public static String getKey() {
				return "impaxee.jvision";
			}

			/**
			 * String leaf whose methods call getKey(). These literals carry no externalisation
			 * marker, unlike the workstation ones, which makes no difference at run time.
			 */
			public static class missingWindowConfiguration {

				public static String get() {
					return configurationProvider.getString(getKey());
				}

				public static void set(String value) {
					configurationProvider.setString(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.jvision.missingWindowConfiguration";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
				}
			}

			/**
			 * Boolean flag read straight from the provider on each get; no value is cached in this
			 * class.
			 */
			public static class monitorPerformance {

				public static boolean get() {
					return configurationProvider.getBoolean(getKey());
				}

				public static void set(boolean value) {
					configurationProvider.setBoolean(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.jvision.monitorPerformance";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
				}
			}

			/**
			 * Boolean flag with the same four-call shape as its neighbours, all keyed through
			 * getKey().
			 */
			public static class loadThinSlices {

				public static boolean get() {
					return configurationProvider.getBoolean(getKey());
				}

				public static void set(boolean value) {
					configurationProvider.setBoolean(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.jvision.loadThinSlices";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
				}
			}

			/**
			 * Boolean flag. Its key is this group's prefix followed by the class name, the naming
			 * rule used throughout the tree, though the string is written out rather than built.
			 */
			public static class mergeBasedOnOtherPatientIDSequence {

				public static boolean get() {
					return configurationProvider.getBoolean(getKey());
				}

				public static void set(boolean value) {
					configurationProvider.setBoolean(getKey(), value);
				}

				public static String getKey() {
					return "impaxee.jvision.mergeBasedOnOtherPatientIDSequence";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
				}
			}

			/**
			 * Memory settings group with four long sizes and one double limit. Long and double are
			 * distinct provider types, so the fill limit must be written through FillLimit.set,
			 * which calls setDouble, and not through a long setter.
			 */
			public static class memory {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.memory";
				}

				/**
				 * Long size value. No unit conversion happens here; the long is stored and
				 * returned as given.
				 */
				public static class StudySize {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.memory.StudySize";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Long value separate from ObjectSize. Nothing here enforces any ordering between
				 * the size keys.
				 */
				public static class ObjectSizeOfLoadedPatient {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.memory.ObjectSizeOfLoadedPatient";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Long size. A reader that wants several of these sizes makes one provider call
				 * per key.
				 */
				public static class ObjectSize {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.memory.ObjectSize";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Long size with its own key and no link to the other sizes.
				 */
				public static class ObjectSizeNotInCache {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.memory.ObjectSizeNotInCache";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Double limit, so a fractional value such as 0.5 keeps its fraction. No range
				 * check is applied here.
				 */
				public static class FillLimit {

					public static double get() {
						return configurationProvider.getDouble(getKey());
					}

					public static void set(double value) {
						configurationProvider.setDouble(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.memory.FillLimit";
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
			 * Group of boolean dialog flags. Each leaf routes every provider call through its own
			 * getKey(), so each key text appears once.
			 */
			public static class DIALOGS {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.DIALOGS";
				}

				/**
				 * Boolean flag. Like the other leaves in this group it has no default here; an
				 * unwritten key yields the provider's result for a missing boolean.
				 */
				public static class AngleCopyFailure {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.AngleCopyFailure";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag independent of AngleCopyFailure: setting one leaves the other
				 * unchanged.
				 */
				public static class AnglePasteFailure {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.AnglePasteFailure";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag. Its key segment keeps the spelling of the class name exactly,
				 * since lookups match the literal string.
				 */
				public static class ScreencountMismatch {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.ScreencountMismatch";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}
				/**
				 * Boolean flag; it is read and written through the same getKey() string.
				 */
				public static class TerminatePluginOnToolboxClose {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.TerminatePluginOnToolboxClose";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag stored independently of the two worklist flags that follow.
				 */
				public static class StoreSessionIntoWorklist {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.StoreSessionIntoWorklist";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag. Only the flag is stored under this key; no other value is kept in
				 * this class.
				 */
				public static class RememberLastUsedWorklist {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.RememberLastUsedWorklist";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag, the last in this group. Like its siblings it calls getKey() for
				 * every provider access, so the key appears in one literal.
				 */
				public static class ShowOnlySelectedWorklists {

					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.DIALOGS.ShowOnlySelectedWorklists";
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
			 * List setting: getList returns the provider's IConfigurationList for the key. There
			 * is no set and no getDescription here, so any change to the presets has to go through
			 * the returned list object.
			 */
			public static class manualSplitSortPresets {

				public static IConfigurationList getList() {
					return configurationProvider.getList(getKey());
				}

				public static String getKey() {
					return "impaxee.jvision.manualSplitSortPresets";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}
			}

			/**
			 * Same list shape as manualSplitSortPresets but under a separate key, so the two
			 * preset lists share no entries through this class.
			 */
			public static class manualImageSortPresets {

				public static IConfigurationList getList() {
					return configurationProvider.getList(getKey());
				}

				public static String getKey() {
					return "impaxee.jvision.manualImageSortPresets";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}
			}

			/**
			 * List setting whose entries are described by the nested content class. getList
			 * returns the provider's list; content exists only to supply the description of the
			 * field of that name inside each entry.
			 */
			public static class descriptors {

				public static IConfigurationList getList() {
					return configurationProvider.getList(getKey());
				}

				/**
				 * Description-only holder with no getKey, get or set. Its description key is this
				 * list's key plus the field name, written out as a literal.
				 */
				public static class content {

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.descriptors.content") + "</html>";
					}
				}

				public static String getKey() {
					return "impaxee.jvision.descriptors";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}
			}

			/**
			 * Group with a single long leaf; both its methods go through getKey().
			 */
			public static class THREED {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.THREED";
				}

				/**
				 * Long limit on a slice count. It is stored as given, so 0 or a negative limit is
				 * not rejected here.
				 */
				public static class MaxCubicExpansionSlices {

					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.THREED.MaxCubicExpansionSlices";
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
			 * Group whose four leaves sit inside it by brace count, even though they are indented
			 * at its own depth. Both the group and its leaves pass literal keys to the provider
			 * instead of calling getKey().
			 */
			public static class ANIMATION {
				/**
				 * final on the parameter only prevents reassignment inside the method body;
				 * callers see no difference from the non-final versions elsewhere.
				 */
				public static void registerConfigurationChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION", listener);
				}
				public static String getKey() {
					return "impaxee.jvision.ANIMATION";
				}
			/**
			 * Long quality value. Every method repeats the literal key, so the result of getKey
			 * and the key that is actually read are kept equal only because the strings match.
			 */
			public static class JpegCaptureQuality {
				public static long get() {
					return configurationProvider.getLong("impaxee.jvision.ANIMATION.JpegCaptureQuality");
				}
				public static void set(final long value) {
					configurationProvider.setLong("impaxee.jvision.ANIMATION.JpegCaptureQuality", value);
				}
				public static String getKey() {
					return "impaxee.jvision.ANIMATION.JpegCaptureQuality";
				}
				public static void registerChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ANIMATION.JpegCaptureQuality", listener);
				}
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ANIMATION.JpegCaptureQuality") + "</html>";
				}

			}
			/**
			 * Boolean flag. Its five methods each name the key literally, so a typo in one of them
			 * would make that method address a different key with no compile error.
			 */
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
				public static String getDescription() {
					return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.ANIMATION.LoopRangeFixed") + "</html>";
				}
			}
			/**
			 * String format name, stored as given; no list of accepted formats is checked here.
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
			/**
			 * Boolean flag read directly from the provider on each get, with its key written out
			 * in every method.
			 */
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
			 * Group with one text leaf. Like ANIMATION, it uses literal keys in all methods.
			 */
			public static class AUTO {
				public static void registerConfigurationChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.AUTO", listener);
				}
				public static String getKey() {
					return "impaxee.jvision.AUTO";
				}
			/**
			 * Text leaf: get and set use getText and setText rather than getString and setString,
			 * so both directions go through the provider's text accessors for this key.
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
			 * Display group. It reaches much further than its indentation suggests: every class
			 * down to Display3DOpthalmoImagesInMM is nested here by brace count, including those
			 * indented at the outermost level from MagnifyingGlassZoom to jumpToFirstKeyImage, so
			 * all their qualified names run through DISPLAY.
			 */
			public static class DISPLAY {
				public static void registerConfigurationChangeListener(final IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY", listener);
				}
				public static String getKey() {
					return "impaxee.jvision.DISPLAY";
				}
			/**
			 * Boolean flag. Its key, like every key in this group, is the group prefix followed by
			 * the class name, spelled out in each method.
			 */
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
			 * String layout name, stored as given. No check ties it to the column and row counts
			 * that follow.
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
			 * Long column count kept apart from the row count. A caller that needs the grid reads
			 * both; 2 columns and 3 rows give six cells, but that product is computed by the
			 * caller, not here.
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
			 * Long row count, partner of DefaultLayoutDisplayCols. Neither class checks its value
			 * against the other.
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
			 * Boolean flag separate from HideHorizontalRuler. The two are stored under different
			 * keys and nothing here combines them.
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
			/**
			 * Boolean flag, independent of HideRuler as far as this class is concerned.
			 */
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
			/**
			 * Boolean flag stored under a different key from UseScrollBars further down. Nothing
			 * here keeps the two consistent, so a reader has to decide which one wins.
			 */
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
			/**
			 * Boolean flag stored apart from UseToolbar further down, with no reconciliation
			 * between them in this class.
			 */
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
			 * Boolean flag under a separate key from InvertWindowWidth, so setting this one leaves
			 * the other as it was stored.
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
			 * Boolean flag. Its key segment keeps the underscore from the class name exactly.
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
			/**
			 * Boolean flag with the same literal-key layout as its neighbours.
			 */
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
			/**
			 * Boolean flag stored independently of the scrolling flag above it.
			 */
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
			/**
			 * Boolean flag, paired by name with InvertWindowCenter but stored and read separately.
			 */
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
			 * Long delay value. No unit is applied here; the number is stored and returned as
			 * given.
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
			 * Long size value, separate from the zoom and auto-window settings that follow.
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

	/**
	 * Long zoom value. Although indented at the outermost level, this class is nested inside
	 * DISPLAY by brace count, so it is reached through that group's qualified name.
	 */
	public static class MagnifyingGlassZoom {

		public static long get() {
			return configurationProvider.getLong("impaxee.jvision.DISPLAY.MagnifyingGlassZoom");
		}

		public static void set(long value) {
			configurationProvider.setLong("impaxee.jvision.DISPLAY.MagnifyingGlassZoom", value);
		}

		public static String getKey() {
			return "impaxee.jvision.DISPLAY.MagnifyingGlassZoom";
		}

		public static void registerChangeListener(IConfigurationChangeListener listener) {
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.MagnifyingGlassZoom", listener);
		}

		public static String getDescription() {
			// The fully qualified name refers to the same KeyDescriptions class that the
			// unqualified calls elsewhere use, since both resolve inside this file's package.
			return "<html>" + com.renvorio.pacs.impaxee.config.KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.MagnifyingGlassZoom") + "</html>";
		}

	}

	/**
	 * Boolean flag belonging with the other magnifier settings; it is nested in DISPLAY despite
	 * its indentation.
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
	 * Sub-group of four double leaves for position and size. Each leaf names its full key in every
	 * method.
	 */
	public static class PictureInPicture {
		
		public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
			// Registers for the sub-group prefix. The leaves below have their own registration
			// methods for their exact keys.
			configurationProvider.registerConfigurationChangeListener("impaxee.jvision.DISPLAY.PictureInPicture", listener);
        }

        public static String getKey() {
            return "impaxee.jvision.DISPLAY.PictureInPicture";
        }
		
		/**
		 * Double position value, so fractions are kept. No bound is checked here.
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

		/**
		 * Double vertical position, stored independently of PositionX.
		 */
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

		/**
		 * Double width. Nothing here keeps the width and the position inside any frame.
		 */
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

		/**
		 * Double height. Setting it does not change Width, since each is a separate key.
		 */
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
	 * Boolean flag, nested in DISPLAY by brace count despite its indentation.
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
	 * String alignment value, stored as given; no set of accepted values is checked here.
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
	 * String alignment for the toolbar, independent of ScrollBarAlign.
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
	 * Boolean flag stored apart from HideScrollbar above; the two are never combined here.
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
	 * Boolean flag stored apart from HideToolbar above, with no link between them in this class.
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
	 * Boolean flag. Its class name starts in lower case, which has no effect beyond the key
	 * segment matching it.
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

	/**
	 * Boolean flag read straight from the provider, with no cached copy.
	 */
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

	/**
	 * Boolean flag using literal keys in all five methods.
	 */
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

	/**
	 * Boolean flag. Its key segment keeps the capital letters of the class name exactly, since
	 * lookups compare whole strings.
	 */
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

	/**
	 * Boolean flag with a long key. The literal appears in five places, and all five have to stay
	 * identical.
	 */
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

	/**
	 * Boolean flag. In code it is unrelated to the automaticLocalizer flag below.
	 */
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

	/**
	 * Boolean flag stored independently of the other localizer flags.
	 */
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
	 * Boolean flag. The key text follows the class name letter for letter, as lookups are by exact
	 * string.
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

	/**
	 * Boolean flag, the last of the classes indented at the outermost level that still belong to
	 * DISPLAY.
	 */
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
				/**
				 * Boolean flag. It is indented deeper than its siblings but is still a direct
				 * child of DISPLAY by brace count.
				 */
				public static class UseUniqueStationNameForPR {
					public static boolean get() {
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
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.DISPLAY.UseUniqueStationNameForPR") + "</html>";
					}
				}
				
				/**
				 * Boolean flag. Its setter's parameter is named newValue rather than value, which
				 * has no effect on behaviour.
				 */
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
				 * String value stored as given; any list syntax inside the string is not parsed
				 * here.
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
				
				/**
				 * Boolean flag and the last member of DISPLAY; the brace after it closes the
				 * display group.
				 */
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
			 * Group of session and protocol settings. It mixes booleans, a plain string, text
			 * values read with getText, a nested attribute-filter sub-group and one list; every
			 * member passes literal keys.
			 */
			public static class HANGMAN {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener changeListener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN", changeListener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.HANGMAN";
				}
				
				/**
				 * Text leaf using getText and setText. The text is returned whole, so splitting it
				 * into separate names is left to the caller.
				 */
				public static class predefinedSessionNames {
					public static String get() {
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
				
				/**
				 * Boolean flag read with getBoolean on a literal key.
				 */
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
				
				/**
				 * Boolean flag, independent of the load-priors string further down.
				 */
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
				
				/**
				 * Boolean flag. Setting it changes nothing in this class beyond the stored value.
				 */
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
				 * Boolean flag. This class only stores it; the preference is applied by whatever
				 * code reads the key.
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
				
				/**
				 * Boolean flag stored under its own key.
				 */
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
				
				/**
				 * Boolean flag. The snapshot-status flag above is a separate key with no link to
				 * this one.
				 */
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
				 * String leaf read with getString rather than getText, unlike its text neighbours;
				 * its get and set use the same accessor kind.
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
				 * Sub-group of four text leaves, one for each level named by the class names, each
				 * with its own key and registration.
				 */
				public static class attributeFilter {
					public static void registerConfigurationChangeListener(IConfigurationChangeListener changeListener) {
						configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HANGMAN.attributeFilter", changeListener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.HANGMAN.attributeFilter";
					}
					
					/**
					 * Text leaf; get and set use getText and setText on a literal key.
					 */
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
					
					/**
					 * Text leaf for the study level, stored independently of the patient filter.
					 */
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
					
					/**
					 * Text leaf for the series level, with its own key.
					 */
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
					
					/**
					 * Text leaf for the instance level, the last in the filter sub-group.
					 */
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
				 * Text leaf. Nothing here checks that the stored name refers to an entry in the
				 * hangingProtocols list below.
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
				 * List setting: getList hands back the provider's list. There is no set and no
				 * description lookup in this class.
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
			 * Group with a single boolean leaf and a literal-keyed registration.
			 */
			public static class Help {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener changeListener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Help", changeListener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.Help";
				}
				
				/**
				 * Boolean flag read with a literal key; the key keeps the F1 suffix of the class
				 * name.
				 */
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

			/**
			 * Settings for the HR toolbar
			 */
			public static class HR_TOOLBAR {
				/**
				 * Register a configuration listener 
				 * @param listener the listener
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					// Registers under the literal toolbar prefix. The leaves' own registrations
					// use their full keys.
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR", listener);
				}


				public static String getKey() {
					return "impaxee.jvision.HR_TOOLBAR";
				}

				/**
				 * Double leaf. HR_VISUAL below declares classes with the same four names but
				 * different keys, so code has to qualify which group it means; importing one of
				 * them would hide the other.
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
					 * This one-line form behaves exactly like the multi-line leaves: the literal
					 * key goes straight to the provider.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR.AlphaAction", listener); }
					/**
					 * Wraps the looked-up description; a null result becomes <html>null</html>
					 * through string concatenation.
					 */
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_TOOLBAR.AlphaAction") + "</html>"; }

				}

				/**
				 * Double leaf, separate from AlphaAction; no range is checked here.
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
					 * Registers for the exact toolbar key, which differs from the key of
					 * HR_VISUAL's class of the same name.
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_TOOLBAR.AlphaDisabled", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_TOOLBAR.AlphaDisabled") + "</html>"; }

				}

				/**
				 * Double leaf stored independently of AlphaOut.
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
				 * Double leaf, the last of the toolbar values.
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
					// Registers under the literal visual prefix, independent of the toolbar prefix
					// above.
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL", listener);
				}


				public static String getKey() {
					return "impaxee.jvision.HR_VISUAL";
				}

				/**
				 * Double leaf with the same class name as the toolbar's AlphaAction but a
				 * different key, so a value set through one is not read through the other.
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

				/**
				 * Double leaf whose key differs from the toolbar version only in the group
				 * segment.
				 */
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

				/**
				 * Double leaf, independent of AlphaOut.
				 */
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

				/**
				 * Double leaf; no bound is checked here.
				 */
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
				 * Long leaf, unlike the double alpha values above, so it takes a long; a value
				 * such as 1.5 cannot be stored here unless the caller rounds it first.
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

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.DelayFadeIn", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.DelayFadeIn") + "</html>"; }

				}

				/**
				 * Long leaf, the fade-out counterpart of DelayFadeIn, stored separately.
				 */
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
				 * Long minimum size; 0 or a negative size is not rejected here.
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
				 * Long leaf. Nothing here relates it to DelayFadeIn; each is read on its own.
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
				 * Long leaf, paired by name with TimeFadeIn but stored under its own key.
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
				 * Long duration value; no unit conversion happens here.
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

					public static void registerChangeListener(IConfigurationChangeListener listener) { configurationProvider.registerConfigurationChangeListener("impaxee.jvision.HR_VISUAL.DurationShowTemporarily", listener); }
					public static String getDescription() { return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.HR_VISUAL.DurationShowTemporarily") + "</html>"; }

				}

			}
			/**
			 * Loading group. Writing static public instead of public static changes nothing. The
			 * leaves here route their provider calls through getKey().
			 */
			public static class LOADING {
				static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.LOADING";
				}

				/**
				 * Long timeout. Its description lookup names SeriesLoadTimeout.getKey()
				 * explicitly, which is the same method the unqualified calls bind to.
				 */
				public static class SeriesLoadTimeout {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.LOADING.SeriesLoadTimeout";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(SeriesLoadTimeout.getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag. All five methods use getKey(), so the key string appears once.
				 */
				public static class PdfRendering {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.LOADING.PdfRendering";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(PdfRendering.getKey()) + "</html>";
					}
				}

				/**
				 * Sub-group of three leaves: a boolean switch, a long timeout and a text script,
				 * each under its own key within this prefix.
				 */
				public static class StudyAgeCheck {
					static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.jvision.LOADING.StudyAgeCheck";
					}

					/**
					 * Boolean switch. The class name isEnabled also appears under StudyGrouping
					 * and Gestures with different keys, so references have to be qualified by
					 * their group.
					 */
					public static class isEnabled {
						public static boolean get() {
							return configurationProvider.getBoolean(getKey());
						}

						public static void set(boolean value) {
							configurationProvider.setBoolean(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyAgeCheck.isEnabled";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(isEnabled.getKey()) + "</html>";
						}
					}

					/**
					 * Long timeout; 0 or a negative value is stored as given.
					 */
					public static class PopupTimeout {
						public static long get() {
							return configurationProvider.getLong(getKey());
						}

						public static void set(long value) {
							configurationProvider.setLong(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyAgeCheck.PopupTimeout";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(PopupTimeout.getKey()) + "</html>";
						}
					}

					/**
					 * Text leaf read with getText; the script content is returned unparsed.
					 */
					public static class Script {
						public static String get() {
							return configurationProvider.getText(getKey());
						}

						public static void set(String value) {
							configurationProvider.setText(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyAgeCheck.Script";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(Script.getKey()) + "</html>";
						}
					}
				}

				/**
				 * Sub-group of four leaves: a switch, two long values and a text block of
				 * definitions.
				 */
				public static class StudyGrouping {
					static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.jvision.LOADING.StudyGrouping";
					}

					/**
					 * Boolean switch, distinct from StudyAgeCheck.isEnabled despite the same class
					 * name.
					 */
					public static class isEnabled {
						public static boolean get() {
							return configurationProvider.getBoolean(getKey());
						}

						public static void set(boolean value) {
							configurationProvider.setBoolean(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyGrouping.isEnabled";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(isEnabled.getKey()) + "</html>";
						}
					}

					/**
					 * Long value stored as given; nothing here interprets the number.
					 */
					public static class groupingTag {
						public static long get() {
							return configurationProvider.getLong(getKey());
						}

						public static void set(long value) {
							configurationProvider.setLong(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyGrouping.groupingTag";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(groupingTag.getKey()) + "</html>";
						}
					}

					/**
					 * Long value under its own key. Nothing here links it to groupingTag, so any
					 * fallback between the two is up to the reader.
					 */
					public static class defaultGroupingTag {
						public static long get() {
							return configurationProvider.getLong(getKey());
						}

						public static void set(long value) {
							configurationProvider.setLong(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyGrouping.defaultGroupingTag";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(defaultGroupingTag.getKey()) + "</html>";
						}
					}

					/**
					 * Text leaf read with getText; the definitions come back as one unparsed
					 * string.
					 */
					public static class groupingDefinitions {
						public static String get() {
							return configurationProvider.getText(getKey());
						}

						public static void set(String value) {
							configurationProvider.setText(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(groupingDefinitions.getKey()) + "</html>";
						}
					}
				}
			}

			/**
			 * Main-window group. Its leaves route every provider call through getKey(), and Audit
			 * below is a nested sub-group.
			 */
			public static class MAIN {
				static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.MAIN";
				}

				/**
				 * Boolean flag. getDescription names ShowTitlebar.getKey() explicitly, the same
				 * method that the unqualified calls use.
				 */
				public static class ShowTitlebar {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.ShowTitlebar";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(ShowTitlebar.getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag read and written through getKey().
				 */
				public static class UseExitDlg {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.UseExitDlg";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(UseExitDlg.getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag stored under its own key.
				 */
				public static class UseJavaDefaultCrosshair {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.UseJavaDefaultCrosshair";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(UseJavaDefaultCrosshair.getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag with no caching: each get asks the provider.
				 */
				public static class CollectSessions {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.CollectSessions";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(CollectSessions.getKey()) + "</html>";
					}
				}

				/**
				 * Boolean flag. Its description expression is split across two lines, with no
				 * change in behaviour.
				 */
				public static class CreateKeyImagesAutomatically {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}

					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.CreateKeyImagesAutomatically";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription(CreateKeyImagesAutomatically.getKey())
								+ "</html>";
					}
				}

				/**
				 * Audit sub-group with a boolean and two strings. Nothing here chooses between the
				 * current user and the stored default user; that choice is left to whatever reads
				 * these keys.
				 */
				public static class Audit {
					static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.Audit";
					}

					/**
					 * Boolean flag under Audit, keyed through getKey().
					 */
					public static class UseCurrentUser {
						public static boolean get() {
							return configurationProvider.getBoolean(getKey());
						}

						public static void set(boolean value) {
							configurationProvider.setBoolean(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.MAIN.Audit.UseCurrentUser";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(UseCurrentUser.getKey()) + "</html>";
						}
					}

					/**
					 * String leaf stored as given with getString.
					 */
					public static class DefaultUser {
						public static String get() {
							return configurationProvider.getString(getKey());
						}

						public static void set(String value) {
							configurationProvider.setString(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.MAIN.Audit.DefaultUser";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(DefaultUser.getKey()) + "</html>";
						}
					}

					/**
					 * String leaf handled exactly like DefaultUser; this class applies no
					 * transformation to the value on get or set.
					 */
					public static class DefaultPassword {
						public static String get() {
							return configurationProvider.getString(getKey());
						}

						public static void set(String value) {
							configurationProvider.setString(getKey(), value);
						}

						public static String getKey() {
							return "impaxee.jvision.MAIN.Audit.DefaultPassword";
						}

						public static void registerChangeListener(IConfigurationChangeListener listener) {
							configurationProvider.registerConfigurationChangeListener(getKey(), listener);
						}

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription(DefaultPassword.getKey()) + "</html>";
						}
					}
				}
			}
			/**
			 * Mapping group. Its leaves read and write through getKey() but look up descriptions
			 * with a separate literal, so a key rename touches two places per leaf. Colour keys
			 * come in pairs with a _mono twin under a separate key, and nothing here picks one of
			 * a pair.
			 */
			public static class MAPPING {
				/**
				 * Registers a change listener for the <code>impaxee.jvision.MAPPING</code> subtree.
				 *
				 * @see IConfigurationChangeListener
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				/**
				 * @return full path to the <code>impaxee.jvision.MAPPING</code> subtree
				 */
				public static String getKey() {
					return "impaxee.jvision.MAPPING";
				}
				/**
				 * Long style value; the number is not interpreted here.
				 */
				public static class DisplayFontStyle {
					/**
					 * @return configuration value for the <code>DisplayFontStyle</code> key
					 */
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					/**
					 * @param value for the <code>DisplayFontStyle</code> key
					 */
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>DisplayFontStyle</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.DisplayFontStyle";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.DisplayFontStyle")+"</html>";
					}
				}
				/**
				 * Long font size; no bounds are checked here.
				 */
				public static class DisplayFontSize {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>DisplayFontSize</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.DisplayFontSize";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.DisplayFontSize")+"</html>";
					}
				}
				/**
				 * String font name, stored as given.
				 */
				public static class DisplayFontFace {
					/**
					 * @return configuration value for the <code>DisplayFontFace</code> key
					 */
					public static String get() {
						return configurationProvider.getString(getKey());
					}
					/**
					 * @param value for the <code>DisplayFontFace</code> key
					 */
					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}
					/**
					 * @return full path to the <code>DisplayFontFace</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.DisplayFontFace";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.DisplayFontFace")+"</html>";
					}
				}
				/**
				 * Long colour value. How the number encodes a colour is not visible here; it is
				 * stored and returned unchanged.
				 */
				public static class HighlightColor {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>HighlightColor</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.HighlightColor";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.HighlightColor")+"</html>";
					}
				}
				/**
				 * Long colour, the _mono twin of HighlightColor under its own key. A caller that
				 * wants the monochrome variant has to read this class explicitly.
				 */
				public static class HighlightColor_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>HighlightColor_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.HighlightColor_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.HighlightColor_mono")+"</html>";
					}
				}
				/**
				 * Long colour value with its own key.
				 */
				public static class InputColor {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>InputColor</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.InputColor";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.InputColor")+"</html>";
					}
				}
				/**
				 * Long _mono twin of InputColor, read independently of it.
				 */
				public static class InputColor_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>InputColor_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.InputColor_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.InputColor_mono")+"</html>";
					}
				}
				/**
				 * Long colour value with its own key.
				 */
				public static class MappingColor {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColor</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColor";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColor")+"</html>";
					}
				}
				/**
				 * Long _mono twin of MappingColor.
				 */
				public static class MappingColor_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColor_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColor_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColor_mono")+"</html>";
					}
				}
				/**
				 * Long colour for one group of prior studies. The numbered PreStudies classes are
				 * separate keys.
				 */
				public static class MappingColorPreStudies1 {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies1</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies1";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies1")+"</html>";
					}
				}
				/**
				 * Long _mono twin of MappingColorPreStudies1.
				 */
				public static class MappingColorPreStudies1_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies1_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies1_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies1_mono")+"</html>";
					}
				}
				/**
				 * Second numbered colour, independent of the first.
				 */
				public static class MappingColorPreStudies2 {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies2</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies2";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies2")+"</html>";
					}
				}
				/**
				 * Long _mono twin of MappingColorPreStudies2.
				 */
				public static class MappingColorPreStudies2_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorPreStudies2_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorPreStudies2_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorPreStudies2_mono")+"</html>";
					}
				}
				/**
				 * Long colour for merged studies.
				 */
				public static class MappingColorMergedStudies {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorMergedStudies</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorMergedStudies";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorMergedStudies")+"</html>";
					}
				}
				/**
				 * Long _mono twin of MappingColorMergedStudies.
				 */
				public static class MappingColorMergedStudies_mono {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MappingColorMergedStudies_mono</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MappingColorMergedStudies_mono";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MappingColorMergedStudies_mono")+"</html>";
					}
				}
				/**
				 * Long minimum size; 0 or a negative value is stored as given.
				 */
				public static class MinimumSize {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MinimumSize</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MinimumSize";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MinimumSize")+"</html>";
					}
				}
				/**
				 * String font name for printing, separate from DisplayFontFace.
				 */
				public static class PrintFontFace {
					/**
					 * @return configuration value for the <code>PrintFontFace</code> key
					 */
					public static String get() {
						return configurationProvider.getString(getKey());
					}
					/**
					 * @param value for the <code>PrintFontFace</code> key
					 */
					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}
					/**
					 * @return full path to the <code>PrintFontFace</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.PrintFontFace";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.PrintFontFace")+"</html>";
					}
				}
				/**
				 * Long scale, stored as a whole number, so a fractional scale cannot be
				 * represented through this accessor.
				 */
				public static class PrintFontScale {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>PrintFontScale</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.PrintFontScale";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.PrintFontScale")+"</html>";
					}
				}
				/**
				 * Long print style, separate from DisplayFontStyle.
				 */
				public static class PrintFontStyle {
					/**
					 * @return configuration value for the <code>PrintFontStyle</code> key
					 */
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					/**
					 * @param value for the <code>PrintFontStyle</code> key
					 */
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>PrintFontStyle</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.PrintFontStyle";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.PrintFontStyle")+"</html>";
					}
				}
				/**
				 * Long maximum size. Nothing here checks it against PrintFontScale or
				 * DisplayFontSize.
				 */
				public static class MaximumPrintFontSize {
					public static long get() {
						return configurationProvider.getLong(getKey());
					}
					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}
					/**
					 * @return full path to the <code>MaximumPrintFontSize</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.MaximumPrintFontSize";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.MaximumPrintFontSize")+"</html>";
					}
				}
				/**
				 * Boolean flag stored separately from ColorizePriorsDemographics.
				 */
				public static class UseDifferentColoredPriors {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}
					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}
					/**
					 * @return full path to the <code>UseDifferentColoredPriors</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.UseDifferentColoredPriors";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.UseDifferentColoredPriors")+"</html>";
					}
				}
				/**
				 * Boolean flag with its own key.
				 */
				public static class ColorizePriorsDemographics {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}
					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}
					/**
					 * @return full path to the <code>ColorizePriorsDemographics</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.ColorizePriorsDemographics";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.ColorizePriorsDemographics")+"</html>";
					}
				}
				/**
				 * Boolean flag. This class only stores the value and hides nothing itself.
				 */
				public static class UseAnonymousMode {
					public static boolean get() {
						return configurationProvider.getBoolean(getKey());
					}
					public static void set(boolean value) {
						configurationProvider.setBoolean(getKey(), value);
					}
					/**
					 * @return full path to the <code>UseAnonymousMode</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.UseAnonymousMode";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.UseAnonymousMode")+"</html>";
					}
				}
				/**
				 * String leaf, stored as given.
				 */
				public static class LevelOfDetail {
					/**
					 * @return value of the <code>LevelOfDetail</code> key
					 */
					public static String get() {
						return configurationProvider.getString(getKey());
					}
					/**
					 * @param value for the <code>LevelOfDetail</code> key
					 */
					public static void set(String value) {
						configurationProvider.setString(getKey(), value);
					}
					/**
					 * @return full path to the <code>LevelOfDetail</code> key
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.LevelOfDetail";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					/**
					 * @return validly encoded html description
					 */
					public static String getDescription() {
						return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.LevelOfDetail")+"</html>";
					}
				}


				/* *************************** Configuration Lists ****************************** */

				/**
				 * For all listed identifiers, the keys are beneath the specified key.
				 */
				public static class demographics {
					/**
					 * Returns the provider's list for the demographics key. The fields of each
					 * entry are described by the four classes below, which hold descriptions only.
					 */
					public static IConfigurationList getList() {
						return configurationProvider.getList("impaxee.jvision.MAPPING.demographics");
					}
					/**
					 * Description-only holder for the name field of each list entry; it has no key
					 * or value accessor of its own.
					 */
					public static class name {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.name")+"</html>";
						}

					}
					/**
					 * Description-only holder for the conditionText field.
					 */
					public static class conditionText {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.conditionText")+"</html>";
						}

					}
					/**
					 * Description-only holder for the autosort field, which exists here but not
					 * under SEQLABEL.demographics.
					 */
					public static class autosort {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.autosort")+"</html>";
						}

					}
					/**
					 * Description-only holder for the definition field.
					 */
					public static class definition {
						public static String getDescription() {
							return "<html>"+KeyDescriptions.getDescription("impaxee.jvision.MAPPING.demographics.definition")+"</html>";
						}

					}
					/**
					 * @return full path to the <code>demographics</code> subtree
					 */
					public static String getKey() {
						return "impaxee.jvision.MAPPING.demographics";
					}
					/**
					 * Registers a change listener for this key.
					 * @see IConfigurationChangeListener
					 */
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}
				}
			}
			/**
			 * Measurement group, written with braces on their own lines. All its members pass
			 * literal keys.
			 */
			public static class MEASUREMENT
			{
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
				{
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.MEASUREMENT", listener);
				}
				public static String getKey()
				{
					return "impaxee.jvision.MEASUREMENT";
				}
				/**
				 * Long radius value; no bounds are checked.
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
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.MEASUREMENT.DensityMeasurementRadius") + "</html>";
					}
				}

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag, separate from MAIN.CreateKeyImagesAutomatically; neither class
				 * reads the other.
				 */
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
				 * String leaf rather than boolean; the text is stored as given.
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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
				 * Long gap value; no bounds are checked.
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
			 * Navigation group with a string mode and a long divisor.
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
				/**
				 * String mode. The class name Modus recurs in NAVIGATION4D with a different key,
				 * so the two have to be qualified by group.
				 */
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
				 * Long divisor. Nothing here prevents 0, so a reader that divides by it must guard
				 * against that case.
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

			/**
			 * Group with one string mode, separate from NAVIGATION's.
			 */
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
				/**
				 * String mode for the 4D group; a set here does not touch NAVIGATION.Modus.
				 */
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

			/**
			 * Overlay group made up of two sub-groups.
			 */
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
				 * Sub-group of text annotation settings: two booleans and a string configuration.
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
					 * Boolean flag with literal keys.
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

					/**
					 * Boolean switch stored apart from userDefinedConfig. This class does not
					 * check that a configuration exists when the switch is true.
					 */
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
					 * String leaf read with getString, not getText.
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

				/**
				 * Statistics sub-group with a text criterion and a boolean.
				 */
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
					 * Text leaf read with getText.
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

					/**
					 * Boolean flag with literal keys.
					 */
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

			/**
			 * Group distinct from the lower-case plugins group near the top: a different class and
			 * a different key prefix.
			 */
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
				/**
				 * Boolean flag with literal keys.
				 */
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
				 * List setting with no description classes; getList returns the provider's list.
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

			/**
			 * Group holding one list. In code it is unrelated to workstation.FilterPrivateTags.
			 */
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
				 * List setting whose entry fields are described by the three nested
				 * description-only classes.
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
					 * Description-only holder for the manufacturer field of each entry.
					 */
					public static class manufacturer
					{
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PrivateTags.Mappings.manufacturer") + "</html>";
						}
					}

					/**
					 * Description-only holder for the privateTag field.
					 */
					public static class privateTag
					{
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PrivateTags.Mappings.privateTag") + "</html>";
						}
					}

					/**
					 * Description-only holder for the matchedTag field.
					 */
					public static class matchedTag
					{
						public static String getDescription()
						{
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.PrivateTags.Mappings.matchedTag") + "</html>";
						}
					}

				}

			}

			/**
			 * Label group made up of three booleans and a demographics list.
			 */
			public static class SEQLABEL {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SEQLABEL", listener);
				}

				public static String getKey() {
					return "impaxee.jvision.SEQLABEL";
				}

				/**
				 * Boolean flag with literal keys.
				 */
				public static class UseMapping {
					public static boolean get() {
						return configurationProvider.getBoolean("impaxee.jvision.SEQLABEL.UseMapping");
					}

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

					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQLABEL.UseMapping")
								+ "</html>";
					}
				}

				/**
				 * Boolean flag with literal keys.
				 */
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
				 * List like MAPPING.demographics, but under a separate key and with three
				 * described fields; there is no autosort holder here.
				 */
				public static class demographics {
					public static IConfigurationList getList() {
						return configurationProvider.getList("impaxee.jvision.SEQLABEL.demographics");
					}

					/**
					 * Description-only holder for the name field.
					 */
					public static class name {

						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SEQLABEL.demographics.name")
									+ "</html>";
						}

					}

					/**
					 * Description-only holder for the conditionText field.
					 */
					public static class conditionText {

						public static String getDescription() {
							return "<html>" + KeyDescriptions
									.getDescription("impaxee.jvision.SEQLABEL.demographics.conditionText") + "</html>";
						}

					}

					/**
					 * Description-only holder for the definition field.
					 */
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
				 * Boolean flag with literal keys.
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
			 * Panel group of booleans, longs and one string, all with literal keys.
			 */
			public static class SEQPANEL {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SEQPANEL", listener);
				}

				public static String getKey() {
					return "impaxee.jvision.SEQPANEL";
				}

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag, stored independently of NextSeqIntoLastMod.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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
				 * Long font size, separate from MAPPING.DisplayFontSize.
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag; the class name starts with a letter followed by a digit, and the
				 * key keeps that spelling.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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
				 * Long size, separate from FastSelectionTokenSize.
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
				 * Long size, stored independently of TokenSize.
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
				 * Long line count; 0 or a negative value is stored as given.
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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
				 * String leaf read with getString; the text is not interpreted here.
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

				/**
				 * Boolean flag, the last in the panel group.
				 */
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
			 * Group with a single long colour.
			 */
			public static class SHUTTER {
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SHUTTER", listener);
				}

				public static String getKey() {
					return "impaxee.jvision.SHUTTER";
				}

				/**
				 * Long colour value, stored unchanged.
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
			/**
			 * Sort and split group: one list, a text leaf, a string leaf and four booleans.
			 */
			public static class SORTSPLIT {
				public static void registerConfigurationChangeListener(
						IConfigurationChangeListener listener) {
					configurationProvider
							.registerConfigurationChangeListener(
									"impaxee.jvision.SORTSPLIT", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.SORTSPLIT";
				}
				
				
				/**
				 * List setting with a content description holder and no set.
				 */
				public static class customSortOrders {
					public static IConfigurationList getList() {
						return configurationProvider
								.getList("impaxee.jvision.SORTSPLIT.customSortOrders");
					}
					
					/**
					 * Description-only holder for the content field of each custom sort order.
					 */
					public static class content {
						public static String getDescription() {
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
				 * Text leaf read with getText; its setter's parameter is named setting, with no
				 * effect on behaviour.
				 */
				public static class splitAndSortDefinition {
					public static String get() {
						return configurationProvider
								.getText("impaxee.jvision.SORTSPLIT.splitAndSortDefinition");
					}
					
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
					
					public static String getDescription() {
						return "<html>"
								+ KeyDescriptions
										.getDescription("impaxee.jvision.SORTSPLIT.splitAndSortDefinition")
								+ "</html>";
					}
					
				}
				
				
				/**
				 * Boolean flag with literal keys.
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
				 * Boolean flag, independent of mergeDiffusionImages.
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
				 * String condition read with getString, not getText; it is returned unparsed.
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
				 * Boolean flag, independent of handleNormal4DSeries.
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
				 * Boolean flag, independent of handleEnhanced4DSeries.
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
			 * Startup group of long modes and layout sizes plus three sub-groups.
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
				 * Long mode value; no mapping of numbers to modes exists here.
				 */
				public static class TopToolbarMode {
					public static long get() {
						return configurationProvider
								.getLong("impaxee.jvision.STARTUP.TopToolbarMode");
					}
					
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
				
				
				/**
				 * Long mode value stored as given.
				 */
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
				 * Long column count, separate from DISPLAY.DefaultLayoutDisplayCols; nothing links
				 * the two.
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
				 * Long row count, separate from DISPLAY.DefaultLayoutDisplayRows.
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
				 * Sub-group with two boolean leaves.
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
					 * Boolean flag, independent of DeleteState.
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
					 * Boolean flag, independent of LoadState.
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
				 * Sub-group holding only the dialog sub-group.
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
					 * Sub-group of four long geometry values.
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
						 * Long horizontal position of the dialog.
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
						 * Long vertical position of the dialog.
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
						 * Long width; no minimum is enforced.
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
						 * Long height; no minimum is enforced.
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
				 * Sub-group with one boolean. It is separate from local.Toolbox, where stored
				 * positions live.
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
					 * Boolean flag. The position it refers to is kept under
					 * local.Toolbox.storedPosition, and nothing here links the two.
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
        /**
         * Synchronisation group of booleans, a string and a double.
         */
        public static class SYNCHRONIZE {
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
            configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE", listener);
          }
          
          public static String getKey() {
            return "impaxee.jvision.SYNCHRONIZE";
          }
          
          /**
           * Boolean flag, independent of AutoSyncOnModality.
           */
          public static class AutoSync {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.SYNCHRONIZE.AutoSync");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.SYNCHRONIZE.AutoSync", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.AutoSync";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.AutoSync", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.AutoSync") + "</html>";
            }
            
          }
          
          /**
           * Boolean flag with literal keys.
           */
          public static class SyncScroll {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.SYNCHRONIZE.SyncScroll");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.SYNCHRONIZE.SyncScroll", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.SyncScroll";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.SyncScroll", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.SyncScroll") + "</html>";
            }
            
          }
          
          /**
           * Boolean flag with literal keys.
           */
          public static class SyncZoomPan {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.SYNCHRONIZE.SyncZoomPan");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.SYNCHRONIZE.SyncZoomPan", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.SyncZoomPan";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.SyncZoomPan", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.SyncZoomPan") + "</html>";
            }
            
          }
          
          /**
           * Boolean flag, independent of the during-interaction flag below.
           */
          public static class SyncWindow {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.SYNCHRONIZE.SyncWindow");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.SYNCHRONIZE.SyncWindow", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.SyncWindow";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.SyncWindow", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.SyncWindow") + "</html>";
            }
            
          }
          
          /**
           * String value; any list syntax inside it is not parsed here.
           */
          public static class AutoSyncOnModality {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality") + "</html>";
            }
            
          }
          
          /**
           * Double angle; no range is checked here.
           */
          public static class OrientationAngle {
            public static double get() {
              return configurationProvider.getDouble("impaxee.jvision.SYNCHRONIZE.OrientationAngle");
            }
            
            public static void set(double value) {
              configurationProvider.setDouble("impaxee.jvision.SYNCHRONIZE.OrientationAngle", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.OrientationAngle";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.OrientationAngle", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.OrientationAngle") + "</html>";
            }
            
          }
          
          /**
           * Boolean flag with literal keys.
           */
          public static class SynchronizeWindowLevelDuringInteraction {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction") + "</html>";
            }
            
          }
          
        }
        /**
         * Top toolbar group: two double scale factors, a boolean and two text values.
         */
        public static class TOPTOOLBAR {
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
            configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR", listener);
          }
          
          public static String getKey() {
            return "impaxee.jvision.TOPTOOLBAR";
          }
          
          /**
           * Double factor; 0 or a negative value is not rejected here.
           */
          public static class IconScaleFactor {
            public static double get() {
              return configurationProvider.getDouble("impaxee.jvision.TOPTOOLBAR.IconScaleFactor");
            }
            
            public static void set(double value) {
              configurationProvider.setDouble("impaxee.jvision.TOPTOOLBAR.IconScaleFactor", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.TOPTOOLBAR.IconScaleFactor";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR.IconScaleFactor", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.TOPTOOLBAR.IconScaleFactor") + "</html>";
            }
            
          }
          
          /**
           * Double factor, independent of IconScaleFactor.
           */
          public static class TouchIconScaleFactor {
            public static double get() {
              return configurationProvider.getDouble("impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor");
            }
            
            public static void set(double value) {
              configurationProvider.setDouble("impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor") + "</html>";
            }
            
          }
          
          /**
           * Boolean flag with literal keys.
           */
          public static class MultiScreen {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.TOPTOOLBAR.MultiScreen");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.TOPTOOLBAR.MultiScreen", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.TOPTOOLBAR.MultiScreen";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR.MultiScreen", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.TOPTOOLBAR.MultiScreen") + "</html>";
            }
            
          }
          
          /**
           * Text leaf read with getText.
           */
          public static class DefaultToolbars {
            public static String get() {
              return configurationProvider.getText("impaxee.jvision.TOPTOOLBAR.DefaultToolbars");
            }
            
            public static void set(String value) {
              configurationProvider.setText("impaxee.jvision.TOPTOOLBAR.DefaultToolbars", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.TOPTOOLBAR.DefaultToolbars";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR.DefaultToolbars", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.TOPTOOLBAR.DefaultToolbars") + "</html>";
            }
            
          }
          
          /**
           * Text leaf, independent of DefaultToolbars.
           */
          public static class TouchToolbars {
            public static String get() {
              return configurationProvider.getText("impaxee.jvision.TOPTOOLBAR.TouchToolbars");
            }
            
            public static void set(String value) {
              configurationProvider.setText("impaxee.jvision.TOPTOOLBAR.TouchToolbars", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.TOPTOOLBAR.TouchToolbars";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR.TouchToolbars", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.TOPTOOLBAR.TouchToolbars") + "</html>";
            }
            
          }
          
        }
        /**
         * Text leaf placed directly under the enclosing group, with no sub-group of its own, so it
         * has no group-level registration.
         */
        public static class Shortcuts {
          public static String get() {
              return configurationProvider.getText("impaxee.jvision.Shortcuts");
            }
            
            public static void set(String value) {
              configurationProvider.setText("impaxee.jvision.Shortcuts", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Shortcuts";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Shortcuts", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Shortcuts") + "</html>";
            }
          
          
        }
        
        /**
         * Gestures group: a switch and six string mappings.
         */
        public static class Gestures {
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
            configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures", listener);
          }
          
          public static String getKey() {
            return "impaxee.jvision.Gestures";
          }
          
          /**
           * Boolean switch, distinct from the LOADING classes of the same name.
           */
          public static class isEnabled {
            public static boolean get() {
              return configurationProvider.getBoolean("impaxee.jvision.Gestures.isEnabled");
            }
            
            public static void set(boolean value) {
              configurationProvider.setBoolean("impaxee.jvision.Gestures.isEnabled", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.isEnabled";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.isEnabled", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.isEnabled") + "</html>";
            }
            
          }
          
          /**
           * String mapping stored as given.
           */
          public static class RIGHT_UP {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.Gestures.RIGHT_UP");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.Gestures.RIGHT_UP", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.RIGHT_UP";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.RIGHT_UP", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.RIGHT_UP") + "</html>";
            }
            
          }
          
          /**
           * String mapping stored as given.
           */
          public static class RIGHT_DOWN {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.Gestures.RIGHT_DOWN");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.Gestures.RIGHT_DOWN", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.RIGHT_DOWN";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.RIGHT_DOWN", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.RIGHT_DOWN") + "</html>";
            }
            
          }
          
          /**
           * String mapping stored as given.
           */
          public static class LEFT_UP {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.Gestures.LEFT_UP");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.Gestures.LEFT_UP", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.LEFT_UP";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.LEFT_UP", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.LEFT_UP") + "</html>";
            }
            
          }
          
          /**
           * String mapping stored as given.
           */
          public static class LEFT_DOWN {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.Gestures.LEFT_DOWN");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.Gestures.LEFT_DOWN", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.LEFT_DOWN";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.LEFT_DOWN", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.LEFT_DOWN") + "</html>";
            }
            
          }
          
          /**
           * String mapping stored as given.
           */
          public static class LEFT {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.Gestures.LEFT");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.Gestures.LEFT", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.LEFT";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.LEFT", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.LEFT") + "</html>";
            }
            
          }
          
          /**
           * String mapping stored as given.
           */
          public static class RIGHT {
            public static String get() {
              return configurationProvider.getString("impaxee.jvision.Gestures.RIGHT");
            }
            
            public static void set(String value) {
              configurationProvider.setString("impaxee.jvision.Gestures.RIGHT", value);
            }
             
            public static String getKey() {
              return "impaxee.jvision.Gestures.RIGHT";
            }
            
            public static void registerChangeListener(IConfigurationChangeListener listener) {
              configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures.RIGHT", listener);
            }
            
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.Gestures.RIGHT") + "</html>";
            }
            
          }
          
        }

			/**
			 * Group of nine string leaves. It qualifies the field as Config.configurationProvider,
			 * which is the same field that the unqualified uses read.
			 */
			public static class UnsavedData {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					// The Config qualification reaches the same static field as everywhere else,
					// so behaviour is identical.
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.UnsavedData";
				}
				/**
				 * String leaf read with getString.
				 */
				public static class Sessions {
					
					public static String get() {
        				return Config.configurationProvider.getString("impaxee.jvision.UnsavedData.Sessions");
    				}
					
					public static void set(String value) {
        				Config.configurationProvider.setString("impaxee.jvision.UnsavedData.Sessions", value);
					}
					
					public static String getKey() {
						return "impaxee.jvision.UnsavedData.Sessions";
					}
					public static void registerChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.UnsavedData.Sessions", listener);
					}
					
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.UnsavedData.Sessions") + "</html>";
					}
					
				}
				/**
				 * String leaf read with getString.
				 */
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
				/**
				 * String leaf read with getString.
				 */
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
				/**
				 * String leaf read with getString.
				 */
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
				/**
				 * String leaf read with getString.
				 */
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
				/**
				 * String leaf read with getString.
				 */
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
				/**
				 * String leaf read with getString.
				 */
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
				 * String leaf read with getString.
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
				/**
				 * String leaf, the last in this group.
				 */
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
			 * Value-mapping group with two sub-groups.
			 */
			public static class ValueMapping {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.ValueMapping";
				}
				/**
				 * Sub-group with one boolean leaf.
				 */
				public static class RealWorld {
					
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.RealWorld", listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.ValueMapping.RealWorld";
					}
					/**
					 * Boolean flag, distinct from SUV.AutoApply despite the same class name.
					 */
					public static class AutoApply {
						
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
				/**
				 * Sub-group made up of a boolean and a string.
				 */
				public static class SUV {
					
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.ValueMapping.SUV", listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.ValueMapping.SUV";
					}
					/**
					 * Boolean flag under its own key.
					 */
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
					 * String method name, stored as given.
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
			 * Group with one text leaf.
			 */
			public static class VisDisplayToolbar {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisDisplayToolbar", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.VisDisplayToolbar";
				}
				/**
				 * Text leaf. It shares the name DefaultEntries with VisMenu's sub-group, but here
				 * it is a leaf.
				 */
				public static class DefaultEntries {
					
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

			/**
			 * Group with one sub-group.
			 */
			public static class VisMenu {
				
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisMenu", listener);
				}
				
				public static String getKey() {
					return "impaxee.jvision.VisMenu";
				}
				/**
				 * Sub-group of two text leaves, unlike the leaf of the same name in
				 * VisDisplayToolbar.
				 */
				public static class DefaultEntries {
					
					public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						Config.configurationProvider.registerConfigurationChangeListener("impaxee.jvision.VisMenu.DefaultEntries", listener);
					}
					
					public static String getKey() {
						return "impaxee.jvision.VisMenu.DefaultEntries";
					}
					/**
					 * Text leaf, independent of Items.
					 */
					public static class Buttons {
						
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
					/**
					 * Text leaf, independent of Buttons.
					 */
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

			/**
			 * Group of six boolean flags.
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

					/**
					 * The parameter shares the class name; inside the method the name refers to
					 * the parameter.
					 */
					public static void set(boolean UseFlipHR) {
						configurationProvider.setBoolean("impaxee.jvision.VISUAL.UseFlipHR", UseFlipHR);
					}
				}

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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

				/**
				 * Boolean flag with literal keys.
				 */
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
			 * Worklists group with one sub-group.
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

				/**
				 * Sub-group of a long and a string.
				 */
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

					/**
					 * Long column value stored as given.
					 */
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

						public static long get() {
							return configurationProvider.getLong("impaxee.jvision.Worklists.WorklistChooser.SortedColumn");
						}

						public static void set(long SortedColumn) {
							configurationProvider.setLong("impaxee.jvision.Worklists.WorklistChooser.SortedColumn", SortedColumn);
						}
					}

					/**
					 * String key value, independent of SortedColumn.
					 */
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
			 * List group. Its registration is named registerChangeListener, unlike the other
			 * groups.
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
					// Returns the provider's list.
					return configurationProvider.getList("impaxee.jvision.windowingTree");
				}

				/**
				 * Description-only holder.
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
				 * Nested list with its own getList.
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
					 * Description-only holder.
					 */
					public static class name {
						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingTree.items.name") + "</html>";
						}

					}

					/**
					 * Description-only holder.
					 */
					public static class center {
						/**
						 * Returns the description of this key
						 */
						public static String getDescription() {
							return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingTree.items.center")
									+ "</html>";
						}

					}

					/**
					 * Description-only holder.
					 */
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
			 * List group similar to windowingTree but flat.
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
				 * Description-only holder.
				 */
				public static class index {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.index") + "</html>";
					}

				}

				/**
				 * Description-only holder.
				 */
				public static class name {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.name") + "</html>";
					}

				}

				/**
				 * Description-only holder.
				 */
				public static class center {
					/**
					 * Returns the description of this key
					 */
					public static String getDescription() {
						return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.windowingPresets.center") + "</html>";
					}

				}

				/**
				 * Description-only holder.
				 */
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
			 * Group of two boolean flags.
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
				 * Boolean flag with literal keys.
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
				 * Boolean flag with literal keys.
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

					public static void set(boolean autoWindowingForZoom) {
						configurationProvider.setBoolean("impaxee.jvision.ZOOMRECT.autoWindowingForZoom", autoWindowingForZoom);
					}
				}

			}

		}

		/**
		 * Holds the config values below the key impaxee.local
		 */
		public static class local {
			/**
			 * Contains the key impaxee.local
			 */
			public static String getKey() {
				return "impaxee.local";
			}

			/**
			 * Registers listeners, that listen changes on the given key and it's sub-keys.
			 */
			public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
				// Registers for the local prefix.
				configurationProvider.registerConfigurationChangeListener("impaxee.local", listener);
			}

			/**
			 * Sub-group, separate from STARTUP.Toolbox.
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

				/**
				 * Sub-group of two long coordinates.
				 */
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

					/**
					 * Long coordinate.
					 */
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
							return "<html>" + KeyDescriptions.getDescription("impaxee.local.Toolbox.storedPosition.x") + "</html>";
						}

						public static long get() {
							return configurationProvider.getLong("impaxee.local.Toolbox.storedPosition.x");
						}

						public static void set(long x) {
							configurationProvider.setLong("impaxee.local.Toolbox.storedPosition.x", x);
						}
					}

					/**
					 * Long coordinate.
					 */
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

			/**
			 * Group distinct from workstation.MONITORS.
			 */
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
				 * Long count; 0 or a negative value is stored as given.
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
				 * Boolean flag with literal keys.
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
  } // impaxee
}
