package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Nested configuration key holders for the impaxee settings, their plugins, and the
 * mammography and video plugin options, each with listener registration and
 * description accessors.
 */
public class Config
{
  /**
   * Fetched once when Config is first loaded. Every accessor below reads and writes through this
   * one provider, so replacing it later affects all keys at once.
   */
  static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

  /**
   * Root group. Unlike the nested groups it has no getKey(), so its key "impaxee" is written out
   * here and must be kept in step with the prefix of every key below.
   */
  public static class impaxee {
    public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
    {
      configurationProvider.registerConfigurationChangeListener("impaxee", listener);
    }

    /**
     * Each nested class name mirrors one segment of the dotted key. If a class is renamed or
     * moved, its getKey() literal, its getDescription() literal and its children's keys all need
     * the same change.
     */
    public static class plugins {
      public static void registerConfigurationChangeListener(IConfigurationChangeListener listener)
      {
        // Registers on the group key "impaxee.plugins" itself, not on each leaf key. Leaves offer
        // their own registerChangeListener for single-key listening.
        configurationProvider.registerConfigurationChangeListener(getKey(), listener);
      }
      public static String getKey()
      {
        return "impaxee.plugins";
      }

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
         * Leaf holders here use registerChangeListener, while group holders use
         * registerConfigurationChangeListener. Both register with the same provider method, but
         * callers must use the name that matches the level.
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
           * String-valued selector. get() returns whatever the provider stores for the key, and
           * set() writes the value back unchecked.
           */
          public static class MammoMainSelector {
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
              return "impaxee.plugins.MammoPlugin.Main.MammoMainSelector";
            }
            public static void registerChangeListener(IConfigurationChangeListener listener)
            {
              configurationProvider.registerConfigurationChangeListener(getKey(), listener);
            }
            public static String getDescription()
            {
              // The key is repeated as a literal here instead of calling getKey(), so a key change
              // must update both places. If KeyDescriptions returns null, Java string
              // concatenation yields "<html>null</html>".
              return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.MammoPlugin.Main.MammoMainSelector") + "</html>";
            }
          }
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
       * "impaxee.plugins.VideoPlugin" and "impaxee.plugins.video" below are separate keys that
       * differ in case and name. A listener on one is not notified about settings under the other.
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
          public static boolean get()
          {
            // Boolean key, read as a primitive, so callers always get true or false and never
            // null.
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
            // The description is wrapped in html tags, so text components that honour an "<html>"
            // prefix render it as markup rather than plain text.
            return "<html>" + KeyDescriptions.getDescription("impaxee.plugins.VideoPlugin.NativeLogging") + "</html>";
          }
        }
      } // VideoPlugin

      /**
       * Lower-case group, distinct from VideoPlugin above. It holds the MP4 export settings.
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
          public static long get()
          {
            // Stored as a long. The accessor applies no range check, so any limits on the quality
            // value are left to the code that consumes it.
            return configurationProvider.getLong(getKey());
          }
          public static void set(long value)
          {
            // Writes straight to the shared provider, and listeners registered on this key or its
            // group key may be notified.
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
          /**
           * String-valued. The accepted provider names are not checked here, so set() stores any
           * text it is given.
           */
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
  } // impaxee
}
