/*
 * Applies header corrections to DICOM datasets. The coercer list is built once, at class
 * initialization, from the extensions registered under the DicomObjectCoercer extension point.
 * correctHeader runs each coercer in that order on the same dataset, so later coercers see earlier
 * changes. postProcessHeaderUncoerced works separately: it normalizes transfer syntax, bits
 * stored, high bit, photometric interpretation and pixel representation, and keeps original values
 * in private tags.
 */
package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * correct wrong dicom headers
 * 
 */
public class LWDataCorrection {

	private static final ALogger log = ALogger.getLogger(LWDataCorrection.class);

	private static List<IDicomObjectCoercer> coercers = initCoercers();

	public static void correctHeader(Attributes ds) {
		List<IDicomObjectCoercer> configuredCoercers = coercers;

		for (int i = 0, n = configuredCoercers.size(); i < n; i++) {
			IDicomObjectCoercer coercer = configuredCoercers.get(i);
			coercer.coerce(ds);
		}
	}

	private static List<IDicomObjectCoercer> initCoercers() {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
				"com.renvorio.pacs.data.shared.DicomObjectCoercer"); //$NON-NLS-1$

		IExtension[] extensions = ep.getExtensions();
		if (extensions == null) { return Collections.emptyList(); }
		List<IDicomObjectCoercer> list = new ArrayList<IDicomObjectCoercer>(extensions.length);
		for (IExtension extension : extensions) {
			IConfigurationElement[] config = extension.getConfigurationElements();
			if (config == null) {
				continue;
			}

			// Each configuration element yields one coercer; one that cannot be created is logged
			// and skipped, so the remaining coercers still load.
			for (IConfigurationElement element : config) {
				String clazz = element.getAttribute("class"); //$NON-NLS-1$
				try {
					IDicomObjectCoercer coercer = (IDicomObjectCoercer) element
							.createExecutableExtension("class"); //$NON-NLS-1$
					list.add(coercer);
					log.debug("initialized coercer: " + clazz); //$NON-NLS-1$
				} catch (CoreException e) {
					log.error("failed to initialize coercer: " + clazz, e); //$NON-NLS-1$
				}
			}
		}
		return list;
	}
	
    /**
     * checks or modifies a few values in the header, which are otherwise
     * difficult to handle later
     * 
     * @param dataset
     */
    public static void postProcessHeaderUncoerced(Attributes dataset) {
        // map the non-standard transfer syntax to Explicit VR Little Endian
        if ("1.2.840.10008.1.2.1.99".equals(dataset.getString(Tag.TransferSyntaxUID))) {
            dataset.setString(Tag.TransferSyntaxUID, VR.UI,
                    UID.ExplicitVRLittleEndian);
        }
        // When neither BitsStored nor HighBit is present, nothing below runs. When only HighBit
        // exists, BitsStored is derived from it, so HighBit 11 gives BitsStored 12.
        if ((dataset.containsValue(Tag.BitsStored))) {
            prepareHeader(dataset);
        } else if (dataset.containsValue(Tag.HighBit)) {
            dataset.setInt(Tag.BitsStored, VR.US, new int[] { dataset.getInt(Tag.HighBit, 1) + 1 });
            prepareHeader(dataset);
        }
    }

    private static void prepareHeader(Attributes dataset) {
        int bitsStored = dataset.getInt(Tag.BitsStored, 0);
        int highBit = dataset.getInt(Tag.HighBit, 0);
        int newBitsStored = bitsStored;
        // correct high bit to the position of bits stored
        int newHighBit = highBit;
        // HighBit is forced to BitsStored minus one, so BitsStored 12 with HighBit 15 gives 11.
        if (newHighBit != (newBitsStored - 1)) {
            newHighBit = newBitsStored - 1;
        }
        // YBR_RCT is handled as RGB
        String j2kCS = dataset.getString(Tag.PhotometricInterpretation);
        if (j2kCS != null && j2kCS.equals("YBR_RCT")) {
            dataset.setString(Tag.PhotometricInterpretation, VR.CS,
                    "RGB");
        }

        int pixRep = dataset.getInt(Tag.PixelRepresentation, 0);
        // Signed pixels are relabeled as unsigned. The original representation goes into private
        // tag 0x00290014, and 1 shifted by the new high bit goes into 0x00290010, so 12 stored
        // bits give 1 << 11 = 2048.
        if (pixRep == 1) {
            // adjust for signed pixels
            dataset.setInt("AgilityRuntime", 0x00290014, VR.US,
                    new int[] { pixRep });
            dataset.setInt(Tag.PixelRepresentation, VR.US,
                    new int[] { 0 });
            dataset.setInt("AgilityRuntime", 0x00290010, VR.UL,
                    new int[] { (1 << newHighBit) });
        }
        // The original high bit is kept in private tag 0x00290013, which AgilityDatasetImagePixel
        // reads back as its original high bit; without this entry it falls back to the corrected
        // value.
        if (newHighBit != highBit) {
            dataset.setInt(Tag.HighBit, VR.US, new int[] { newHighBit });
            dataset.setInt("AgilityRuntime", 0x00290013, VR.US,
                    new int[] { highBit });
        }
    }
}
