package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Objects;

public final class SUVIsotope implements IIsotope {

	/**
	 * This is a shared editable instance with no half life; a null half life in
	 * createCustomIsotope returns this same object.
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

	/**
	 * The passed halfLife can be <code>null</code>,
	 * in this case {@link SUVIsotope#CUSTOM} is returned.
	 * @param halfLife the half life in seconds.
	 * @return
	 * 		a {@link SUVIsotope} instance.
	 */
	public static IIsotope createCustomIsotope(Double halfLife) {
		if (halfLife == null) {
			return CUSTOM;
		}
		return new SUVIsotope(halfLife, true);
	}

	@Override
	public Double getHalfLife() {
		return this.halfLife;
	}

	@Override
	public boolean isEditable() {
		return this.isCustom;
	}

	/**
	 * The editable flag is part of equality, so a custom and a data isotope with the same half
	 * life are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SUVIsotope) {
			SUVIsotope other = (SUVIsotope) obj;
			return this.isCustom == other.isCustom
					&& Objects.equals(this.halfLife, other.halfLife);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.halfLife) ^ Boolean.hashCode(this.isCustom);
	}

}
