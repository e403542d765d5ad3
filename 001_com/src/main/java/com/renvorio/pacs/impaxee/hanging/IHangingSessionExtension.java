package com.renvorio.pacs.impaxee.hanging;

import org.dcm4che3.data.Attributes;

/**
 * An object providing additional properties which should be stored in a saved hanging session.
 *
 */
public interface IHangingSessionExtension {

    /**
     * Returns the identifier of this extension.
     * This identifier must be unique within a hanging session.
     *
     * @return This extension's ID.
     */
    String getID();

    /**
     * Writes the attributes of this extension into the given output attributes.
     *
     * @param dataset The target dataset.
     */
    void writeTo(Attributes dataset);

}
