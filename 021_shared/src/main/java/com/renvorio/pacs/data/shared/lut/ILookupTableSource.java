/*
 * Lets an object report whether it holds a lookup table and return it.
 */
package com.renvorio.pacs.data.shared.lut;

public interface ILookupTableSource {
	public boolean hasLookupTable();

	public ILookupTable getLookupTable();
}
