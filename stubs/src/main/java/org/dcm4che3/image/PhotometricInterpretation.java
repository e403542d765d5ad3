/*
 * The project's replacement of org.dcm4che3.image.PhotometricInterpretation, written from the program's
 * callers. The defined terms of Photometric Interpretation (0028,0004), PS3.3 C.7.6.3.1.2; the callers
 * write name() into the element.
 */
package org.dcm4che3.image;

public enum PhotometricInterpretation {
    MONOCHROME1, MONOCHROME2, PALETTE_COLOR, RGB, YBR_FULL, YBR_FULL_422, YBR_PARTIAL_422, YBR_PARTIAL_420,
    YBR_ICT, YBR_RCT
}
