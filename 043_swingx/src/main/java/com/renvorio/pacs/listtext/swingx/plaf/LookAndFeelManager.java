package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.swing.util.MainGUISettings;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.listtext.swingx.plaf.synth.NiceLookAndFeel;
import com.renvorio.pacs.logging.ALogger;

import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.UIManager;

/**
 * This singleton initialises the Swing LookAndFeel for the Listtext
 * application.
 * 
 */
public class LookAndFeelManager {
	private static final ALogger log = ALogger.getLogger(LookAndFeelManager.class);
	
	private static LookAndFeelManager instance;

	private NiceTheme theme;

	private LookAndFeelManager() {
	}

	public static synchronized LookAndFeelManager getInstance() {
		if (instance == null) {
			instance = new LookAndFeelManager();
		}
		return instance;
	}

	NiceTheme getTheme() {
		return theme;
	}

	boolean isLightTheme() {
		// Reads the theme through the singleton, so it assumes getInstance() has been called; it
		// throws a NullPointerException if no LookAndFeel has been set yet.
		return instance.getTheme().getSkin() == Skin.LIGHT;
	}

	/**
	 * @return True if {@link NiceTheme#isMonochrome()} is set.
	 */
	public boolean isMonochromeLookAndFeel() {
		// Throws a NullPointerException if called before any initLookAndFeel has succeeded,
		// because theme stays null until then.
		return theme.isMonochrome();
	}

	/**
	 * Initializes the application LookAndFeel from the Synth XML file of the
	 * configured theme.
	 * 
	 * NOTE: unless headless, MainGUISettings.computeScalingFactor() is called
	 * first so that the scaling factor used for the LookAndFeel is up to date.
	 */
	public synchronized void initLookAndFeel() {
		NiceTheme newTheme = NiceTheme.readThemeFromConfig();
		if (!Product.isHeadless()) {
			// scaling factor calculations must be made before setting
			// the lookAndFeel
			MainGUISettings.computeScalingFactor();
		}
		// Force NICE_GREY if on a monochrome system
		if (ConfigurationProviderFactory.getConfig().getBoolean("impaxee.workstation.MONITORS.Monochrome")
				|| isMonochromeMonitorInUse()) {
			// Keeps the skin brightness of the configured theme and swaps only its colours for the
			// grey variant.
			newTheme = newTheme.getSkin() == Skin.DARK ? NiceTheme.NICE_GREY_DARK : NiceTheme.NICE_GREY_LIGHT;
			log.info(
					"Set GREY THEME because the option to use monochrome monitors is enabled or at least one monochrome monitor is used.");
		}
		// The explicit-theme overload uses GUI.computeAutoFontScaleFactor() instead, so the two
		// entry points may scale fonts differently.
		initLookAndFeel(newTheme, GUI.getScaleFactor());
	}

	/**
	 * Initialises the application LookAndFeel from the Synth XML file of the
	 * given theme.
	 */
	public synchronized void initLookAndFeel(NiceTheme newTheme) {
		initLookAndFeel(newTheme, GUI.computeAutoFontScaleFactor());
	}

	private synchronized void initLookAndFeel(NiceTheme newTheme, double scalingFactor) {
		try {
			// UIManager.setLookAndFeel must run on the event dispatch thread. Calling
			// invokeAndWait from that thread would throw, so the work runs inline there.
			if (EventQueue.isDispatchThread()) {
				initLookAndFeelImpl(newTheme, scalingFactor);
			} else {
				EventQueue.invokeAndWait(() ->initLookAndFeelImpl(newTheme, scalingFactor));
			}
		} catch (Exception e) {
			// Failures, including interruption while waiting, are only logged, and the previous
			// theme stays in effect.
			log.error("Initializing Swing LookAndFeel failed", e);
		}
	}

	private void initLookAndFeelImpl(NiceTheme newTheme, double scalingFactor) {
		try {
			NiceLookAndFeel laf = new NiceLookAndFeel();

			laf.load(LookAndFeelURLStreamHandler.createURL(newTheme.getSynthXMLPath(), scalingFactor));

			UIManager.setLookAndFeel(laf);

			// The theme is updated only after the LookAndFeel is set, so getTheme() never reports
			// a theme that failed to load.
			this.theme = newTheme;
		} catch (Exception e) {
			log.error("Initializing Swing LookAndFeel failed", e);
		}
	}

	private boolean isMonochromeMonitorInUse() {
		if (Product.isHeadless()) {
			return false;
		}
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
		// A single colour-less device is enough to treat the whole system as monochrome.
		if (graphicsDevices != null) {
			for (int i = 0; i < graphicsDevices.length; i++) {
				if (!GUI.isOnColorMonitor(graphicsDevices[i].getDefaultConfiguration())) {
					return true;
				}
			}
		}
		return false;
	}
}
