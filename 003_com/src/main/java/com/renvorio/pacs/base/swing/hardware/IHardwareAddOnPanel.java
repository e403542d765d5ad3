/*
 * Contract for a hardware feature that can supply an extra Swing panel built from the given
 * configuration.
 */
package com.renvorio.pacs.base.swing.hardware;

import com.renvorio.pacs.config.IConfigurationProvider;

import javax.swing.JPanel;

public interface IHardwareAddOnPanel {
	public JPanel getAdditionalConfigurationPanel(final IConfigurationProvider configuration);
}
