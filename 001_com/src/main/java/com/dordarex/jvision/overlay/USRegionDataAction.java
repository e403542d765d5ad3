/*
 * Offers an action, only in debug mode, that reads the DICOM Sequence of Ultrasound Regions from
 * the current view's dataset and returns overlays for it. For each region whose units are cm in
 * both directions, it adds a fixed orange rectangle over the region bounds and a text overlay
 * giving the region's pixel size. An info message is shown when the sequence is missing or when no
 * region qualified.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.View;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Draws the ultrasound regions of the DICOM image as overlays.
 */

public class USRegionDataAction extends AbstractOverlayCreationDataAction {

    public static final String ID = "US_REGIONS"; //$NON-NLS-1$
    /**
     * At most three decimals with no trailing zeros, so 0.0123456 prints as "0.012" and 0.05 as
     * "0.05".
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.###"); //$NON-NLS-1$

    @Override
    protected PAction createDataAction(PDataScope dataObject, PDataProvider dataProvider) {
        return new USRegionAction(dataObject, dataProvider);
    }

    @Override
    public String getID() {
        return ID;
    }

    private class USRegionAction extends AbstractOverlayCreationAction {

        USRegionAction(PDataScope dataObject, PDataProvider dataProvider) {
            super(dataObject, dataProvider);
        }

        @Override
        public String getCaption() {
            return "US Region"; //$NON-NLS-1$
        }

        @Override
        public String getToolTipText() {
            return "Draw all US regions"; //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_U);
        }

        @Override
        public boolean isAvailable() {
            return ConfigUtilities.isDebug();
        }

        @Override
        protected Collection<Overlay> getOverlaysToBeAdded(View view) {
            Collection<Overlay> result = new ArrayList<Overlay>(3);

            Sequence seq = view.getImageInformation().getDataset().getSequence(Tag.SequenceOfUltrasoundRegions);
            if (seq == null) {
                Message.info("Tag 'Sequence of Ultrasound Regions' missing.");
            } else {
                // Regions in other units are skipped without a message of their own; only a fully
                // empty result is reported below.
                for (int index = 0; index < seq.size(); index++) {
                    Attributes dcm = seq.get(index);
                    // physical units 3 = cm in both directions
                    if (dcm.getInt(Tag.PhysicalUnitsXDirection, 0) == 3
                            && dcm.getInt(Tag.PhysicalUnitsYDirection, 0) == 3) {
                        // Missing bounds fall back to 0, so a region without location tags gets a
                        // rectangle at the image origin.
                        int x0 = dcm.getInt(Tag.RegionLocationMinX0, 0);
                        int y0 = dcm.getInt(Tag.RegionLocationMinY0, 0);
                        int x1 = dcm.getInt(Tag.RegionLocationMaxX1, 0);
                        int y1 = dcm.getInt(Tag.RegionLocationMaxY1, 0);

                        // The three points are the corners (x0, y0), (x1, y0) and (x0, y1); for
                        // example, bounds 10, 20, 110, 80 span a 100 by 60 pixel box.
                        RectangleOverlayMPR overlay = new RectangleOverlayMPR(x0, y0, x1, y0, x0, y1,
                                AnnotationUnits.Pixel, true, false);
                        overlay.setEditable(false);
                        overlay.initSaved(true);
                        overlay.setColor(Color.orange);
                        result.add(overlay);

                        StringBuilder txt = new StringBuilder();
                        txt.append("PixelSizeX = "); //$NON-NLS-1$
                        // A missing delta prints as "0".
                        txt.append(NUMBER_FORMAT.format(dcm.getDouble(Tag.PhysicalDeltaX, 0.0)));
                        txt.append(" cm"); //$NON-NLS-1$
                        txt.append('\n');
                        txt.append("PixelSizeY = "); //$NON-NLS-1$
                        txt.append(NUMBER_FORMAT.format(dcm.getDouble(Tag.PhysicalDeltaY, 0.0)));
                        txt.append(" cm"); //$NON-NLS-1$

                        // The label is anchored at the region's top-left corner; its two lines
                        // read, for example, "PixelSizeX = 0.012 cm" and "PixelSizeY = 0.012 cm".
                        TextOverlay to = new TextOverlay(
                                x0, y0, 0.0, 0.0, txt.toString(), "",
                                AnnotationUnits.Pixel, true, null, null);
                        to.setEditable(false);
                        to.initSaved(true);

                        result.add(to);
                    }
                }
                // For each qualifying region, the rectangle is added before its label, so an empty
                // result means no region matched.
                if (result.isEmpty()) {
                    Message.info("No US region with unit 'cm' present.");
                }
            }

            return result;
        }

    }
}
