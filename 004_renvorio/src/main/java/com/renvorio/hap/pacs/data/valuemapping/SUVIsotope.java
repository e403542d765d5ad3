/*
 * Immutable half-life holder for isotopes read from the dataset or entered as custom values; the
 * custom flag marks editable ones and, together with the half-life, decides equality.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import java.util.Objects;

public final class SUVIsotope implements IIsotope {

    /**
     * Shared custom isotope with no half-life, returned for a null custom value and by
     * SUVData.setIsotope(null).
     */
    public static final IIsotope CUSTOM = new SUVIsotope(null, true);

	private final Double halfLife;

    private final boolean isCustom;

    private SUVIsotope(Double halfLife, boolean isCustom) {
        this.halfLife = halfLife;
        this.isCustom = isCustom;
    }

    static IIsotope createIsotopeFromData(double halfLife) {
        return new SUVIsotope(Double.valueOf(halfLife), false);
    }

	public static IIsotope createCustomIsotope(Double halfLife) {
		return (halfLife== null) ? CUSTOM : new SUVIsotope(halfLife, true);
	}

	@Override
	public Double getHalfLife() {
		return halfLife;
	}

	@Override
	public boolean isEditable() {
		return isCustom;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SUVIsotope)) {
			return false;
		}
		SUVIsotope other = (SUVIsotope)obj;
		return (isCustom == other.isCustom) && Objects.equals(halfLife, other.halfLife);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(halfLife) ^ Boolean.hashCode(isCustom);
	}

}
