/*
 * Creates a new session for the current patient in one step, activates it as the live hanging and
 * saves it. The action does nothing and reports failure when HangingUtil says no session can be
 * created for the active hanging.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Date;

public class QuickSessionCreationAction extends AbstractPAction {

    public static final String ID = "QUICK_SESSION_CREATION";

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_HANGINGS_QUICK_SESSION_CREATION");
    }

    @Override
    public String getGroupName() {
        return HANGINGS_GROUP;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_S, 3);
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_HANGINGS_QUICK_SESSION_CREATION_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {

        // Checked before notifying, so a refused attempt sends no notification.
        if (!HangingUtil.isCreateSessionPossible(DataSelectionManager.getInstance().getActiveHanging()))
            return false;

        IPatientRepresentation patientRepresentation = DataSelectionManager.getInstance().getCurrentPatient();

        notifyActionPerformed();

        // The session is named by HangingUtil and stamped with the current time.
        Session session = new Session(HangingUtil.createSessionName(), patientRepresentation, new Date());
        // ensure that the new session already has at least one snapshot
        AbstractSnapshotRuntime snap = session.getSnapshotModel().newInstance();
        // Inserted at index 0, making it the session's first snapshot.
        session.getSnapshotModel().insertAt(0, snap);

        // The session joins the patient's hangings before it is activated and saved.
        patientRepresentation.addHanging(session);

        // regardless if AutoSetLive is enabled or not, we always set an explicitly
        // created session to live
        boolean autoSetLiveEnabled = Config.impaxee.jvision.PLUGINS.AutoSetLive.get();
        Config.impaxee.jvision.PLUGINS.AutoSetLive.set(true);

        DataSelectionManager.getInstance().setActiveHanging(patientRepresentation, session, true, true);

        Config.impaxee.jvision.PLUGINS.AutoSetLive.set(autoSetLiveEnabled);

        HangingUtil.saveSession(session, true);

        return true;
    }
}
