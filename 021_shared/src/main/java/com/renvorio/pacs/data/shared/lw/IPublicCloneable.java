/*
 * Widens clone to public and returns the type parameter instead of Object.
 */
package com.renvorio.pacs.data.shared.lw;

public interface IPublicCloneable<E> extends Cloneable{
	public E clone() throws CloneNotSupportedException;
}
