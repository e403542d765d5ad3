package com.renvorio.pacs.listtext.lta.base.session;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.listtext.lta.deletion.DeletionUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;

import java.awt.Component;
import java.util.Collections;

/**
 * Deletes a stored session (its key object) from the archive it came from, after the user
 * confirmed it.
 */
public class SessionDeleter {

	private static final ALogger log = ALogger.getLogger(SessionDeleter.class);

	/**
	 * The permission checked before any session may be deleted.
	 */
	private static final String PERMISSION_KEY = "DeleteDicomObjects/DeleteSessions"; //$NON-NLS-1$

	private final IComponentFactory componentFactory;

	public SessionDeleter(IComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}

	/**
	 * @return true if the current user may delete sessions
	 */
	public static boolean hasPermission() {
		return Permissions.getInstance().isAllowed(PERMISSION_KEY);
	}

	/**
	 * Asks the user and deletes the session object.
	 * 
	 * @param parent
	 *            parent of the dialogs, may be null
	 * @param sessionObject
	 *            the stored key object of the session
	 * @return true if the session was deleted
	 */
	public boolean deleteSession(Component parent, IObjectInfo sessionObject) {
		// Checked here as well, so a call without the permission returns false before the user is
		// asked.
		if (!hasPermission()) {
			return false;
		}
		// Declining returns false, just like a failed delete; the return value does not tell the
		// two apart.
		if (!componentFactory.showYesNoDialog(Messages.getString("SessionDeleter.ConfirmTitle"), //$NON-NLS-1$
				Messages.getString("SessionDeleter.ConfirmMessage"), parent)) { //$NON-NLS-1$
			return false;
		}
		// The session is deleted through the general instance deletion, as a list of one object.
		boolean deleted = DeletionUtils.deleteInstances(Collections.singletonList(sessionObject));
		if (!deleted) {
			// Only a failure is logged and shown; a success shows up only in the return value.
			log.warn("Deleting session " + sessionObject.getSOPInstanceUID() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
			componentFactory.showErrorDialog(Messages.getString("SessionDeleter.ErrorTitle"), //$NON-NLS-1$
					Messages.getString("SessionDeleter.ErrorMessage"), parent); //$NON-NLS-1$
		}
		return deleted;
	}
}
