package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;

/**
 * Represents a factory that creates {@link ISaveItem}s.
 */
public interface ISaveItemFactory extends IUnsavedDataElement {

	/**
	 * Creates a new ISaveItem for the given {@link IPatientRepresentation}.
	 * 
	 * @param patient the patient, not null.
	 * @return a new save item or null if no save item can be created for the given {@link IPatientRepresentation}.
	 */
    public ISaveItem newSaveItem(IPatientRepresentation patient);

    /**
     * Log output falls back to the visible name from IGUIElement, so implementors need not
     * override this unless a different log text is wanted.
     */
    default String toLoggingString() {
        return getVisibleName();
    }
}
