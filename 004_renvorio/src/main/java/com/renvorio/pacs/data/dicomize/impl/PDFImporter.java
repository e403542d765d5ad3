/*
 * Wraps an uploaded document's bytes as a DICOM encapsulated document. dicomize rejects files over
 * the size limit and then writes title, label, dates, MIME type and a private size tag into the
 * caller's Attributes. setContent then adds the transfer syntax, payload, modality and burned-in
 * flag. It wraps that same object, so the caller's baseAttributes become the returned dataset.
 * Subclasses change the modality through getModality, which setContent calls.
 */
package com.renvorio.pacs.data.dicomize.impl;

import com.renvorio.pacs.data.dicomize.FileImportException;
import com.renvorio.pacs.data.dicomize.IFileTypeImporter;
import com.renvorio.pacs.data.dicomize.IImportObject;
import com.renvorio.pacs.data.dicomize.IImportedObject;
import com.renvorio.pacs.data.shared.dicom.YesNo;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class PDFImporter implements IFileTypeImporter {

    public static final String TYPE = "PDF";
    private static final String SOPClassUID = "1.2.840.10008.5.1.4.1.1.104.1"; // Encapsulated PDF
    private static final String transferSyntaxUID = UID.ExplicitVRLittleEndian;

    private static final Set<String> mimeTypes = Collections.singleton("application/pdf");

    @Override
    public boolean canHandleMimeType(String mimeType) {
        return mimeTypes.contains(StringUtils.lowerCase(mimeType, Locale.ENGLISH));
    }

    @Override
    public IImportedObject dicomize(Attributes baseAttributes, IImportObject file, Properties properties) throws FileImportException {
        String fileName = file.getName();
        if (fileName == null) {
            fileName = "";
        }
        // A null name becomes empty first. The title is the part before the first dot, so
        // "report.final.pdf" gives "report".
        String[] nameSplit = fileName.split("\\.");
        // 100 MB
        if (file.getLength() > 104857600L) {
            // The check runs before any attribute is set, so an oversized file leaves
            // baseAttributes unchanged.
            throw new FileImportException("File too large" + file.getLength());
        }

        baseAttributes.setString(Tag.MIMETypeOfEncapsulatedDocument, VR.LO, file.getMimeType());
        baseAttributes.setString(Tag.DocumentTitle, VR.ST, nameSplit[0]);

        // The label keeps the full name with its extension, unlike the title above.
        baseAttributes.setString(Tag.ContentLabel, VR.CS, file.getName());

        Date date = file.getDate();

        // One date fills both the content and the acquisition date-time pairs.
        baseAttributes.setDate(Tag.ContentDateAndTime, date);
        baseAttributes.setDate(Tag.AcquisitionDateAndTime, date);

        byte[] byteArray = file.getByteArray();
        // private tag (0071,0066) holding the document size
        baseAttributes.setDouble("DORDAREX", 0x00710066, VR.DS, new double[] {byteArray.length});

        return setContent(byteArray, baseAttributes);
    }

    /**
     * The bytes are stored exactly as given, with no encoding step, and the passed Attributes are
     * changed in place rather than copied.
     */
    private IImportedObject setContent(byte[] contentInbase64, Attributes baseAttributes) {
        baseAttributes.setString(Tag.TransferSyntaxUID, VR.UI, transferSyntaxUID);
        baseAttributes.setBytes(Tag.EncapsulatedDocument, VR.OB, contentInbase64);

        baseAttributes.setString(Tag.Modality, VR.CS, getModality());
        baseAttributes.setString(Tag.BurnedInAnnotation, VR.CS, YesNo.Yes.dicom());
        // This leaves an empty Concept Name Code Sequence, so the element is present with zero
        // items.
        baseAttributes.newSequence(Tag.ConceptNameCodeSequence, 0);
        
        return new DefaultImportedObject(baseAttributes);
    }

    @Override
    public String getModality() {
        return "SR";
    }

    @Override
    public String getSOPClassUID() {
        return SOPClassUID;
    }
    
    public String getTransferSyntaxUID() {
        return transferSyntaxUID;
    }

    
    public String getName() {
        return TYPE;
    }

}
