package com.renvorio.pacs.listtext.swingx.plaf.nimbus.theme;

import com.renvorio.pacs.listtext.swingx.plaf.ILookAndFeelTheme;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * Template for Nimbus themes: init fixes the order of the hooks, and subclasses only override the
 * hooks.
 */
public abstract class AbstractNimbusTheme implements ILookAndFeelTheme<NimbusLookAndFeel> {
	@Override
	public final void init(NimbusLookAndFeel laf) {
		// The steps run in a fixed order: regions, then base, then system, then component
		// defaults. Later steps can override keys that earlier steps set.
		registerRegions(laf);
		initBaseDefaults(laf);
		initSystemDefaults(laf);
		initComponentDefaults(laf);
	}

	/**
	 * Register the regions used by this theme.
	 */
	protected void registerRegions(NimbusLookAndFeel laf) {
		// no regions used by default
	}
	
	/**
	 * Apply changes to the defaults of the {@link NimbusLookAndFeel} L&F defaults.
	 * <p>
	 * By default no system defaults are replaced.
	 */
	protected void initSystemDefaults(NimbusLookAndFeel laf) {
	}
	
	/**
	 * Apply changes to the defaults of the {@link NimbusLookAndFeel} L&F defaults.
	 * <p>
	 * By default no component defaults are replaced.
	 */
	protected void initComponentDefaults(NimbusLookAndFeel laf) {
	}
	
	/**
	 * Apply changes to the defaults of the {@link NimbusLookAndFeel} L&F.
	 * <p>
	 * By default no base defaults are replaced.
	 */
	protected void initBaseDefaults(NimbusLookAndFeel laf) {
	}

}
