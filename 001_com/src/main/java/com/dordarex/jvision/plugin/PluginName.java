package com.dordarex.jvision.plugin;

import com.renvorio.pacs.impaxee.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Known plugins with a user-visible caption and an internal name; getItemWithName matches the
 * internal name only.
 */
public enum PluginName {

	/**
	 * Entries typed NONE are only listed for plugin checks; isPlugin is false for them and
	 * pluginValues leaves them out.
	 */
	INVERT("Invert", PluginType.NONE), // Invert image
	FLIP("Flip", PluginType.NONE), // Flip image
	TRUESIZE_ZOOM("TrueSize Zoom", PluginType.NONE), // Full resolution (DPI dependent)
	PIXELIDENTITY_ZOOM("Pixel 1:1 Zoom", PluginType.NONE), // Pixel 1:1 zoom -> resolution one pixel = one screen pixel
	LTA("LTA", PluginType.NONE),
	LOCALIZER("Localizer", PluginType.NONE), // not a plugin at itself but supports CT plugin to embed localizer views

	ADDSUB("Image Addition/Substraction Plugin", "AddSub plugin"),
	AFUSION("Fusion CT/MR/PET Plugin", "Fusion CT/MR/PET plugin"),
	ANIM2D("2D Animation Plugin", "2D Animation plugin"),
	ANIM2DCARDIO("2D Cardiology Animation Plugin", "2D Cardio Animation plugin"),
	BFUSION("Fusion CT/MR Plugin", "Fusion CT/MR plugin"),
	DEFAULT("No Plugin", "Default"),
	DENTASCAN("DentaScan Plugin", "DentaScan"),
	DVH("DVH Plugin", "DVH plugin"),
	EMPR("Extended Multi-planar Reconstruction Plugin", "EMPR plugin"),
	ENDO("Endoscopy Plugin", "Endoscopy plugin"),
	FUSION("Fusion Plugin", "Fusion Plugin"),
	HECTEC("mediCAD", "HecTec mediCAD"),
	MAMMO2("Mammography Viewing Plugin", "Mammo2 plugin"),
	MIP("Maximum Intensity Projection Plugin", "MIP plugin"),
	NUK("Plugin NUK", "NUK colorbar plugin"),
	OASIS("Segami Oasis Software Integration", "Oasis"),
	ORTHOGON("Orthogon Software Integration", "Orthogon"),
	PERFUSION("Perfusion Plugin", "Perfusion plugin"),
	QANGIO("Qangio XA Software Integration", "Qangio"),
	SEGMENTATION("Volume Segmentation Plugin", "Segmentation plugin"),
	SPINELABELING("Spine Labeling Plugin", "Spine Labeling"),
	SSD("Surface Shaded Display Plugin", "SSD plugin"),
	/**
	 * The caption comes from the message bundle, while the internal name stays fixed for lookup.
	 */
	THREE_D_FIT(Messages.getString("PluginName.3DFit"), "3D Fit plugin", PluginType.INTERNAL),
	TF("Plugin TF", "TF"),
	VIDEOPLAYER("VideoPlay", "Video Player plugin", PluginType.AUTOSTART),
	VOLUMEVIEWINGEXTENDED("Volume Viewing Plugin", "Volume Viewing plugin"),
	VT("Vessel Tracker Plugin", "VTPlugin"),
	TomTec("TOMTEC", "TomTec"),
	Mammography("Mammography", "Mammography"),
	ECG("ECG Plugin", "Xero ECG plugin", PluginType.AUTOSTART),
	MAMMOHP("CR Mammography extended hanging protocol", "Mammo HP plugin") // extended hanging protocol plugin
	;

	private enum PluginType {
		NONE, // not a plugin, just included for plugin check purposes (e.g. if plugin must be switched off)
		REGULAR,
		INTERNAL, // non-replaceable plugins are indirectly used "within" another plugin and must never be directly available as plugin
		AUTOSTART // autostart logs in a plugin immediately on receiving the data (without using the mode button)
	}

	private final String caption;
	private final String internalName;
	private final PluginType type;

	/**
	 * Two-argument form with a type: the one name serves as both caption and internal name.
	 */
	private PluginName(String name, PluginType type) {
		this(name, name, type);
	}

	/**
	 * Two-argument form with an internal name: the type defaults to REGULAR.
	 */
	private PluginName(String caption, String internalName) {
		this(caption, internalName, PluginType.REGULAR);
	}

	private PluginName(String name, String internalName, PluginType type) {
		this.caption = name;
		this.internalName = internalName;
		this.type = type;
	}

	public String getCaption() {
		return this.caption;
	}

	public String getPluginName() {
		return this.internalName;
	}

	public boolean isPlugin() {
		return type != PluginType.NONE;
	}

	public boolean isInternalPlugin() {
		return type == PluginType.INTERNAL;
	}

	public boolean isAutostartPlugin() {
		return type == PluginType.AUTOSTART;
	}

	/**
	 * Linear search by internal name; null input or no match gives null. Fixed strings such as
	 * "Default" are compared, never captions.
	 */
	public static PluginName getItemWithName(String name) {
		if (name == null) return null;

		for (PluginName value : values()) {
			if (value.getPluginName().equals(name)) {
				return value;
			}
		}

		return null;
	}

	/**
	 * Returns every entry except the NONE-typed ones, in declaration order.
	 */
	public static PluginName[] pluginValues() {
		List<PluginName> result = new ArrayList<PluginName>();
		for (PluginName el : PluginName.values()) {
			if (el.isPlugin()) {
				result.add(el);
			}
		}
		return result.toArray(new PluginName[result.size()]);
	}

}
