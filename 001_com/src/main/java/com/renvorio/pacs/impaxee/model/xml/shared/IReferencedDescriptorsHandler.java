package com.renvorio.pacs.impaxee.model.xml.shared;

import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;

/**
 * An <code>IReferencedDescriptorsHandler</code> holds a list of referenced descriptors and allows to add, remove
 * and retrieve them.
 */
public interface IReferencedDescriptorsHandler {

    /**
     * Adds a referenced descriptor to this entity. If the descriptor is already contained, the same is added twice.
     * 
     * @param refDesc
     *            the descriptor reference to add
     */
    public void addReferencedDescriptor(ReferencedDescriptor refDesc);

    /**
     * Removes a referenced descriptor from this entity. If there are more than just one entry with this "exact" name,
     * only one is removed.
     * 
     * @param refDesc
     *            the descriptor reference to remove
     */
    public void removeReferencedDescriptor(ReferencedDescriptor refDesc);

    /**
     * Remove all references to a certain descriptor.
     */
    public void removeDescriptor(Descriptor descriptor);

    /**
     * Retrieves a list of all descriptors referenced in this entity.
     */
    public ReferencedDescriptor[] referencedDescriptors();

}
