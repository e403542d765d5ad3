/*
 * Copies the current image's selected annotation to the clipboard as tab-separated text, or copies
 * the rendered image when no text can be built. perform takes the current image's view and its
 * selected presentation object. A text overlay with a companion owner is replaced by that owner; a
 * free-standing one keeps its text as a fallback. The object's overlay information is flattened
 * into one header row and one value row for a TSVCreator. When no row was added, a captured image
 * is set on the same creator before copyToClipboard.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.utils.TSVCreator;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.IOverlayInformation;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.overlay.TextOverlay;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CopyImageAction extends AbstractPAction {

    /**
     * Returned by getID; it is a fixed identifier, unlike the caption, which comes from the
     * message bundle.
     */
    private static final String COPY_IMAGE = "COPY_IMAGE"; //$NON-NLS-1$

    @Override
    public String getCaption() {
        return Messages.getString("CopyImageAction.CopyImage"); //$NON-NLS-1$
    }

    @Override
    public String getGroupName() {
        return PAction.EXPORT_PRINT_GROUP;
    }

    @Override
    public String getID() {
        return COPY_IMAGE;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Listeners are notified before the image check, so they are notified even when there is
        // no current image and nothing is copied.
        notifyActionPerformed();

        VisData d = AbstractPDataAction.getCurrentImage();
        if (d != null) {
            View v = d.getView();
            PresentationObject po = v.getSelectedPO();
            boolean copied = false;
 
            String simpleText = null;
            // The creator receives either text rows or an image, never both, and is copied to the
            // clipboard in both cases.
            TSVCreator tsvCreator = new TSVCreator(v.getVisView());
            if (po != null) {
                // A text overlay that belongs to a companion owner is swapped for that owner, so
                // the owner's measurements are copied; only an overlay without an owner keeps its
                // own text.
                if (po instanceof TextOverlay) {
                    SyncablePresentationObject owner = po.getCompanionOwner();
                    if (owner != null) {
                        po = owner;
                    } else {
                        // copy text overlay content
                        TextOverlay to = (TextOverlay) po;
                        simpleText = to.getTextArea().getText();
                    }
                }
                // Overlay information takes precedence; simpleText is used only when this list is
                // null or empty.
                List<IOverlayInformation> overlayInformationList = po.getOverlayInformation();
                if (overlayInformationList != null && !overlayInformationList.isEmpty()) {
                    List<String> header = new ArrayList<String>();
                    List<String> valueList = new ArrayList<String>();
                    for(IOverlayInformation overlayInformation: overlayInformationList) {
                        // description is reset only here, once per entry, and each side or
                        // additional description replaces it for every later header of the same
                        // entry. For example, an entry with description "Area" and first side
                        // description "Left" gets the header "Left " plus the first unit, and
                        // without a second side description its second header also starts with
                        // "Left ".
                        String description = ""; //$NON-NLS-1$
                        if (overlayInformation.getDescription() != null) {
                            description = overlayInformation.getDescription() + ' ';
                        }
                        if (overlayInformation.getFirstUnit() != null) {
                            if (overlayInformation.hasFirstSideDescription()) {
                                description = overlayInformation.getFirstSideDescription() + ' ';
                            }
                            header.add(description + overlayInformation.getFirstUnit());
                            valueList.add(PresentationObject.formatValue(overlayInformation.getFirstValue()));
                        }
                        // A second column is added only when secondary information is flagged and
                        // also has a unit.
                        if (overlayInformation.hasSecondaryInformation() && overlayInformation.getSecondUnit() != null) {
                            if (overlayInformation.hasSecondSideDescription()) {
                                description = overlayInformation.getSecondSideDescription() + ' ';
                            }
                            header.add(description + overlayInformation.getSecondUnit());
                            valueList.add(PresentationObject.formatValue(overlayInformation.getSecondValue()));
                        }
                        if (overlayInformation.hasAdditionalInformation()) {
                            IOverlayInformation additionalInfo = overlayInformation.getAdditionalInformation();
                            if (additionalInfo.getFirstUnit() != null) {
                                if (additionalInfo.getDescription() != null) {
                                    // The additional description is used without the trailing
                                    // space that the other descriptions get.
                                    description = additionalInfo.getDescription();
                                }
                                header.add(description + additionalInfo.getFirstUnit());
                                valueList.add(PresentationObject.formatValue(additionalInfo.getFirstValue()));
                            }
                        }
                    }
                    // Each header is added together with its value, so the rows have equal length;
                    // if no entry had a unit, nothing is added and the image fallback below
                    // applies.
                    if (!header.isEmpty() && !valueList.isEmpty()) {
                        tsvCreator.addRow(header);
                        tsvCreator.addRow(valueList);
                        copied = true;
                    }
                } else if (simpleText != null) {
                    // The overlay's text becomes a single trimmed cell.
                    tsvCreator.addRow(Collections.singletonList(simpleText.trim()));
                    copied = true;
                }
            }

            // The image is captured only when no text row was added.
            if (!copied) {
                tsvCreator.setImage(d.captureImage());
            }

            tsvCreator.copyToClipboard();
        }
        // Returns false on every path, whether or not anything was copied.
        return false;
    }

    @Override
    public boolean isUpdatingListeners() {
        return false;
    }
}
