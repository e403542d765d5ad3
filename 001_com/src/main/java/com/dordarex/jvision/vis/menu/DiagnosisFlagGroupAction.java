/*
 * Binds the shared flag-group behaviour to the of-interest key-image type.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.keyimages.KeyImageType;

public class DiagnosisFlagGroupAction extends AbstractFlagGroupAction {
    public DiagnosisFlagGroupAction() {
        super(KeyImageType.OfInterest);
    }
}
