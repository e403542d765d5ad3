package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.KeyDescriptions;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.ISecondaryCapture.SecondaryCaptureType;

import java.util.EnumMap;
import java.util.Map;

/**
 * A list of all unsaved data types that might exist in the program.
 */
public enum UnsavedDataTypes {

	/**
	 * Key images.
	 */
	KeyImages, 
	
	/**
	 * Measurements and annotations.
	 */
	Markups,
	
	/**
	 * Registrations.
	 */
	Registrations,

	/**
	 * Secondary captures of {@link SecondaryCaptureType#Reformation}.
	 */
	Reformations(SecondaryCaptureType.Reformation), 
	
	/**
	 * Secondary captures of {@link SecondaryCaptureType#MRIMap}.
	 */
	MRIMaps(SecondaryCaptureType.MRIMap),
	
	/**
	 * Secondary captures of {@link SecondaryCaptureType#HecTec}.
	 */
	HecTecSecondaryCaptures(SecondaryCaptureType.HecTec),
	
	/**
	 * Secondary captures of {@link SecondaryCaptureType#Other}.
	 */
	OtherSecondaryCaptures(SecondaryCaptureType.Other), 

	/**
	 * Adjusted contours in CT/MR segmentation. These are represented in the PACS 
	 * as secondary captures
	 */
	Segmentations,
	
	/**
	 * Declaration order matters because UnsavedDataComparator sorts by the ordinal of these
	 * constants.
	 */
	Sessions;

	private static final ALogger LOGGER = ALogger.getLogger(UnsavedDataTypes.class);

	private static final String CONFIG_KEY_PREFIX = "impaxee.jvision.UnsavedData";
	
	/**
	 * Read once, when the class is initialized; getAction queries this node on every call, so
	 * later configuration changes are still seen.
	 */
	private static final IConfigurationProvider CONFIG_NODE = ConfigurationProviderFactory.getConfig().getNode(CONFIG_KEY_PREFIX);
	
	/**
	 * Filled lazily on first use. Only the types built with a SecondaryCaptureType appear in it,
	 * so types with a null value such as KeyImages are left out.
	 */
	private static Map<SecondaryCaptureType, UnsavedDataTypes> seconaryCaptureTypes;
	
	private final SecondaryCaptureType secondaryCaptureType;

	private UnsavedDataTypes() {
		this(null);
	}

	private UnsavedDataTypes(SecondaryCaptureType secondaryCaptureType) {
		this.secondaryCaptureType = secondaryCaptureType;
	}

	private static void initSecondaryCaptureTypeMapIfNecessary() {
		// The lazy check is not synchronized. Concurrent first calls may each build an identical
		// map, which is harmless because the full map is built locally and then assigned in one
		// step.
		if (seconaryCaptureTypes == null) {
			Map<SecondaryCaptureType, UnsavedDataTypes> scTypes = new EnumMap<>(SecondaryCaptureType.class);
			for (UnsavedDataTypes type : values()) {
				if (type.secondaryCaptureType != null)
					scTypes.put(type.secondaryCaptureType, type);
			}
			seconaryCaptureTypes = scTypes;
		}
	}
	
	/**
	 * Gets all unsaved data types that represent {@link SecondaryCaptureType}s.
	 * 
	 * @return an array with all these types.
	 */
	public static UnsavedDataTypes[] getSecondaryCaptureTypes() {
		initSecondaryCaptureTypeMapIfNecessary();
		
		// EnumMap returns its values in SecondaryCaptureType order, which can differ from the
		// order of the constants here.
		return seconaryCaptureTypes.values().toArray(new UnsavedDataTypes[seconaryCaptureTypes.size()]);
	}

	/**
	 * Gets the unsaved data type corresponding to a {@link SecondaryCaptureType}.
	 * 
	 * @param type the type. Should not be null.
	 * @return the corresponding unsaved data type or null. This is never null if <code>type</code> is not null.
	 */
	public static UnsavedDataTypes valueOf(SecondaryCaptureType type) {
		initSecondaryCaptureTypeMapIfNecessary();

		// Returns null for a null type, and for a capture type that no constant here maps to.
		return seconaryCaptureTypes.get(type);
	}
	
	/**
	 * Gets the {@link UnsavedDataAction action} to do with the unsaved data this type represents
	 * when the program is closed or the patient changes. The default is {@link UnsavedDataAction#DISCARD}.
	 * 
	 * @return the action.
	 */
	public UnsavedDataAction getAction() {
		// Declared outside the try block so that the warning can show the configured value that
		// failed.
		String action = null;
		
		try {
			action = CONFIG_NODE.getString(this.name());
			// A missing key, a value spelled differently from the enum constant, or any
			// configuration error falls through to DISCARD. The match is case-sensitive, so
			// "auto_save" is rejected.
			return UnsavedDataAction.valueOf(action);
		}
		catch (Exception e) {
			LOGGER.warn("Unsupported action for unsaved " + this + ": " + action, e);
			
			return UnsavedDataAction.DISCARD; 
		}
	}
	
	/**
	 * Whether unsaved data of this type should be discarded after patient change or program closing. This is silently the case and the user
	 * is not asked for confirmation. Data discarded this way is lost forever and they cannot be retrieved again.
	 * 
	 * @return true if discarded, false otherwise.
	 * @see #getAction()
	 */
	public boolean isUnsavedDataDiscarded() {
		return getAction() == UnsavedDataAction.DISCARD;
	}
	
	/**
	 * Gets the description associated with this type.
	 * 
	 * @return the description.
	 */
	public String getDescription() {
        return "<html>" + KeyDescriptions.getDescription(getConfigKey()) + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Gets the key in the configuration file that contains the value of this type.
	 * @return the key.
	 */
	public String getConfigKey() {
		// Example: for Markups this returns "impaxee.jvision.UnsavedData.Markups".
		return CONFIG_KEY_PREFIX + "." + this.name();
	}
}
