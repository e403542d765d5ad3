package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;

import java.util.Collection;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;

public class FileMetaInformationUtils {

	/**
	 * Determines the transfer syntax by checking, in this order:
	 * 
	 * 1. TransferSyntaxUID 2. first transfer syntax of the SOP class base type
	 * 3. explicit VR Little Endian
	 * 
	 * @param fileMetaInfo
	 * 
	 * @return the transfer syntax UID, never {@code null}
	 */

	public static String getTransferSyntaxUID(Attributes fileMetaInfo) {
		String transferSyntaxUID;

		if (fileMetaInfo.contains(Tag.TransferSyntaxUID))
			transferSyntaxUID = fileMetaInfo.getString(Tag.TransferSyntaxUID);
		else {

			UIDType type = UIDUtilities.getBaseType(fileMetaInfo.getString(Tag.SOPClassUID));

			// If the SOP class has no known base type, or that type lists no transfer syntaxes,
			// explicit VR little endian is used. Otherwise the first syntax the collection yields
			// is used.
			Collection<String> tsuids = type != null ? UIDUtilities.getTransferSyntaxUIDs(type) : null;
			if (tsuids == null || tsuids.isEmpty())
				transferSyntaxUID = UID.ExplicitVRLittleEndian;
			else
				transferSyntaxUID = tsuids.iterator().next();

		}
		return transferSyntaxUID;
	}

	/**
	 * Removes the meta group attributes (group 0002, including SourceApplicationEntityTitle) so
	 * the dataset can be written with freshly built meta information.
	 */
	public static void removeFileMetaInformation(Attributes dcmObject) {
		dcmObject.remove(Tag.FileMetaInformationGroupLength);
		dcmObject.remove(Tag.FileMetaInformationVersion);
		dcmObject.remove(Tag.MediaStorageSOPClassUID);
		dcmObject.remove(Tag.MediaStorageSOPInstanceUID);
		dcmObject.remove(Tag.TransferSyntaxUID);
		dcmObject.remove(Tag.ImplementationClassUID);
		dcmObject.remove(Tag.ImplementationVersionName);
		dcmObject.remove(Tag.PrivateInformationCreatorUID);
		dcmObject.remove(Tag.PrivateInformation);
		dcmObject.remove(Tag.SourceApplicationEntityTitle);
	}
}
