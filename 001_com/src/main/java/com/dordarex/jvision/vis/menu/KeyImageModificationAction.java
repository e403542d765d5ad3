/*
 * Drives the store-flags action for the study of the current image. Edit is chosen first: when the
 * key-image manager is not editing and holds key images, the action enters edit mode. Otherwise,
 * if there are unsaved key images, it saves each modified type. Caption, enabled state and perform
 * all apply these same two checks. Conference key images are first offered to worklists through a
 * chooser dialog, and they are saved only after the add-to-worklist operation succeeds.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.sessions.gui.WorklistChooser;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KeyImageModificationAction extends AbstractPAction {

    private static final ALogger log = ALogger.getLogger(KeyImageModificationAction.class);
    
    public static final String ID = "STORE_FLAGS";
    
    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.actions.PAction#getCaption()
     */
    @Override
    public String getCaption() {
        // A study that qualifies for editing gets the edit caption even if it also has unsaved
        // images; with no study, or neither state, the default caption is shown.
        IStudyData study = getStudy();
        if (study != null) {
            if (isEnabledForEdit(study)) {
                return Messages.getString("KeyImageModificationAction.Edit.Caption");
            }
            if (isEnabledForSave(study)) {
                // The save caption differs depending on whether some key images were already saved
                // before.
                if (study.getKeyImageManager().hasSavedKeyImages()) {
                    return Messages.getString("KeyImageModificationAction.Save.Caption");
                }
                else {
                    return Messages.getString("ImgView2.StoreFlags");
                }
            }
        }
        return Messages.getString("KeyImageModificationAction.Default.Caption");
    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.actions.PAction#getGroupName()
     */
    @Override
    public String getGroupName() {
        return WORKFLOW_HANDLING_GROUP;
    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.actions.PAction#getID()
     */
    @Override
    public String getID() {
        return ID;
    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.actions.PAction#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.actions.PAction#perform(java.awt.Component)
     */
    @Override
    public boolean perform(Component uiComponent) {
        // Listeners are notified even when no study is found, and true is returned whichever
        // branch runs.
        notifyActionPerformed();
        IStudyData study = getStudy();
        if (study != null) {
            if (isEnabledForEdit(study)) {
                study.getKeyImageManager().startEditMode();
            }
            else if (isEnabledForSave(study)) {
                saveKeyImages(study);                
            }
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        return StorageLicense.canStoreKO();
    }
    
    @Override
    protected boolean isEnabledImpl() {
        // Without the key-object license the action stays disabled, whatever the study state.
        if (isAvailable()) {
            IStudyData study = getStudy();
            if (study != null) {
                return isEnabledForEdit(study) || isEnabledForSave(study);
            }
        }
        return false;
    }
    
    private boolean isEnabledForEdit(IStudyData study) {
        return !study.getKeyImageManager().isInEditMode() && study.getKeyImageManager().hasKeyImages();
    }
    
    private boolean isEnabledForSave(IStudyData study) {
        return study.getKeyImageManager().hasUnsavedKeyImages();
    }
    
    private IStudyData getStudy() {
        // With no current image this returns null, and every caller falls back to its default.
        VisData vis = AbstractPDataAction.getCurrentImage();
        if (vis != null) {
            return vis.getStudyData();
        }
        return null;
    }
    
    private static void saveKeyImages(IStudyData study) {
        // A null array saves nothing. Conference images take the worklist path; every other type
        // is saved directly with false as the second argument.
        KeyImageType[] types = study.getKeyImageManager().getModifiedTypes();
        if (types != null) {
            for (KeyImageType type : types) {
                if (KeyImageType.ForConference == type) {
                    addToWorklistsAndSaveKeyImages(study, type);
                }
                else {
                    study.getKeyImageManager().save(type, false);
                }
            }
        }
    }
    
    private static void addToWorklistsAndSaveKeyImages(IStudyData study, KeyImageType type) {
        Collection<IFrameObjectData> data = study.getKeyImageManager().getKeyImages(type);        
        // The save becomes the success callback, so the conference type is stored only after the
        // worklist add reports a non-negative return code.
        addToWorklists(data, () -> study.getKeyImageManager().save(type, false));
    }
    
    public static void addToWorklists(Collection<IFrameObjectData> data) {
        // Public entry that adds images to worklists without any follow-up action.
        addToWorklists(data, null);
    }

    private static void addToWorklists(Collection<IFrameObjectData> data, Runnable successAction) {
        // Null or empty data skips the dialog entirely, so the success action never runs.
        if (data != null && !data.isEmpty()) {
            try {
                IStore store = DataManager.getInstance().getDataStore();
                List<IWorklistContext> wrkCtxs = new ArrayList<IWorklistContext>(store.getAvailableWorklistContexts());
                WorklistChooser wrkChooser = new WorklistChooser(JVision2.getMainFrame(), wrkCtxs, null);                
                // Only the OK result proceeds; cancelling, or choosing no worklists, ends without
                // saving, so conference key images stay unsaved.
                if ("OK_OPTION".equals(wrkChooser.getDialogResult())) {
                    final Collection<IWorklistContext> worklists = wrkChooser.getSelectedWorklistContexts();
                    if (worklists != null && !worklists.isEmpty()) {
                        final IPerform perform = DataManager.getInstance().getDataPerform("ADD_TO_WORKLIST");
                        if (perform != null) {
                            // The add and any follow-up save run inside this runnable, which is
                            // handed to invokeNotOnEDT rather than run inline.
                            EventUtil.invokeNotOnEDT(new Runnable() {
                                @Override
                                public void run() {
                                    IPerform.IPerformResult result = perform.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), worklists), data);
                                    // A null result or a negative return code counts as failure;
                                    // for example, code 0 triggers the save, while -1 skips it.
                                    if (result != null && result.getReturnCode() >= 0 && successAction != null) {
                                        successAction.run();
                                    }
                                }
                            });
                        }
                    }
                }
            }
            catch (Exception e) {
                // Exceptions raised in the try block are logged and not rethrown to the caller.
                log.error("Adding marked images to worklist(s) failed!", e);
            }
        }
    }
}
