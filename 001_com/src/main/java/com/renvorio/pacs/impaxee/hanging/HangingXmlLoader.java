package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.descriptors.AbstractDescriptorsXmlLoader;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetConditionRule;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.XmlLoadable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loader for hanging protocols.
 *
 * @see AbstractDescriptorsXmlLoader
 */
public class HangingXmlLoader extends AbstractDescriptorsXmlLoader {

    /**
     * File extension for hanging protocols.
     */
    public static final String FILE_EXTENSION = ".AGH"; //$NON-NLS-1$



    /**
     * Shared by all instances; used to report failures while reading descriptor IDs from a hanging
     * protocol.
     */
    private static final ALogger log = ALogger.getLogger(HangingXmlLoader.class);



    /**
     * Registers the hanging protocol file extension with the base loader, which decides which
     * files this loader handles.
     */
    public HangingXmlLoader() {
        super(FILE_EXTENSION);
    }

    /**
     * Imports selected hanging protocols.
     * <p>
     * For each selected hanging protocol, all descriptors are imported
     * via {@link #importReferencedDescriptors(HangingProtocol hp, HangingImportExport importedXML, boolean isGuiEnabled)} that are needed from the selection
     * and stores them in the {@link DescriptorRegistry}. The imported file
     * should at this point already contain an updated ID (at least no conflict with already existing IDs).
     * <p>
     * In addition, on all hanging protocols all descriptors IDs referenced are replaced with the ID imported into the {@link DescriptorRegistry}.
     * As a final step, the hanging protocol is included into the {@link HPRegistry}.
     * @param parent
     *          parent component to be referenced for message prompts
     * @param xml
     *          XML representation of hanging protocols and descriptors
     * @param isGuiEnabled
     *          flag indicating if user interaction through GUI is allowed
     */
    @Override
    protected boolean importSelectedXmlData(Component parent, XmlLoadable xml, boolean isGuiEnabled) {
        // The cast holds because getXmlLoadableClass returns HangingImportExport, so the base
        // loader builds that type.
        HangingImportExport xmlData = (HangingImportExport) xml;
        List<HangingProtocol> list = xmlData.hangingProtocolsAsList();
        // Each protocol is handled on its own: if one fails or is cancelled, it alone is skipped
        // and the rest are still imported.
        for(HangingProtocol hp : list) {
            if (importReferencedDescriptors(hp, xmlData, isGuiEnabled)) {
                HPRegistry.getInstance().importHangingProtocol(hp);
            }
        }
        // Returns true even when some protocols were skipped, so a skip is not reported as a
        // failed import.
        return true;
    }

    @Override
    protected Class<? extends XmlLoadable> getXmlLoadableClass() {
        return HangingImportExport.class;
    }

    @Override
    protected String getAbortOption() {
        return Messages.getString("HangingXmlLoader.DecriptorConflict.DontImport"); //$NON-NLS-1$
    }

    /**
     * Imports all descriptors from a single hanging protocol.
     * <p>
     * The descriptors get imported either
     * <ul>
     * <li>using the imported descriptor if no equivalent descriptor is found in the {@link DescriptorRegistry}.</li>
     * <li>or using the already existing equivalent descriptor in the {@link DescriptorRegistry}.</li>
     * <li>or aborting the import if the user decides not to replace an already existing equivalent descriptor in the {@link DescriptorRegistry}.</li>
     * </ul>
     *
     * @param hp Hanging protocol that references descriptors
     * @param xml Representation of the XML file to import.
     * @return <code>true</code> if the hanging protocol can be included into {@link HPRegistry}, <code>false</code> on cancel or error.
     */
    protected boolean importReferencedDescriptors(HangingProtocol hp, HangingImportExport xml, boolean isGuiEnabled) {
        //retrieve descriptor IDs referenced in hanging protocol
        List<Long> referencedDescriptorIDs = null;
        // If reading the referenced IDs throws, the protocol is logged and skipped rather than
        // imported with references it cannot resolve.
        try {
            referencedDescriptorIDs = hp.referencedDescriptorIDs();
        } catch(Exception e) {
            log.error("Error getting descriptor information from hanging protocol", e); //$NON-NLS-1$
            return false;
        }
        //get all imported descriptors
        List<Descriptor> allImportedDescriptors = xml.descriptorsAsList();
        //subset of imported descriptors relevant for this hanging protocol
        List<Descriptor> relevantDescriptorsForHP = new ArrayList<>();
        for(Descriptor descriptor : allImportedDescriptors) {
            // Only descriptors this protocol references are kept, so descriptors used by other
            // protocols in the same file are not imported twice here.
            if (referencedDescriptorIDs.contains(descriptor.getId())) {
                relevantDescriptorsForHP.add(descriptor);
            }
        }
        //list of descriptors to import. Returned by collectReferencedDescriptorsForImport
        List<Descriptor> scheduledForImport = new ArrayList<>();
        //Map containing original ID (Key) and IDs of replacing descriptors in DescriptorRegistry
        Map<Long, Long> scheduledForUpdate = new HashMap<>();
        // A false result means the user refused to replace a conflicting descriptor (or an error
        // occurred), so nothing is written to the registry for this protocol.
        if (!collectReferencedDescriptorsForImport(relevantDescriptorsForHP, scheduledForImport, scheduledForUpdate, isGuiEnabled)) {
            return false;
        }
        //Set of all conditions that need to be rebuild after descriptors have been changed/added to registry
        Set<AbstractReferencedDescriptorsContainer> conditions = new HashSet<>();
        //References go to a temporary negative ID first (descriptor IDs are never negative), so a new ID
        //that equals another file ID is not rewritten a second time
        Map<Long, Long> temporaryIDs = new HashMap<>();
        //import all descriptors that need to be imported
        for(Descriptor desc : scheduledForImport) {
            long oldDescriptorId = desc.getId();
            // The registry may give the descriptor a new ID. Every reference to the old ID must
            // then be rewritten, for example 12 becomes 47.
            long newDescriptorId = DescriptorRegistry.getInstance().importDescriptor(desc);
            long temporaryID = -1 - temporaryIDs.size();
            temporaryIDs.put(temporaryID, newDescriptorId);

            // The protocol's own references are rewritten first; the condition rules below are
            // rewritten separately, since collectConditions covers them.
            hp.updateReferencedDescriptors(oldDescriptorId, temporaryID);
            collectConditions(hp, oldDescriptorId, temporaryID, conditions);
        }

        //update all descriptors in all conditions of this hanging protocol who's id was not imported therefore is already existing in DescriptorRegistry
        for(Map.Entry<Long, Long> entry : scheduledForUpdate.entrySet()) {
            long origID = entry.getKey();
            long temporaryID = -1 - temporaryIDs.size();
            temporaryIDs.put(temporaryID, entry.getValue());
            // Hanging conditions are rewritten only here, not for newly imported descriptors;
            // those are covered by hp.updateReferencedDescriptors above.
            for (HangingCondition hangingCondition : hp.getHangingApplicability().hangingConditions()) {
                hangingCondition.updateReferencedDescriptors(origID, temporaryID);
                conditions.add(hangingCondition);
            }
            collectConditions(hp, origID, temporaryID, conditions);
        }
        for(Map.Entry<Long, Long> entry : temporaryIDs.entrySet()) {
            hp.updateReferencedDescriptors(entry.getKey(), entry.getValue());
            collectConditions(hp, entry.getKey(), entry.getValue(), conditions);
        }

        // Rebuilding happens only after every ID has been rewritten. Conditions can compare equal
        // before their update, so an early rebuild could give wrong results.
        for (AbstractReferencedDescriptorsContainer cond : conditions) {
            cond.rebuildConditions();
        }

        return true;
    }

    /**
     * Rewrites old to new descriptor ID in every display set condition rule of every snapshot.
     * Each touched rule is added to the set so it is rebuilt later.
     */
    private void collectConditions(HangingProtocol hangingProtocol, long oldDescriptorID, long newDescriptorID, Set<AbstractReferencedDescriptorsContainer> conditions) {
        for (Snapshot snapshot : hangingProtocol.getHangingDefinition().snapshots()) {
            // Snapshots without conditional hanging have no rules to rewrite, so they are skipped.
            if (snapshot.getConditionalHanging() != null) {
                for (ConditionalHangingScreen screen : snapshot.getConditionalHanging().screens()) {
                    for (DisplaySetCondition displaySetCondition : screen.displaySetConditions()) {
                        for (DisplaySetConditionRule rule : displaySetCondition.rules()) {
                            rule.updateReferencedDescriptors(oldDescriptorID, newDescriptorID);
                            // Rebuilding conditions has to be done at after updating all descriptors because conditions may be equal before its update and therefore may not be rebuild correctly
                            conditions.add(rule);
                        }
                    }
                }
            }
        }
    }

}
