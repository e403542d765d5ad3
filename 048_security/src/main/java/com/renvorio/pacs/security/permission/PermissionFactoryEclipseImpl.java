/*
 * Builds the list of declared permissions from the Eclipse extension registry once, when the
 * factory is constructed. Each configuration element under IPermission.EXT_PT becomes a Permission
 * built from its ID and ParentPath attributes, with the two optional boolean attributes applied on
 * top. getPermissionsInt then returns that list.
 */
package com.renvorio.pacs.security.permission;

import com.renvorio.pacs.security.permission.impl.Permission;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

class PermissionFactoryEclipseImpl extends PermissionFactory {

	/**
	 * Filled only by the constructor; getPermissionsInt returns this same list, so changes a
	 * caller makes to it are seen by later callers.
	 */
	private List<IPermission> modules = new ArrayList<IPermission>();

	/**
	 * Instantiates a new PermissionFactoryEclipseImpl.
	 */
	public PermissionFactoryEclipseImpl() {

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IPermission.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {

			IConfigurationElement[] ce = ex.getConfigurationElements();
			// Any extension that declares no elements stops construction, and the factory is then
			// not created at all.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No leftpanel module implementation found");
			}

			for (IConfigurationElement c : ce) {
				String id = c.getAttribute("ID");
				String parentID = c.getAttribute("ParentPath");
				String inheritFromParent = c.getAttribute("InheritFromParent");
				String canHaveInfo = c.getAttribute("CanHaveAdditionalInfo");
				Permission p = new Permission(id,parentID); 
				// When an attribute is absent, the Permission defaults stay in place: inherit true
				// and additional info false. Boolean.parseBoolean gives true only for "true" in
				// any case, so any other text gives false.
				if(inheritFromParent!=null){
					p.setInheritFromParent(Boolean.parseBoolean(inheritFromParent));
				}
					
				if(canHaveInfo!=null){
					p.setCanHaveAdditionalInfo(Boolean.parseBoolean(canHaveInfo));
				}
					
				modules.add(p);

			}
		}
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.security.permission.PermissionFactory#getPermissionsInt()
	 */
	protected List<IPermission> getPermissionsInt() {
		return modules;
	}

}
