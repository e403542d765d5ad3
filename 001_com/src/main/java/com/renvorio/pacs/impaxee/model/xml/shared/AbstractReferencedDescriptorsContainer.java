package com.renvorio.pacs.impaxee.model.xml.shared;

import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.IDescriptorIDReference;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IReferencedDescriptorsHandler} element that caches the conditions of
 * all referenced descriptors.
 */
public abstract class AbstractReferencedDescriptorsContainer extends AbstractIntermediateXMLElement implements
    IDescriptorIDReference, IReferencedDescriptorsHandler {

    /** The Constant log. */
    private static final ALogger log = ALogger.getLogger(AbstractReferencedDescriptorsContainer.class);
    /**
     * When true, references whose descriptor cannot be resolved are logged and dropped; when false
     * they are kept but add no conditions.
     */
    public static boolean ignoreUnregisteredDescriptors = true;

    /**
     * Conditions of the referenced descriptors and the referenced descriptors themselves
     */
    protected List<Condition> cachedConditions;
    /**
     * Kept in step with cachedConditions: each resolved entry contributes its descriptor's
     * conditions to the cache.
     */
    protected List<ReferencedDescriptor> referencedDescriptors;

    /**
     * Creates a new instance.
     */
    public AbstractReferencedDescriptorsContainer() {
        super();
        cachedConditions = new ArrayList<Condition>(2);
        referencedDescriptors = new ArrayList<ReferencedDescriptor>(2);
    }

    @Override
    public void addReferencedDescriptor(ReferencedDescriptor refDesc) {
        if (refDesc != null) {
            if (refDesc.referencedDescriptor() != null) {
                referencedDescriptors.add(refDesc);
                // Conditions are appended, not merged, so adding the same reference twice caches
                // its conditions twice.
                cachedConditions.addAll(refDesc.referencedDescriptor().conditions());
            } else if (!ignoreUnregisteredDescriptors) {
                referencedDescriptors.add(refDesc);
            } else {
                log.error("Invalid ID for referenced descriptor"); //$NON-NLS-1$ 
            }
        }
    }

    @Override
    public final void removeReferencedDescriptor(ReferencedDescriptor refDesc) {
        if (refDesc != null) {
            referencedDescriptors.remove(refDesc);
            // A reference with no resolved descriptor, kept when unregistered descriptors are
            // kept, added no conditions; otherwise one copy of each of its conditions is removed.
            if (refDesc.referencedDescriptor() != null) {
                for (Condition condition : refDesc.referencedDescriptor().conditions()) {
                    cachedConditions.remove(condition);
                }
            }
        }
    }

    @Override
    public void removeDescriptor(Descriptor descriptor) {
        if (descriptor != null) {
            Iterator<ReferencedDescriptor> it = referencedDescriptors.iterator();
            while (it.hasNext()) {
                // Matching is by ID, so every reference to the descriptor goes, including
                // duplicates.
                if (it.next().getId().equals(descriptor.getId())) {
                    it.remove();
                }
            }
            // removeAll drops every equal condition, including copies that other references to the
            // same descriptor added.
            cachedConditions.removeAll(descriptor.conditions());
        }
    }

    @Override
    public ReferencedDescriptor[] referencedDescriptors() {
        // Returns a copy, so callers may change it while the list is iterated or modified.
        return referencedDescriptors.toArray(new ReferencedDescriptor[referencedDescriptors.size()]);
    }

    @Override
    public Collection<Long> referencedDescriptorIDs() {
        List<ReferencedDescriptor> descriptors = referencedDescriptorList();
        // A set, so duplicate references yield one ID.
        Collection<Long> set = new HashSet<Long>(descriptors.size());
        for (ReferencedDescriptor refDesc : descriptors) {
            set.add(refDesc.getId());
        }
        return set;
    }

    public final ReferencedDescriptor getReferencedDescriptor(int index) {
        if (index >= 0 && index < referencedDescriptors.size()) {
            return referencedDescriptors.get(index);
        }
        return null;
    }

    /**
     * Gets the referenced descriptor list.
     * 
     * @return the referenced descriptor list
     */
    public List<ReferencedDescriptor> referencedDescriptorList() {
        // Returns the live list; changing it bypasses the condition cache, so call
        // rebuildConditions afterwards.
        return referencedDescriptors;
    }

    /**
     * Gets the condition count.
     * 
     * @return the condition count
     */
    public int conditionCount() {
        return cachedConditions != null ? cachedConditions.size() : 0;
    }

    /**
     * Gets the cached conditions.
     * 
     * @return the cached conditions
     */
    public List<Condition> cachedConditions() {
        return cachedConditions;
    }

    /**
     * Clear conditions.
     */
    public void clearConditions() {
        cachedConditions.clear();
    }

    /**
     * Rebuild conditions.
     */
    public void rebuildConditions() {
        // Recomputes the cache from scratch, for example after IDs were changed or descriptors
        // re-registered.
        clearConditions();
        for (ReferencedDescriptor referencedDescriptor : referencedDescriptors) {
            if (referencedDescriptor.referencedDescriptor() != null) {
                cachedConditions.addAll(referencedDescriptor.referencedDescriptor().conditions());
            } else {
                log.error("Invalid ID for referenced descriptor"); //$NON-NLS-1$ 
            }
        }
    }

    /**
     * Update the given descriptor ID in the list of references with the given new descriptor ID.
     * 
     * @param oldID
     *            the old descriptor ID
     * @param newID
     *            the new descriptor ID
     */
    public void updateReferencedDescriptors(long oldID, long newID) {
        if (oldID == newID) {
            return;
        }
        // The cached conditions are not updated; call rebuildConditions if the new ID resolves to
        // another descriptor.
        for (ReferencedDescriptor refDesc : referencedDescriptors()) {
            if (refDesc.getId().longValue() == oldID) {
                refDesc.setId(newID);
            }
        }
    }

    @Override
    public String toString() {
        return referencedDescriptors + ": " + cachedConditions; //$NON-NLS-1$ 
    }
}
