/*
 * Gives access to the shared role manager and to a Swing dialog for choosing one role among
 * several. The manager is created lazily through a holder class from the single provider that
 * RoleManagerProviderFactory reports. convertRoles wraps plain path strings as lightweight roles
 * that support only name, path and equality. showRoleChooserDialog filters and shortcuts on the
 * calling thread, then runs the dialog on the Swing event thread and remembers the chosen name in
 * user preferences.
 */
package com.renvorio.pacs.security.role;

import com.renvorio.pacs.security.role.impl.RoleManagerProviderFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A factory for creating RoleManager objects.
 */
public class RoleManagerFactory {

	/**
	 * Holder idiom: the JVM runs this initialiser once, on first access, without explicit locking.
	 * If it throws, later calls fail with NoClassDefFoundError. Without exactly one registered
	 * provider the instance is null.
	 */
	private static class RoleManagerHolder {
		
		private static final IRoleManagerProvider provider = RoleManagerProviderFactory.getInstance().getRoleManagerProvider();
		/**
		 * Left null when no single provider is available, so getInstance then returns null.
		 */
		static IRoleManager instance = provider == null ? null : provider.createRoleManager();
		
	}
	

	/**
	 * Gets the single instance of RoleManagerFactory.
	 * 
	 * @return the instance
	 */
	public static IRoleManager getInstance() {
		return RoleManagerHolder.instance;
	}
	
	/**
	 * Invoke on the swing event dispatch thread.
	 * 
	 * @param run
	 *            the runnable to execute
	 */
	private static void invokeOnEventThread(Runnable run) {
		// Runs directly when already on the event thread, because SwingUtilities.invokeAndWait
		// throws an Error when called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(run);
			} catch (Exception e) {
				// Interruption and exceptions thrown by the runnable reach the caller as an
				// unchecked exception.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Each path becomes a DummyRole; getParent, getChildren and isParentOf on the result throw
	 * UnsupportedOperationException.
	 */
	public static List<IRole> convertRoles(String roles[]) {
		List<IRole> nroles = new ArrayList<IRole>();
		for (String path : roles) {
			nroles.add(new DummyRole(path));
		}
		return nroles;
	}
	
	private static class DummyRole extends AbstractRole {

		private String fullPath;

		public DummyRole(String path) {
			this.fullPath = path;
		}

		@Override
		public String getName() {
			// Example: "Diagnostic/Chest" gives "Chest"; a path with no slash is returned whole.
			int position = fullPath.lastIndexOf('/');
			if (position < 0)
				return fullPath;
			else
				return fullPath.substring(position + 1);
		}

		@Override
		public IRole getParent() {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<IRole> getChildren() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getFullPath() {
			return fullPath;
		}

		@Override
		public IRole clone() {
			// Returning the same object works because nothing changes fullPath after construction.
			return this;
		}

		@Override
		public boolean isParentOf(IRole newRole) {
			throw new UnsupportedOperationException();
		}
	}
	
	private static final String AGFA_NODE = "agfa";
	private static final String LAST_SELECTED_ROLE_KEY = "lastSelectedRole";
	/**
	 * Carries the choice out of the Runnable; it is read after invokeOnEventThread returns, which
	 * waits for the dialog to close.
	 */
	private static IRole returnRole;

	public static IRole showRoleChooserDialog(final List<IRole> roles, boolean preferAdminRoles) {
		// Cleared first so a result from an earlier call is never returned.
		returnRole = null;

		// Removes non-admin roles from the caller's list in place, so that list must be modifiable
		// and is changed after the call.
		if (preferAdminRoles) {
			for (Iterator<IRole> it = roles.iterator(); it.hasNext();) {
				IRole currentRole = it.next();
				// The English locale keeps the upper-casing fixed, so "SysAdmin" matches "ADMIN"
				// whatever the default locale is.
				if (!currentRole.getName().toUpperCase(Locale.ENGLISH).contains("ADMIN")) {
					it.remove();
				}
			}
		}

		// No role left, for example when no role is an admin role, gives null without showing a
		// dialog.
		if (roles.isEmpty()) {
			return null;
		}

		// A single role is returned without a dialog, and the stored last choice is not updated.
		if (roles.size() == 1) {
			return roles.get(0);
		}

		invokeOnEventThread(new Runnable() {

			@Override
			public void run() {
				String roleNames[] = new String[roles.size()];
				for (int i = 0; i < roles.size(); i++) {
					roleNames[i] = roles.get(i).getName();
				}

				Preferences preferences = Preferences.userRoot().node(AGFA_NODE);
				// The stored name may belong to a role that is no longer in the list; then the
				// first name is preselected instead.
				String storedRoleName = preferences.get(LAST_SELECTED_ROLE_KEY, roleNames[0]);
				IRole lastSelectedRole = findRole(storedRoleName, roles);
				String selectedRole = (lastSelectedRole != null) ? storedRoleName : roleNames[0];
				
				String message = "<html>" + Messages.getString("ServerConfig.BelongingToMultipleRoles") + "<br>" + Messages.getString("ServerConfig.ChooseRole") + "</html>";
				Object result = JOptionPane.showInputDialog(null, message, Messages.getString("ServerConfig.RoleChoosingTitle"), JOptionPane.QUESTION_MESSAGE, null, roleNames, selectedRole);
				// Cancelling the dialog gives null, so findRole returns null and the stored
				// preference stays unchanged.
				String roleName = (String) result;

				returnRole = findRole(roleName, roles);
				if (returnRole != null) {
					preferences.put(LAST_SELECTED_ROLE_KEY, roleName);
				}
			}
		});
		return returnRole;
	}

	/**
	 * Matches on the short name, so when two roles share a name the first one in the list wins; a
	 * null name returns null.
	 */
	private static IRole findRole(String roleName, List<IRole> roles) {
		if (roleName != null) {
			for (IRole role : roles) {
				if (roleName.equals(role.getName()))
					return role;
			}
		}
		return null;
	}
}
