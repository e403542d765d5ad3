/*
 * Defers rendering of a frame until getImage is called, passing null as the stored image and
 * keeping the renderer and image object instead.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.shared.export.ProcessingException;

import java.awt.image.BufferedImage;

 public class LazyImage extends Image {
        private final IExportImageRenderer renderer;
        private final ImageObject imageObject;

        public LazyImage(ImageObject imageObject, int frameNumber0based,IExportImageRenderer renderer) {
            super(null,imageObject.getDataset(),frameNumber0based);
            this.renderer=renderer;
            this.imageObject=imageObject;
        }

        /**
         * Nothing is cached, so each call renders the frame again, using the 0-based frame number.
         */
        @Override
        public BufferedImage getImage() throws ProcessingException {
            return renderer.renderImage(imageObject,frameNumber);
        }
 }
