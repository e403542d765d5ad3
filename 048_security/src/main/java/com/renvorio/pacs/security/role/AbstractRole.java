/*
 * Base role that makes equality, hashing and display depend on the subclass's getFullPath and
 * getName. Two roles of different classes with the same full path compare equal.
 */
package com.renvorio.pacs.security.role;

public abstract class AbstractRole implements IRole {

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IRole) {
			// Example: two roles both with path "Diagnostic/Chest" are equal even if their parents
			// or children differ.
			return getFullPath().equals(((IRole) obj).getFullPath());
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Matches equals, so roles can be used as keys in hash sets and maps.
		return getFullPath().hashCode();
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.security.role.IRole#clone()
	 */
	@Override
	public abstract IRole clone();

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}
}
