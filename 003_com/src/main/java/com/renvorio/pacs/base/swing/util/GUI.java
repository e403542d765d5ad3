package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.IComponentFactoryProvider;
import com.renvorio.pacs.base.swing.StartupLFCheckpoint;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.DirectColorModel;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Helper to compute scaling settings and scales GUI coordinates and GUI defaults
 * system font defaults.
 */
public class GUI {

    /**
     * Main GUI scale, 1.0 until computeFactor runs; all getScaled* methods read it, so values
     * sized before that call stay unscaled.
     */
    private static double scale 							= 1.0;
    private static double scaleDiagnostic					= 1.0;
    /**
     * Makes computeDiagnosticScalingFactor run once; later calls keep the first result.
     */
    private static boolean scalingDiagnosticComputed		= false;
    private static double autoFontScaleFactor 				= 1.0;
    private static boolean scalingLTAEnabled;
    private static boolean scalingDiagnosticEnabled;
    
    /**
     * Checks for color support.
     * @param window window to check
     * @return true if color monitor
     */
    public static boolean isOnColorMonitor(Window window) {
    	
    	// A window that is null counts as a color monitor.
    	if(null == window) {
    		return true;
    	}
    	
    	return isOnColorMonitor(window.getGraphicsConfiguration());
    }
    
    /**
     * Checks for color support.
     * @param graphicsConfiguration to check
     * @return true if color monitor
     */

	public static boolean isOnColorMonitor(GraphicsConfiguration graphicsConfiguration) {
    	
		// exclude grayscale monitors
		if (graphicsConfiguration.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
    		
    		return false;
    	}

		// exclude monitor with bit depth of 10 or less
		int bitDepth = getBitDepth(graphicsConfiguration);
		// A bit depth of -1 (no device or display mode) or 0 skips this check, so only a known
		// depth of 1 to 10 rejects the monitor.
		if ((0 < bitDepth && bitDepth <= 10)) {
			
			return false;
		}

		// Only a direct color model counts as color; indexed palettes return false.
		return graphicsConfiguration.getColorModel() instanceof DirectColorModel;
	}
    
    /*
	 * Retrieve the bit depth of configured graphics device
	 */
	private static int getBitDepth(GraphicsConfiguration graphicsConfiguration) {

		GraphicsDevice device = graphicsConfiguration.getDevice();
		if (null == device) {
			return -1;
		}

		DisplayMode mode = device.getDisplayMode();
		if (null == mode) {
			return -1;
		}

		return mode.getBitDepth();
	}

    /**
     * Computes the font scaling factor
     * @param windowDimension Dimension
     * @param scalingEnabled boolean
     * @param scaling double
     */
    public static void computeFactor(Dimension windowDimension, boolean scalingEnabled, double scaling) {
    	
		// Scale from window size and configuration, for example 1.0 correction on a 1920x1200
		// non-touch window gives 1.0.
		scale = computeFontScaleFactor(windowDimension.width, windowDimension.height, scalingEnabled, scaling);
		// Changes within 0.01 of 1.0 leave the UI defaults untouched.
		scalingLTAEnabled = isNonDefaultScalingFactor(scale);
    	
    	if (scalingLTAEnabled) {
    		boolean synthLookAndFeel = UIManager.getLookAndFeel() instanceof SynthLookAndFeel;
    		if (synthLookAndFeel) {
    			// Synth defaults are changed on the event thread and every open window is
    			// refreshed, so visible components take the new fonts.
    			EventUtil.invokeSynchronous(new Runnable() {
    				public void run() {
    					resetAgfaSystemFontDefaults(scale);
    					resetAgfaComponentFontDefaults(scale);
						Window[] windows = Window.getWindows();
						if (windows != null) {
							for (Window w : windows) {
								SwingUtilities.updateComponentTreeUI(w);
							}
						}
    				}
    			});
    		} else {
    			resetAgfaSystemFontDefaults(scale);
    			resetAgfaComponentFontDefaults(scale);
    		}
    	}

    	// Marks the look and feel ready even when no scaling was applied, so callers waiting on
    	// the checkpoint always go on.
    	StartupLFCheckpoint.setLFReady();
    }

	public static boolean isLTAScalingEnabled() {
		
		return scalingLTAEnabled;
	}
	
	public static boolean isScalingDiagnosticEnabled() {
		
		return scalingDiagnosticEnabled;
	}
	
	public static boolean isNonDefaultScalingFactor(double scalingFactor) {
		
		// Tolerance of 0.01 absorbs rounding, so 1.005 still counts as default.
		return Math.abs(scalingFactor - 1.0) > 0.01;
	}
    
    /**
     * Synchronized together with the computed flag, so concurrent callers see one result.
     */
    public static synchronized void computeDiagnosticScalingFactor(Dimension windowDimension, boolean scalingEnabled, double scaling) {
    	
    	if(scalingDiagnosticComputed) {
    		return;
    	}
    	
    	scaleDiagnostic = computeFontScaleFactor(windowDimension.width, windowDimension.height, scalingEnabled, scaling);
		scalingDiagnosticEnabled = isNonDefaultScalingFactor(scaleDiagnostic);
		scalingDiagnosticComputed = true;
		
		ALogger.getLogger(GUI.class).info("Scaling factor for IA:" + scaleDiagnostic);
    }
    
    public static synchronized double computeAutoFontScaleFactor() {
    	
    	GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        int width = gd.getDisplayMode().getWidth();
        int height = gd.getDisplayMode().getHeight();
		// Automatic factor ignores configured correction; a 3840x2160 non-touch screen gives about
		// 1.62.
		autoFontScaleFactor = computeFontScaleFactor(width, height, false, 1.0);
		
		return 	autoFontScaleFactor;
    }
    
    public static double getAutoFontScaleFactor() {
    	
    	return autoFontScaleFactor;
    }
    
    /**
     * Gets scaling factor set for GUI representation.
     * 
     * @return double scaling factor> 1.0 means scaling is enabled
     */
    public static double getScaleFactor() {
        return scale;
    }

    /**
     * Gets scaling factor set for GUI representation.
     * 
     * @return double scaling factor> 1.0 means scaling is enabled
     */
    public static double getScaleDiagnosticFactor() {
    	return scaleDiagnostic;
    }

    /**
     * Interface to scale graphical coordinates.
     * 
     * @param width width to scale
     * @param height height to scale
     * @return Dimension scaled Dimension
     */
    public static Dimension getScaledDimension(int width, int height) {
    	return getScaledDimension(new Dimension(width, height));
    }
    
    /**
     * Interface to scale graphical coordinates.
     * 
     * @param width width to scale
     * @param height height to scale
     * @return Dimension scaled Dimension
     */
    public static Dimension getScaledDiagnosticDimension(int width, int height) {
    	return getScaledDiagnosticDimension(new Dimension(width, height));
    }

    /**
     * Interface to scale graphical coordinates.
     * 
     * @param dim to scale
     * @return new Dimension scaled Dimension
     */
    public static Dimension getScaledDimension(Dimension dim) {
    	if (dim == null) {
    		return new Dimension(0,0);
    	} else {
    		// Adding 0.5 before the cast rounds to nearest for non-negative values, for example 15
    		// * 1.5 = 22.5 gives 23.
    		return new Dimension((int)(dim.width*scale+0.5), (int)(dim.height*scale+0.5));
    	}
    }

    /**
     * Interface to scale graphical coordinates.
     * 
     * @param dim to scale
     * @return new Dimension scaled Dimension
     */
    public static Dimension getScaledDiagnosticDimension(Dimension dim) {
    	if (dim == null) {
    		return new Dimension(0,0);
    	} else {
    		return new Dimension((int)(dim.width*scaleDiagnostic+0.5), (int)(dim.height*scaleDiagnostic+0.5));
    	}
    }

    /**
     * Interface to compute scaled graphical parameters for separate dimension.
     * 
     * @param i to scale
     * @return int scaled integer
     */
    public static int getScaledInt(int i){
    	// Rounds to nearest for non-negative input; for negative input the cast truncates toward
    	// zero.
    	return (int)(i*scale+0.5);
    }

    /**
     * Interface to compute scaled graphical parameters for separate dimension.
     * 
     * @param i to scale
     * @return int scaled integer
     */
    public static int getScaledDiagnosticInt(int i) {
        return (int)(i*scaleDiagnostic+0.5);
    }
    
    
    /**
     * Gets a component factory ouf the parent component that implements
     * {@link IComponentFactoryProvider}.
     * 
     * @param c a component
     * @return the component factory of its parent
     */
    public static IComponentFactory getComponentFactory(Component c) {
    	// Walks up the parents; the loop has no null check, so the component tree must contain a
    	// provider.
    	while (!(c instanceof IComponentFactoryProvider)) {
    		c = c.getParent();
    	}
    	return ((IComponentFactoryProvider)c).getComponentFactory();
    }

    /*
     * compute scaling factor based on width, height of current screen device
     */
    private static double computeFontScaleFactor(int wndWidth, int wndHeight, boolean scalingEnabled, double scaleCorrection) {

        // Touch screens get 1.8 times the size on top of any other factor.
        double baseFactor = TouchUtils.supportsTouchInput() ? 1.8 : 1.0;
    	
        //check parameter for automatic scaling
        long windowArea = wndWidth * wndHeight;
        // Threshold area in pixels; larger windows count as large screens.
        boolean isLargeScreen = windowArea > 3140610L;
        
    	if (!scalingEnabled && isLargeScreen) {
    		// Area ratio under a square root gives a linear factor, for example 3840x2160 =
    		// 8294400 gives about 1.625.
    		scaleCorrection = Math.sqrt(windowArea / 3.14061E06);
    		ALogger.getLogger(GUI.class).warn("Monitor very large, starting automatic font scaling:" + scaleCorrection);
    		return scaleCorrection * baseFactor;
    	}

    	// With scaling off on a normal screen only the touch factor applies; the correction value
    	// is ignored.
    	if (! scalingEnabled) {
    		return baseFactor;
    	}

		// With scaling on, the configured correction always wins, even on a large screen.
		return scaleCorrection * baseFactor;
    }


   /*
    * correction of system font defaults
    */
    private static void resetAgfaSystemFontDefaults(double fontScale) {
    	resetAgfaSystemFontDefaults("agfaFontSmall", fontScale);
    	resetAgfaSystemFontDefaults("agfaFontDefault", fontScale);
    	resetAgfaSystemFontDefaults("agfaFontLarge", fontScale);
    	resetAgfaSystemFontDefaults("agfaFontXLarge", fontScale);
    }

    private static void resetAgfaSystemFontDefaults(String key, double fontScale) {
    	Font agfaFont = UIManager.getFont(key);
    	if (agfaFont != null) {
    		// Divides by the automatic factor, so fonts already enlarged by it are not scaled
    		// twice; for example size 12, scale 1.5 and automatic 1.0 gives 18.
    		UIManager.put(key, new FontUIResource(agfaFont.deriveFont((float) (agfaFont.getSize() * fontScale / autoFontScaleFactor))));
    	}
    }

	public static void setAgfaFontDefaults(FontUIResource fontUIResource) {
		UIManager.put("Button.font", fontUIResource);
		UIManager.put("CheckBox.font", fontUIResource);
		UIManager.put("CheckBoxMenuItem.font", fontUIResource);
		UIManager.put("ColorChooser.font", fontUIResource);
		UIManager.put("ComboBox.font", fontUIResource);
		UIManager.put("EditorPane.font", fontUIResource);
		UIManager.put("FormattedTextField.font", fontUIResource);
		UIManager.put("InternalFrame.dialogFont", fontUIResource);
		UIManager.put("Label.font", fontUIResource);
		UIManager.put("List.font", fontUIResource);
		UIManager.put("Menu.font", fontUIResource);
		UIManager.put("MenuBar.font", fontUIResource);
		UIManager.put("MenuItem.font", fontUIResource);
		UIManager.put("OptionPane.font", fontUIResource);
		UIManager.put("Panel.font", fontUIResource);
		UIManager.put("PasswordField.font", fontUIResource);
		// The key is stored as spelled; lookups must use the same string.
		UIManager.put("PopuMenu.font", fontUIResource);
		UIManager.put("ProgressBar.font", fontUIResource);
		UIManager.put("RadioButton.font", fontUIResource);
		UIManager.put("RadioButtonMenuItem.font", fontUIResource);
		UIManager.put("ScrollPane.font", fontUIResource);
		UIManager.put("Spinner.font", fontUIResource);
		UIManager.put("TabbedPane.font", fontUIResource);
		UIManager.put("Table.font", fontUIResource);
		UIManager.put("TableHeader.font", fontUIResource);
		UIManager.put("TextArea.font", fontUIResource);
		UIManager.put("TextField.font", fontUIResource);
		UIManager.put("TextPane.font", fontUIResource);
		UIManager.put("TitledBorder.font", fontUIResource);
		UIManager.put("ToggleButton.font", fontUIResource);
		UIManager.put("ToolBar.font", fontUIResource);
		UIManager.put("ToolTip.font", fontUIResource);
		UIManager.put("Tree.font", fontUIResource);
		UIManager.put("Viewport.font", fontUIResource);
    }

    /*
     * correction of default component level defaults for outlook
     */
    private static void resetAgfaComponentFontDefaults(double fontScale) {
		// Needs the agfaFontDefault font that resetAgfaSystemFontDefaults has already scaled, so
		// it runs second.
		Font font = UIManager.getFont("agfaFontDefault");
    	if (font != null) {
    		setAgfaFontDefaults(new FontUIResource(font));
    	}
    }
}
