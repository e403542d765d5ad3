package com.renvorio.pacs.listtext.swingx.plaf.synth;

import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Custom look and feel based on the Synth one, installing a style factory that adds roll-over effects to lists, tables and trees.
 *
 */
public class NiceLookAndFeel extends SynthLookAndFeel {

	@Override
	public String getName() {
		return "Nice Look and Feel";
	}

	@Override
	public String getID() {
		return "Nice (DeepUnity)";
	}

	@Override
	public void initialize() {
		super.initialize();

		// Wraps whatever factory is current after the superclass has initialized, so every style
		// lookup still goes through it.
		setStyleFactory(new NiceStyleFactory(getStyleFactory()));
	}

}
