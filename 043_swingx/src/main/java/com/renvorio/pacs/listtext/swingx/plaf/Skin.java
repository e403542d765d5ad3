package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;

/**
 * LookAndFeel skin-types (LIGHT and DARK) with the settings that depend on
 * them.
 * 
 */
public enum Skin {

	DARK {
		@Override
		public boolean useListareaSidepanelSeparator() {
			return true;
		}

		@Override
		public Color getListareaSidepanelBackground() {
			// A null return means no background is painted, letting the parent show through.
			return null; // transparent
		}

		@Override
		public Color getListareaSidepanelWorklistBackground() {
			return ColorUtils.getSecondary1();
		}
	},

	LIGHT {
		@Override
		public boolean useListareaSidepanelSeparator() {
			return false;
		}

		@Override
		public Color getListareaSidepanelBackground() {
			return ColorUtils.getPrimary1();
		}

		@Override
		public Color getListareaSidepanelWorklistBackground() {
			return ColorUtils.getPrimary1();
		}
	};

	private static final String REPORT_FOREGROUND_COLOR_ID_CONFIG_KEY = "listtext.reports.foregroundColorID";

	public abstract boolean useListareaSidepanelSeparator();

	public abstract Color getListareaSidepanelBackground();

	public abstract Color getListareaSidepanelWorklistBackground();

	/**
	 * Returns the foreground color used for the report text area.
	 * <p>
	 * The color is configured with the key
	 * {@value #REPORT_FOREGROUND_COLOR_ID_CONFIG_KEY}. If it is not configured
	 * or out of range, null is returned.
	 * 
	 * @return the parameter-foregroundColorID given in the configuration or null
	 */
	public Color getTextareaReportForeground() {
		// The configuration is queried separately for each call, so changes to it take effect
		// without a restart.
		if (ConfigurationProviderFactory.getConfig().exists(REPORT_FOREGROUND_COLOR_ID_CONFIG_KEY)) {
			long id = ConfigurationProviderFactory.getConfig().getLong(REPORT_FOREGROUND_COLOR_ID_CONFIG_KEY);
			// valid color IDs are 3-8
			if (id >= 3 && id <= 8) {
				return ColorUtils.getColor("color.secondary." + id);
			}
		}
		return null;
	}
}
