/*
 * Pairs an already rendered frame with its dataset and frame number; ImageFileWriter uses the
 * frame number as an index into a per-instance file array.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import com.renvorio.pacs.data.shared.export.ProcessingException;

import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;

public class Image {
        public final int frameNumber;
        public final Attributes dataset;
        private final BufferedImage bufferedImage;

        public Image(BufferedImage bi,Attributes dataset, int frameNumber) {
            this.bufferedImage=bi;
            this.dataset=dataset;
            this.frameNumber=frameNumber;
        }

        /**
         * Declared to throw so that subclasses such as LazyImage can render on demand.
         */
        public BufferedImage getImage() throws ProcessingException {
            return bufferedImage;
        }
    }
