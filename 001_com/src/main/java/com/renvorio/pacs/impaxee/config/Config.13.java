package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

public class Config
{
    /**
     * Every accessor below reads and writes through this one provider, obtained once when Config
     * is first loaded, so nothing here can point at a different provider later.
     */
    static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();

    /**
     * The nesting of these classes mirrors the dotted key path, so a call like
     * Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get() reads the key
     * "impaxee.jvision.SYNCHRONIZE.AutoSync"; renaming a class without changing its strings breaks
     * that match.
     */
    public static class impaxee {
      public static class jvision {
        /**
         * Group node: it holds no value of its own, only the key prefix shared by the leaf classes
         * inside it.
         */
        public static class SYNCHRONIZE {
          /**
           * Registers on the group key itself, which is a different key from each leaf key; a
           * listener that must react to one leaf should use that leaf's registerChangeListener.
           */
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
            configurationProvider.registerConfigurationChangeListener("impaxee.jvision.SYNCHRONIZE", listener);
          }
          
          public static String getKey() {
            return "impaxee.jvision.SYNCHRONIZE";
          }
          
          /**
           * Each leaf class repeats its full key string in every method, so a rename has to touch
           * all five copies or get, set and the listeners will address different keys.
           */
          public static class AutoSync {
            /**
             * Returns whatever the provider yields for this key; the handling of a missing key is
             * left to the provider.
             */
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
            
            /**
             * Wraps the text from KeyDescriptions in html tags so that a Swing component showing
             * it renders any markup inside; the description itself must not add its own outer html
             * tags.
             */
            public static String getDescription() {
              return "<html>" + KeyDescriptions.getDescription("impaxee.jvision.SYNCHRONIZE.AutoSync") + "</html>";
            }
            
          }
          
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
           * Unlike the boolean siblings, this setting is a plain string, so its format and the
           * handling of an empty value are up to whoever reads it.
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
           * Stored as a double; no range is checked here, so any limits on the angle must be
           * enforced by callers or by the provider.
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
         * Group node for top toolbar settings; like SYNCHRONIZE, its own listener is registered on
         * the group key only.
         */
        public static class TOPTOOLBAR {
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
            configurationProvider.registerConfigurationChangeListener("impaxee.jvision.TOPTOOLBAR", listener);
          }
          
          public static String getKey() {
            return "impaxee.jvision.TOPTOOLBAR";
          }
          
          /**
           * The scale factor is passed through unchecked, so a value of zero or a negative value
           * reaches callers unchanged.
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
           * Uses getText and setText rather than getString and setString, so this value goes
           * through the provider's text accessors, unlike the string settings in the other groups.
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
         * Shortcuts is a leaf directly under jvision rather than a group, so it offers get and set
         * but no group-level registerConfigurationChangeListener.
         */
        public static class Shortcuts {
          /**
           * Read through getText, which matches the other multi-line toolbar settings instead of
           * the single-value getString.
           */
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
         * Group node for the gesture settings; the directional leaves below hold string values and
         * isEnabled holds the on/off switch.
         */
        public static class Gestures {
          public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
            configurationProvider.registerConfigurationChangeListener("impaxee.jvision.Gestures", listener);
          }
          
          public static String getKey() {
            return "impaxee.jvision.Gestures";
          }
          
          /**
           * The class name starts in lower case because it must equal the last segment of its key,
           * "isEnabled".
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
           * Each direction maps to its own string key; the six direction classes share no state,
           * so setting one never changes another.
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
      }
    }
  }
