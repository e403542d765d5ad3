/*
 * Models one hanging protocol and keeps track of the descriptor references held in its condition
 * containers. The containers come from two places: the applicability's hanging conditions, and the
 * display-set-condition rules of every snapshot that has a conditional hanging.
 * forEachReferencedDescriptorsContainer walks them in that order. Collecting, renumbering, listing
 * distinct IDs and rebuilding conditions all go through that walk. initFrom fills the protocol
 * from any other definition, either in the copy constructor or on an existing instance.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.descriptors.IDescriptorIDReference;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class HangingProtocol extends AbstractHangingProtocoldefinition implements IDescriptorIDReference{
	protected String highlightedName;
	
	public HangingProtocol() {
	}
	
	public HangingProtocol(IHangingProtocolDefinition hangingProtocolDefinition) {
		// initFrom is final, so a subclass cannot replace what runs here while the object is still
		// being constructed.
		initFrom(hangingProtocolDefinition);
	}
	
	/**
	 * never fails
	 * @return true
	 */
	@Override
	public boolean save(){
		return true;
	}

	public void updateReferencedDescriptors(long oldID, long newID) {
		// Equal IDs would change nothing, so the scan is skipped.
		if(oldID == newID)
			return;

		// Each matching reference is changed in place through setId, which also drops that
		// reference's cached descriptor lookup.
		List<ReferencedDescriptor> referencedDescriptors = referencedDescriptors();
		for(ReferencedDescriptor refDesc : referencedDescriptors) {
			if (refDesc.getId() == oldID) {
				refDesc.setId(newID);
			}
		}
	}

	public void rebuildConditions() {
		// Reaches the same containers in the same order as the descriptor collection, so a rebuild
		// covers every container whose references are reported.
		forEachReferencedDescriptorsContainer(AbstractReferencedDescriptorsContainer::rebuildConditions);
	}
	
	@Override
	public List<Long> referencedDescriptorIDs() {
		// The contains check keeps the first-seen order without duplicates: references with IDs 5,
		// 7, 5 give [5, 7].
		List<Long> ret = new ArrayList<>();

		List<ReferencedDescriptor> referencedDescriptors = referencedDescriptors();
		for(ReferencedDescriptor refDesc : referencedDescriptors) {
			if (!ret.contains(refDesc.getId())) {
				ret.add(refDesc.getId());
			}
		}
		
		return ret;
	}

	private List<ReferencedDescriptor> referencedDescriptors() {
		List<ReferencedDescriptor> ret = new ArrayList<>();
		// Flattens the lists of every container into one new list, in walk order.
		forEachReferencedDescriptorsContainer(container -> ret.addAll(container.referencedDescriptorList()));
		return ret;
	}

	private void forEachReferencedDescriptorsContainer(Consumer<? super AbstractReferencedDescriptorsContainer> action) {
	    // Applicability conditions come first, then snapshot rules.
	    hangingApplicability.hangingConditions().forEach(action);
		
		for(Snapshot snapshot : hangingDefinition.snapshots()) {
			ConditionalHanging conditionalHanging = snapshot.getConditionalHanging();
			// Snapshots without a conditional hanging add no containers.
			if (conditionalHanging != null) {
				for(int screen = 0; screen < conditionalHanging.screenCount(); screen++) {
					ConditionalHangingScreen conditionalHangingScreen = conditionalHanging.getConditionalHangingScreen(screen);
					// Display set conditions are indexed up to the runtime count, and null entries
					// are skipped.
					for(int display = 0; display < conditionalHangingScreen.runtimeGetDisplaySetConditionCount(); display++) {
						DisplaySetCondition dsc = conditionalHangingScreen.getDisplaySetCondition(display);
						if (dsc != null) {
							dsc.rules().forEach(action);
						}
					}
				}
			}
		}
	}
	
	public final void initFrom(IHangingProtocolDefinition hangingProtocolDefinition) {
		// Sub-objects are obtained through clone() or the HangingDefinition copy constructor,
		// while the scalar fields below are assigned directly.
		setHangingAccessAuthorization(hangingProtocolDefinition.getHangingAccessAuthorization().clone());
		setHangingApplicability(hangingProtocolDefinition.getHangingApplicability().clone());
		setHangingDefinition(new HangingDefinition(hangingProtocolDefinition.getHangingDefinition()));
		this.active = hangingProtocolDefinition.getActive();
		this.createdBy = hangingProtocolDefinition.getCreatedBy();
		this.lastModifiedBy = hangingProtocolDefinition.getLastModifiedBy();
		this.name = hangingProtocolDefinition.getName();
		this.numberOfPriors = hangingProtocolDefinition.getNumberOfPriors();
		this.priority = hangingProtocolDefinition.getPriority();
		this.usePriors = hangingProtocolDefinition.getUsePriors();
		this.isFitToBreast = hangingProtocolDefinition.getFitToBreast();
		this.actionID = hangingProtocolDefinition.getActionID();
	}
	
	@Override
	public boolean isUniqueSnapshotName(String snapshotName, ISnapshotDefinition snapshot) {
		for (ISnapshotDefinition s : getHangingDefinition().snapshots()) {
			// Compared by identity, so the snapshot being renamed is excluded: with snapshots A
			// and B, checking "A" for A returns true, but checking "A" for B returns false. Null
			// entries are ignored.
			if (snapshot != s) {
				if (s != null && snapshotName.equals(s.getName()))
					return false;
			}
		}
		return true;
	}
	
}
