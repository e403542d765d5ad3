package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

// Nested settings groups under impaxee.jvision, with accessors for their values, keys,
// listeners and descriptions.
public class Config {
	
	/**
	 * Resolved once, when Config is first loaded. Every accessor below reads and writes through
	 * this one provider, so a provider replaced later in the factory is not seen here.
	 */
	static IConfigurationProvider configurationProvider = ConfigurationProviderFactory.getConfig();
	
	/**
	 * Class names mirror the key path and are kept lowercase or uppercase as in the key, so
	 * callers read Config.impaxee.jvision.memory.StudySize.get() in the same shape as the stored
	 * key.
	 */
	public static class impaxee {

		public static class jvision {

			public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
				// Registers on the group key "impaxee.jvision", not on any leaf key. Whether a
				// change to a nested key such as memory.StudySize reaches this listener depends on
				// how the provider matches keys.
				configurationProvider.registerConfigurationChangeListener(getKey(), listener);
			}

			public static String getKey() {
				return "impaxee.jvision";
			}

			public static class missingWindowConfiguration {

				public static String get() {
					// Returns whatever the provider stores under this key. What comes back when
					// the key is unset depends on the provider.
					return configurationProvider.getString(getKey());
				}

				public static void set(String value) {
					configurationProvider.setString(getKey(), value);
				}

				public static String getKey() {
					// Every key is the dotted path of the nested class names, for example
					// "impaxee.jvision.memory.StudySize". Renaming a nested class without changing
					// its literal, or the reverse, breaks that correspondence.
					return "impaxee.jvision.missingWindowConfiguration";
				}

				public static void registerChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getDescription() {
					// The description is wrapped in html tags, so a Swing component shows it as
					// HTML. Text from KeyDescriptions should therefore be HTML fragments, with
					// literal angle brackets escaped.
					return "<html>" + KeyDescriptions.getDescription(getKey()) + "</html>";
				}
			}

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
			 * Groups the memory limits. Each nested class owns one typed leaf key, and this
			 * class's listener registers on the prefix "impaxee.jvision.memory".
			 */
			public static class memory {

				/**
				 * The method is named registerConfigurationChangeListener on group classes and
				 * registerChangeListener on leaf classes. Callers must use the name that matches
				 * the level they are at.
				 */
				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.memory";
				}

				public static class StudySize {

					/**
					 * Read as a long through getLong. A stored value that is not a whole number
					 * depends on the provider's parsing and is not handled here.
					 */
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

				public static class FillLimit {

					/**
					 * FillLimit is the only double in this group. It is read with getDouble, so a
					 * fraction such as 0.8 is kept and not truncated as it would be for the long
					 * keys above.
					 */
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
			 * Uppercase to match the stored key segment "DIALOGS". Every leaf under it is a
			 * boolean flag.
			 */
			public static class DIALOGS {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.DIALOGS";
				}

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
				 * Boolean flag stored under
				 * "impaxee.jvision.DIALOGS.TerminatePluginOnToolboxClose".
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
			 * List-valued setting with no set method here. Changes go through the
			 * IConfigurationList that getList returns, or through the provider.
			 */
			public static class manualSplitSortPresets {

				public static IConfigurationList getList() {
					// Each call asks the provider again, so callers should not assume two calls
					// return the same list instance.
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
			 * Same shape as manualSplitSortPresets, only with its own list key.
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

			public static class descriptors {

				/**
				 * The list under "impaxee.jvision.descriptors". Its entries are described by the
				 * description under "impaxee.jvision.descriptors.content".
				 */
				public static IConfigurationList getList() {
					return configurationProvider.getList(getKey());
				}

				public static class content {

					/**
					 * Only a description is exposed for content; no typed get or set exists,
					 * because its values are reached as entries of the descriptors list.
					 */
					public static String getDescription() {
						// This nested class has no getKey of its own, so the key is spelled out in
						// full here. Renaming descriptors or content means editing this literal as
						// well as the key in getKey below.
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
			 * Uppercase to match the stored key segment "THREED". It holds one long leaf key.
			 */
			public static class THREED {

				public static void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.THREED";
				}

				public static class MaxCubicExpansionSlices {

					/**
					 * Read as a long, like the memory sizes. Range checks are left to the provider
					 * and to the callers.
					 */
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

		}
	}

}
