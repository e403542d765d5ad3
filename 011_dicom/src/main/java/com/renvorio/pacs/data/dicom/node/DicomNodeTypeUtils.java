package com.renvorio.pacs.data.dicom.node;

import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.ClientServicesConnectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Service Class for DicomNodeType Determination
 * 
 */
public class DicomNodeTypeUtils {
	private static final ALogger LOGGER = ALogger.getLogger(DicomNodeTypeUtils.class);

	/**
	 * Fixed once at class load, so a change of legacy mode later in the session does not affect
	 * this default.
	 */
	private static final DicomNodeType DEFAULT_DEEP_UNITY_DICOM_ARCHIVE_TYPE = ClientServicesConnectionUtil.isLegacyMode()
	    ? DicomNodeType.DEEP_UNITY_LEGACY : DicomNodeType.DEEP_UNITY_CURRENT;

	private static final String CURRENT_DEEP_UNITY_ARCHIVE_VERSION_PREFIX = "DUDICOM";

	/**
	 * Plain HashMap with no locking, so concurrent lookups from several threads are not
	 * coordinated. Entries are never removed, and the key may be null if the called AET is null.
	 */
	private static final Map<String, DicomNodeType> TYPE_CACHE = new HashMap<>();

	private DicomNodeTypeUtils() {
	}

	/**
	 * Returns the DicomNodeType of an IDataInfoSource.
	 * The DicomNodeType is determined based on the type in the
	 * {@link IDataProviderIdentifier}
	 * 
	 * @param node
	 * @return the dicom node type, or OTHER if node is null, identifier type
	 *         is null or the type is not known.
	 * @see IDataProviderIdentifier#getType()
	 */
	public static DicomNodeType getType(IDataInfoSource node) {
		if (node != null) {
			// Assumes getIdentifier() is non-null whenever the node itself is non-null.
			String identifierType = node.getIdentifier().getType();
			if (identifierType != null) {
				switch (identifierType) {
					case "DICOM":
						return DicomNodeType.DICOM;
					case "DICOMPS":
						return DicomNodeType.DICOM_PS;
					case "AGFADICOMWADO":
						// Only this identifier type goes on to the archive version check. Every
						// other type is decided by its string alone.
						return getDeepUnityType(node);
					default:
						break;
				}
			}
		}
		return DicomNodeType.OTHER;
	}

	private static DicomNodeType getDeepUnityType(IDataInfoSource impaxArchive) {
		IDataProviderIdentifier identifier = impaxArchive.getIdentifier();
		// Identifiers that are not IDicomNode have no called AET to look up, so the mode-based
		// default is used.
		if (!(identifier instanceof IDicomNode)) {
			return DEFAULT_DEEP_UNITY_DICOM_ARCHIVE_TYPE;
		}
		return getDeepUnityType((IDicomNode) identifier);
	}

	private static DicomNodeType getDeepUnityType(IDicomNode node) {
		if (node == null) {
			return DEFAULT_DEEP_UNITY_DICOM_ARCHIVE_TYPE;
		}
		String remoteAET = node.getCalledAET();
		// A cached type skips the device configuration lookup on later calls for the same AET.
		DicomNodeType type = TYPE_CACHE.get(remoteAET);
		if (type != null) {
			return type;
		}

		String implVersionName = DicomDeviceConfigurationFactory.getConfiguration().getImplVersionName(remoteAET);
		// The default is returned without caching, so a later call can still settle the type once
		// the version name is known.
		if (implVersionName == null) {
			LOGGER.debug("Type of DeepUnity DICOM Archive {} not yet known, assuming {}",
					remoteAET, DEFAULT_DEEP_UNITY_DICOM_ARCHIVE_TYPE);
			return DEFAULT_DEEP_UNITY_DICOM_ARCHIVE_TYPE;
		}
		// The match is case-insensitive, e.g. "dudicom-1" counts as current and any other non-null
		// name counts as legacy.
		type = StringUtils.startsWithIgnoreCase(implVersionName,
				CURRENT_DEEP_UNITY_ARCHIVE_VERSION_PREFIX)
						? DicomNodeType.DEEP_UNITY_CURRENT
						: DicomNodeType.DEEP_UNITY_LEGACY;
		LOGGER.debug("Type of DeepUnity DICOM Archive {} determined as {}", remoteAET, type);
		TYPE_CACHE.put(remoteAET, type);
		return type;
	}

	/**
	 * Checks whether the passed IDataInfoSource is a current DeepUnity DICOM
	 * Archive
	 * 
	 * @param node
	 * @return true, if node is an DeepUnity DICOM archive which is in the
	 *         current format
	 * @see DicomNodeTypeUtils#getDeepUnityType(IDataInfoSource)
	 */
	public static boolean isCurrentDeepUnityArchive(IDataInfoSource node) {
		return getDeepUnityType(node) == DicomNodeType.DEEP_UNITY_CURRENT;
	}

	/**
	 * Checks whether the passed IDicomNode is a current DeepUnity DICOM Archive
	 * 
	 * @param node
	 * @return true, if node is an DeepUnity DICOM archive which is in the
	 *         current format
	 * @see DicomNodeTypeUtils#getDeepUnityType(IDicomNode)
	 */
	public static boolean isCurrentDeepUnityArchive(IDicomNode node) {
		return getDeepUnityType(node) == DicomNodeType.DEEP_UNITY_CURRENT;
	}
}
