/*
 * Holds the roles referenced by a hanging's access authorization. roles() returns a new array on
 * each call, and clone copies each role through its clone.
 * forceNonInheritedStateForEnterpriseRoles adds the role manager's enterprise role when no
 * referenced role already uses its full path as name.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.security.role.IRole;
import com.renvorio.pacs.security.role.RoleManagerFactory;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class HangingAccessAuthorization extends AbstractIntermediateXMLElement {

	private List<ReferencedRole> roles = new ArrayList<ReferencedRole>();

	public HangingAccessAuthorization() {
		super();
	}

	public void addReferencedRole(ReferencedRole referencedRole) {
		// Null is ignored rather than stored.
		if (referencedRole != null) {
			roles.add(referencedRole);
		}
	}

	public ReferencedRole getReferencedRole(int index) {
		if (index >= 0 && index < roles.size()) {
			return roles.get(index);
		}
		return null;
	}

	public ReferencedRole[] roles() {
		return roles.toArray(new ReferencedRole[roles.size()]);
	}

	@Override
	public HangingAccessAuthorization clone() {
		HangingAccessAuthorization clone = new HangingAccessAuthorization();
		for (ReferencedRole referencedRole : roles) {
			clone.addReferencedRole(referencedRole.clone());
		}
		return clone;
	}

    public void clear() {
        roles.clear();
    }

	public void forceNonInheritedStateForEnterpriseRoles() {
		IRole enterpriseRole = RoleManagerFactory.getInstance().getEnterpriseRole();
		// With no enterprise role there is nothing to add.
		if (enterpriseRole == null) {
			return;
		}
		boolean present = false;
		// Matching on the full path means repeated calls add the role at most once.
		for (ReferencedRole referencedRole : roles) {
			if (referencedRole.getName().equals(enterpriseRole.getFullPath())) {
				present = true;
				break;
			}
		}
		if (!present) {
			roles.add(new ReferencedRole(enterpriseRole.getFullPath(), true));
		}
	}

}
