package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

/*
 * Nested configuration-key classes for impaxee.jvision (LOADING and MAIN), each
 * with accessors, key getters, change-listener registration and HTML descriptions.
 */
public class Config {

	/**
	 * Shared by every nested accessor below; each get, set and listener registration goes straight
	 * to this provider, so no value is cached in these classes.
	 */
	static IConfigurationProvider configurationProvider;

	static {
		// Runs once when Config is first initialised, before any nested accessor can run, so the
		// provider is in place for every call below.
		configurationProvider = ConfigurationProviderFactory.getConfig();
	}

	public static class impaxee {
		public static class jvision {
			public static class LOADING {
				/**
				 * Registers on the group key itself rather than on each child key; the listener is
				 * bound to the exact string from getKey.
				 */
				static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				/**
				 * Every child key in this group starts with this string plus a dot, so renaming it
				 * means renaming each child key to match.
				 */
				public static String getKey() {
					return "impaxee.jvision.LOADING";
				}

				/**
				 * Each leaf class bundles a typed get and set, the full key string, listener
				 * registration and an html description for one setting.
				 */
				public static class SeriesLoadTimeout {
					public static long get() {
						// Read as a long each time, so a change made through set or elsewhere in
						// the provider is seen by the next call.
						return configurationProvider.getLong(getKey());
					}

					public static void set(long value) {
						configurationProvider.setLong(getKey(), value);
					}

					/**
					 * The key string is the only link to the stored value; a change here points
					 * reads and writes at a different setting.
					 */
					public static String getKey() {
						return "impaxee.jvision.LOADING.SeriesLoadTimeout";
					}

					public static void registerChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getDescription() {
						// The description is looked up by this class's own key and wrapped in html
						// tags so it can be shown as rich text; a key with no description still
						// gets the tags around whatever KeyDescriptions returns.
						return "<html>" + KeyDescriptions.getDescription(SeriesLoadTimeout.getKey()) + "</html>";
					}
				}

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
				 * A group of settings with no value of its own; it offers only its key and
				 * group-level listener registration.
				 */
				public static class StudyAgeCheck {
					static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.jvision.LOADING.StudyAgeCheck";
					}

					/**
					 * The lowercase name is part of this class's name and is used as it stands,
					 * matching the last segment of its key.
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

					public static class Script {
						public static String get() {
							// Read with getText, unlike DefaultUser which uses getString; these
							// two accessor kinds must match how the value is stored.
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
				 * Like StudyAgeCheck, this group holds only child settings and has no typed value
				 * of its own.
				 */
				public static class StudyGrouping {
					static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.jvision.LOADING.StudyGrouping";
					}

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

					public static class groupingTag {
						/**
						 * Both grouping tags are stored as longs, so any value set here must fit
						 * in a Java long.
						 */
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

					public static class groupingDefinitions {
						public static String get() {
							// Read and written as text through getText and setText, the same
							// accessor pair as StudyAgeCheck.Script.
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
			 * Second top-level group under impaxee.jvision; its keys start with this group key
			 * plus a dot, in the same way as LOADING.
			 */
			public static class MAIN {
				static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
					configurationProvider.registerConfigurationChangeListener(getKey(), listener);
				}

				public static String getKey() {
					return "impaxee.jvision.MAIN";
				}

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
						// The concatenation is split over two lines only for length; the result is
						// built the same way as the other descriptions.
						return "<html>" + KeyDescriptions.getDescription(CreateKeyImagesAutomatically.getKey())
								+ "</html>";
					}
				}

				/**
				 * Group of audit settings; it has no value of its own and exposes only its key and
				 * group-level listener registration.
				 */
				public static class Audit {
					static public void registerConfigurationChangeListener(IConfigurationChangeListener listener) {
						configurationProvider.registerConfigurationChangeListener(getKey(), listener);
					}

					public static String getKey() {
						return "impaxee.jvision.MAIN.Audit";
					}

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

					public static class DefaultUser {
						public static String get() {
							// Read with getString, not getText, so this accessor and set must stay
							// paired with the same provider call.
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

					public static class DefaultPassword {
						public static String get() {
							// Stored and read through the same getString and setString pair as
							// DefaultUser, under its own key.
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
		}
	}
}
