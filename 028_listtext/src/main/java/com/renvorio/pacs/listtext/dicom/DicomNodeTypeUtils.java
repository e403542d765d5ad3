/*
 * Maps a data source to a DicomNodeType by its identifier type string, returning OTHER for null
 * input or a null or unrecognized type. For AGFADICOMWADO it tells 3x from 2x by looking up the
 * called AE title's implementation version name in the device configuration.
 */
package com.renvorio.pacs.listtext.dicom;

import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DicomNodeTypeUtils {
	
	private static final boolean IS_IMPAX_EE_3X_ARCHIVE_BY_DEFAULT = false;
	
	/**
	 * Group 1 captures the major version, e.g. IMPAXEE_v3.2 yields 3; matches() requires the whole
	 * name to fit the pattern.
	 */
	private static final Pattern IMPAX_EE_3X_ARCHIVE_VERSION_PATTERN = Pattern.compile("IMPAXEE\\_v([0-9]+)\\..*"); //$NON-NLS-1$
	
	private DicomNodeTypeUtils() {
	}

	public static DicomNodeType getType(IDataInfoSource node) {
		if(node != null) {
			String identifierType = node.getIdentifier().getType();
			if(identifierType != null) {
				switch(identifierType) {
					case "AGFADICOMWADO": //$NON-NLS-1$
						return isIMPAXEE3xArchive(node) ? DicomNodeType.IMPAX_EE_3x : DicomNodeType.IMPAX_EE_2x;
					case "DICOM": //$NON-NLS-1$
						return DicomNodeType.DICOM;
					case "DICOMPS": //$NON-NLS-1$
						return DicomNodeType.DICOM_PS;
					default:
						break;
				}
			}
		}
		return DicomNodeType.OTHER;
	}
	
	/**
	 * Identifiers that are not IDicomNode instances count as 2x.
	 */
	private static boolean isIMPAXEE3xArchive(IDataInfoSource impaxArchive) {
		IDataProviderIdentifier identifier = impaxArchive.getIdentifier();
		return ((identifier instanceof IDicomNode) && isIMPAXEE3xArchive((IDicomNode)identifier));
	}
	
	public static boolean isIMPAXEE3xArchive(IDicomNode node) {
		if(node == null) {
			return false;
		}
		
		String remoteAET = node.getCalledAET();
		
		String implVersionName = DicomDeviceConfigurationFactory.getConfiguration()
				.getImplVersionName(remoteAET);
		if(implVersionName == null) {
			// With no configured version name, the node is treated as 2x.
			return IS_IMPAX_EE_3X_ARCHIVE_BY_DEFAULT;
		}
		
		Matcher matcher = IMPAX_EE_3X_ARCHIVE_VERSION_PATTERN.matcher(implVersionName);
		// A name like IMPAXEE_v10.0 yields 10, which counts as 3x.
		return matcher.matches() && (Integer.parseInt(matcher.group(1)) >= 3);
	}

}
