package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.data.shared.store.IStoreHandler;

import java.util.List;

/**
 * Provides a skeleton implementation of {@link ISaveItem#getStoreHandlers()}
 * which corresponds to an item, which is completely saved to the storage,
 * when {@link AbstractSaveWithDescriptionPanel#save} returns (synchronous).
 */
public abstract class AbstractSyncSaveWithDescriptionPanel extends AbstractSaveWithDescriptionPanel {

    protected AbstractSyncSaveWithDescriptionPanel() { }
    protected AbstractSyncSaveWithDescriptionPanel(Integer widthTextField) {
        super(widthTextField);
    }

    @Override
    public List<IStoreHandler> getStoreHandlers() {
        // A null result means save completes synchronously and there are no asynchronous writes to
        // track.
        return null;
    }
}
