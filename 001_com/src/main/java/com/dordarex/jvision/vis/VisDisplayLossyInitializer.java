/*
 * Stores every argument of VisDisplay2.initVisDisplay apart from the display set, which goes with
 * the display to the AbstractLosslessImageFetcher constructor, and executeAction passes the stored
 * values together with both inherited ones unchanged to that method. The two message getters look
 * up localized texts by fixed keys for a warning about lossy images and for a lossless download
 * error.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.fetcher.AbstractLosslessImageFetcher;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.RelativeInteger;
import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.presentationstate.IPresStateApplicationFinishedListener;

/**
 * This class fetches the lossless image version and initializes the displayed images afterwards.
 */
public class VisDisplayLossyInitializer extends AbstractLosslessImageFetcher {

    /**
     * These values are only captured here and forwarded unchanged to initVisDisplay; nothing in
     * this class reads or alters them.
     */
    private final Integer navigationPosition;
    private final RelativeInteger navigationPosition4D;
    private final PrimaryDimension primaryDimension4D;
    private final boolean makeTheLastModified;
    private final ActivationMode activationMode;
    private final IPresStateApplicationFinishedListener listener;

    public VisDisplayLossyInitializer(
            VisDisplay2 display,
            IDisplaySet displaySet,
            Integer navigationPosition,
            RelativeInteger navigationPosition4D,
            PrimaryDimension primaryDimension4D,
            boolean makeTheLastModified,
            ActivationMode activationMode,
            IPresStateApplicationFinishedListener listener) {

        super(display, displaySet);
        this.navigationPosition = navigationPosition;
        this.navigationPosition4D = navigationPosition4D;
        this.primaryDimension4D = primaryDimension4D;
        this.makeTheLastModified = makeTheLastModified;
        this.activationMode = activationMode;
        this.listener = listener;
    }

    @Override
    public void startLosslessImageDownload() {
        // Adds nothing to the inherited download start and only delegates to it.
        super.startLosslessImageDownload();
    }

    /**
     * Left empty, so an abort triggers no action of this class.
     */
    @Override
    protected void abortLosslessImageDownload() {
    }

    @Override
    protected void executeAction() {
        // display and displaySet are the fields set by the super constructor.
        display.initVisDisplay(displaySet, navigationPosition, navigationPosition4D, primaryDimension4D, makeTheLastModified, activationMode, listener);
    }

    @Override
    protected String getLossyImageWarningMessage() {
        // Looked up by key through Messages; the NON-NLS marker only tells tooling that the key
        // itself needs no translation.
        return Messages.getString("VisDisplayInitializer.LossyImageWarning.Message");  //$NON-NLS-1$
    }

    @Override
    protected String getLosslessImageDownloadErrorMessage() {
        return Messages.getString("VisDisplayInitializer.LosslessImageDownloadError.Message");  //$NON-NLS-1$
    }
}
