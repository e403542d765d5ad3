/*
 * Binds the shared flag-group behaviour to the conference key-image type.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.keyimages.KeyImageType;

public class ConferenceFlagGroupAction extends AbstractFlagGroupAction {
    public ConferenceFlagGroupAction() {
        super(KeyImageType.ForConference);
    }
}
