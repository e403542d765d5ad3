/*
 * Immutable group of overlay entries for the four image corners, together with a class name, a
 * condition and an autosort flag. Only the top-left entries have a public getter, while
 * DemographicsSorter reads booleanExpression directly within the package.
 */
package com.dordarex.jvision.overlay.demographics;

import com.dordarex.util.expressions.BooleanExpression;

public class Demographics {

	public final String clazz;

	protected final BooleanExpression booleanExpression;
	protected final boolean autosort;

	protected final AbstractMappingEntry[] tl; // Entries for top left
	protected final AbstractMappingEntry[] bl; // Entries for bottom left
	protected final AbstractMappingEntry[] tr; // Entries for top right
	protected final AbstractMappingEntry[] br; // Entries for bottom right

	/**
	 * The parameter order is tl, tr, bl, br, which differs from the field order, so callers must
	 * pass the corners in this order.
	 */
	Demographics(final String clazz, final BooleanExpression booleanExpression, final boolean autosort, final AbstractMappingEntry[] tl,
			final AbstractMappingEntry[] tr, final AbstractMappingEntry[] bl, final AbstractMappingEntry[] br) {
		this.clazz = clazz;
		this.booleanExpression = booleanExpression;
		this.autosort = autosort;
		this.tl = tl;
		this.bl = bl;
		this.tr = tr;
		this.br = br;
	}

	public Mapping.ITagEntry[] getTagEntriesAtTopLeft() {
		return tl;
	}

}
