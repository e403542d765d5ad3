/*
 * Estimates the byte size of a set of DICOM datasets from their image attributes, for example
 * before a transfer. Each dataset with Columns adds its pixel data plus a fixed overhead per
 * object, with an extra amount per frame for compressed transfer syntaxes. Datasets without
 * Columns only add to the SR/PR or KO counts, and those counts add to the total only when at least
 * one image was sized. The result is -1 when the collection is null or no dataset had image
 * dimensions.
 */
package com.renvorio.hap.pacs.data;

import com.renvorio.hap.pacs.data.collection.AttributesCollection;
import com.renvorio.hap.pacs.data.collection.IAttributesCollection;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class AttributesSizeEstimationUtils {

    private static final String KO_MODALITY = "KO";
    private static final String PR_MODALITY = "PR";
    private static final String SR_MODALITY = "SR";
    private static final String US_MODALITY = "US";

    /**
     * Wraps the list in an AttributesCollection so both overloads share one estimation path.
     */
    public static long estimateSize(List<? extends Attributes> dicomObjects, boolean compressedTransferSyntax) {
        return estimateSize(new AttributesCollection(dicomObjects), compressedTransferSyntax);
    }

    public static long estimateSize(IAttributesCollection dicomObjects, boolean compressedTransferSyntax) {

        long size = 0;
        long srCount = 0;
        long koCount = 0;

        if (dicomObjects == null) {
            return -1;
        }

        int count = dicomObjects.getAttributesCount();
        for (int i = 0; i < count; ++i) {
            final Attributes ds = dicomObjects.getAttributes(i);

            boolean bitsStored = ds.containsValue(Tag.BitsStored);
            boolean bitsAllocated = ds.containsValue(Tag.BitsAllocated);
            boolean highBit = ds.containsValue(Tag.HighBit);

            // BitsAllocated is preferred, then BitsStored, then HighBit + 1; without any of these
            // the default is 16, or 8 for US datasets.
            int bitsPerSample = 16;
            if (bitsStored || bitsAllocated || highBit) {
                if (bitsAllocated)
                    bitsPerSample = ds.getInt(Tag.BitsAllocated, 0);
                else if (bitsStored)
                    bitsPerSample = ds.getInt(Tag.BitsStored, 0);
                else
                    bitsPerSample = ds.getInt(Tag.HighBit, 0) + 1;
            } else {
                String modality = ds.getString(Tag.Modality, null);
                if (US_MODALITY.equals(modality)) {
                    bitsPerSample = 8;
                }
            }

            // Example: BitsStored 12 becomes 16, so a 512x512 single-sample frame counts
            // 512*512*16/8 = 524288 bytes.
            if (bitsPerSample > 8 && bitsPerSample < 16) { // samples of 9 to 15 bits are stored in 16 bits
                bitsPerSample = 16;
            }
            int bitsPerPixel = bitsPerSample * ds.getInt(Tag.SamplesPerPixel, 1);

            if (ds.contains(Tag.Columns)) {
                long frameSize = ds.getInt(Tag.Columns, 0) *
                        ds.getInt(Tag.Rows, 0) *
                        bitsPerPixel /
                        8;

                int frames = 1;
                // A frame count supplied by the collection overrides NumberOfFrames; a missing or
                // non-positive NumberOfFrames counts as one frame.
                Integer nbrFrames = dicomObjects.getFrameCount(i);
                if (nbrFrames != null) {
                    frames = nbrFrames;
                } else {
                    if (ds.contains(Tag.NumberOfFrames)) {
                        if (ds.getInt(Tag.NumberOfFrames, 0) > 0) {
                            frames = ds.getInt(Tag.NumberOfFrames, 0);
                        }
                    }
                }
                // Each sized object adds 50,000 bytes on top of its pixel data; compressed
                // syntaxes add 160,000 bytes per frame.
                size += (frameSize * frames) + (50 * 1000);
                if (compressedTransferSyntax) {
                    size += (200 * 4 * 200L) * (frames);
                }
            } else {
                String modality = ds.getString(Tag.Modality, null);
                if (modality != null) {
                    // SR and PR share one counter; other non-image modalities except KO add
                    // nothing.
                    if (!SR_MODALITY.equals(modality) && !PR_MODALITY.equals(modality)) {

                        if (KO_MODALITY.equals(modality)) {
                            koCount++;
                        }

                    } else {
                        srCount++;
                    }
                }
            }
        }

        if (size != 0) {
            // Example: one sized image plus 2 SR and 1 KO object adds 60,000 + 500,000 bytes.
            size += 30 * 1000 * srCount + 500 * 1000 * koCount;
        } else {
            //undetermined size (no objects with image dimensions)
            size = -1;
        }
        return size;
    }
}
