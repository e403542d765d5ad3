package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.swingx.controls.Messages;

/**
 * The nice application theme.
 * <p>
 * The display name of a theme is read from the messages with the key
 * 'NiceTheme.' followed by the enum name.
 *
 */
public enum NiceTheme {

	/**
	 * configId is the persisted user-level value, so these numbers must stay stable. Id 2 is
	 * absent here and is handled in valueOf.
	 */
	NICE_BLUE_DARK(0, "blue.dark", "/nice/NiceBlue.xml", false, Skin.DARK, WorklistSkin.DARK),
	NICE_BLUE_LIGHT(1, "blue.light", "/nice/NiceBlue.xml", false, Skin.LIGHT, WorklistSkin.LIGHT),
	/**
	 * Both grey themes share the name "grey" and differ only in skin.
	 */
	NICE_GREY_DARK(3, "grey", "/nice/NiceGrey.xml", true, Skin.DARK, WorklistSkin.DARK),
	NICE_GREY_LIGHT(4, "grey", "/nice/NiceGrey.xml", true, Skin.LIGHT, WorklistSkin.LIGHT);

	private static final String LAF_CONFIG_KEY = "listtext.lta.ui.laf";
	private static final String FIXED_COLOR_SCHEME_KEY = "listtext.lta.ui.fixedColorScheme";
	private static final String LAF_USER_LEVEL_KEY = "listtext.lta.worklist.lookAndFeelUserLevel";

	private final String name;
	private final int configId;
	private final String synthXMLPath;
	private final boolean isMonochrome;
	private final Skin skin;
	private final WorklistSkin.IWorklistSkin worklistSkin;

	private NiceTheme(int configId, String name, String synthXMLPath, boolean isMonochrome, Skin skin,
			WorklistSkin.IWorklistSkin worklistSkin) {
		this.configId = configId;
		this.name = name;
		this.synthXMLPath = synthXMLPath;
		this.isMonochrome = isMonochrome;
		this.skin = skin;
		this.worklistSkin = worklistSkin;
	}

	public static synchronized NiceTheme get() {
		return LookAndFeelManager.getInstance().getTheme();
	}

	static NiceTheme readThemeFromConfig() {
		NiceTheme theme = null;
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		// a fixed color scheme takes precedence over the user-level setting
		if (config.exists(FIXED_COLOR_SCHEME_KEY) && config.getBoolean(FIXED_COLOR_SCHEME_KEY)) {
			if (ConfigurationProviderFactory.getConfig().exists(LAF_CONFIG_KEY)) {
				// Casting the long to int can wrap oversized values. Unknown ids make valueOf
				// return null, and the default then applies.
				theme = valueOf((int) config.getLong(LAF_CONFIG_KEY));
			}
		} else if (config.exists(LAF_USER_LEVEL_KEY)) {
			theme = valueOf((int) config.getLong(LAF_USER_LEVEL_KEY));
		}
		if (theme == null) {
			theme = NICE_BLUE_DARK;
		}
		return theme;
	}

	/**
	 * Returns the nice theme for the given worklist lookAndFeel configuration
	 * id
	 * 
	 * @param configId
	 *            the LookAndFeel configuration id of the worklist's
	 *            user-profile/user-level-settings
	 * @return null, if no enum value has the configId
	 */
	public static NiceTheme valueOf(int configId) throws IndexOutOfBoundsException {
		// Id 2 is treated the same as blue light.
		if (configId == 2)
			configId = 1; // config id 2 is mapped to blue light
		for (NiceTheme theme : NiceTheme.values()) {
			if (theme.configId == configId) {
				return theme;
			}
		}
		// Despite the throws clause, an unmatched id returns null rather than throwing.
		return null;
	}

	public static String[] stringValues() {
		NiceTheme[] values = NiceTheme.values();
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Uses the localized toString, so the entries are display names rather than enum
			// names.
			result[i] = values[i].toString();
		}
		return result;
	}

	/**
	 * @return the name of the theme. Not human readable.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the user-level ID of the theme.
	 */
	public int getConfigId() {
		return configId;
	}

	/**
	 * @return The resource path of the Swing SynthXML file which belongs to
	 *         this nice theme.
	 */
	public String getSynthXMLPath() {
		return synthXMLPath;
	}

	public boolean isMonochrome() {
		return isMonochrome;
	}

	public Skin getSkin() {
		return skin;
	}

	/**
	 * @return IWorklistSkin instance for this application-theme.
	 */
	public WorklistSkin.IWorklistSkin getWorklistSkin() {
		return worklistSkin;
	}

	@Override
	public String toString() {
		return Messages.getString("NiceTheme." + name());
	}
}
