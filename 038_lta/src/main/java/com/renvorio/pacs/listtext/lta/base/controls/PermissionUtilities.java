package com.renvorio.pacs.listtext.lta.base.controls;

import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.security.permission.IPermission;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * This class implements utility functions related to permissions.
 *
 */
public class PermissionUtilities {

	/**
	 * Shows the permission denied dialog under the given parent component.
	 */
	public static void showPermissionDeniedDialog(Component parent, IPermission permission) {
		// The permission argument is not used; the same localized message and title are shown for
		// every permission.
		JOptionPane.showMessageDialog (
				parent, 
				Messages.getString("PermissionsDeniedDlg.Msg"), 
				Messages.getString("PermissionDeniedDlg.Title"),
				JOptionPane.ERROR_MESSAGE);
	}
}
