/*
 * Tracks which relevant prior studies, as indexes into the study container, a hanging protocol
 * needs. detectNotDirectlyNeededPriors rebuilds this set from the protocol's snapshots and returns
 * the priors collected earlier that are no longer needed; ensurePriorsLoaded then loads the set in
 * ascending order. The configured mode decides whether only the first snapshot or all snapshots
 * are read. Needs come from conditional rules on the study load order tag or from the start
 * strategies of order-hanging screens, and any case that cannot be narrowed falls back to every
 * prior in the reference set.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetConditionRule;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.util.expressions.OperatorEnum;

import java.util.Arrays;

public class PriorsToBeLoaded {

	public enum PriorLoading {
		All, Mentioned, Mentioned_1Snapshot;

		@Override
		public String toString() {
			return Messages.getString("PriorLoading." + name()); //$NON-NLS-1$
		}
	}

	/**
	 * Read once when the class loads; valueOf throws IllegalArgumentException if the configured
	 * text is not one of the constant names.
	 */
	private static final PriorLoading load = PriorLoading.valueOf(Config.impaxee.jvision.HANGMAN.onHangupLoadPriors.get());

	private IntHashSet priors2load;
	private IStudyContainer studyContainer;

	public PriorsToBeLoaded(IStudyContainer studyContainer) {
		this.studyContainer = studyContainer;
		priors2load = new IntHashSet(studyContainer.getRelevantPriorCount());
	}
	
	public PriorsToBeLoaded(IStudyContainer studyContainer, PriorsToBeLoaded copy) {
		this.studyContainer = studyContainer;
		// Takes a copy of the other set's indexes but uses the given container.
		priors2load = new IntHashSet(copy.priors2load.toArray());
	}


	public void addPrior(int newPrior) {
		this.priors2load.add(newPrior);
	}

	/**
	 * Adds the index only if it is in the reference set, so the result never holds more than
	 * allRelevant.
	 */
	public void addPrior(int newPrior, PriorsToBeLoaded allRelevant) {
		if (allRelevant.priors2load.contains(newPrior)) {
			this.priors2load.add(newPrior);
		}
	}

	public boolean hasPriorsToLoad() {
		if (priors2load.size() == 0)
			return false;
		// Returns true as soon as any index in the set is not yet loaded.
		for (int index : priors2load.toArray()) {
			if (!studyContainer.isPriorLoaded(index))
				return true;
		}
		return false;
	}
	
	public void ensurePriorsLoaded() {
		int[] list = priors2load.toArray();
		// Sorted so the priors load in index order, index 0 first.
		Arrays.sort(list);
		for (int i : list) {
			studyContainer.loadRelevantPrior(i);
		}
	}
	
	
	/**
	 * Recomputes the priors needed for the given HP and returns the previously
	 * collected priors which are not directly needed by it.
	 */
	public PriorsToBeLoaded detectNotDirectlyNeededPriors(HangingProtocolRuntime hp) {
		// In All mode this returns an empty set and leaves this set unchanged.
		if (load == PriorLoading.All)
			return new PriorsToBeLoaded(studyContainer);
		
		// Starts as a copy of the current set; it serves as the reference set during analysis and
		// then becomes the result.
		PriorsToBeLoaded notDirect = new PriorsToBeLoaded(studyContainer, this);
		
		priors2load.clear();
		
		HangingDefinitionRuntime hpRuntime = hp.getHangingDefinition();
		// Assumes the definition has at least one snapshot.
		HangingProtocolSnapshotRuntime snap = hpRuntime.getSnapshot(0);
		analyzeSnapshot(snap, notDirect);
		// Mentioned_1Snapshot reads only the first snapshot.
		if (load == PriorLoading.Mentioned) {
			for (int i=1; i < hpRuntime.getSnapshotCount(); i++) {
				analyzeSnapshot(hpRuntime.getSnapshot(i), notDirect);
			}
		}
		
		// Example: earlier {0,1,2}, now needed {1}, result {0,2}.
		notDirect.priors2load.removeAll(priors2load.toArray());
		return notDirect;
	}

	private void analyzeSnapshot(HangingProtocolSnapshotRuntime snapshot, PriorsToBeLoaded allRelevant) {
		final ConditionalHanging conditional = snapshot.getConditionalHanging();
		final OrderHanging order = snapshot.getOrderHanging();
		
		// A conditional hanging takes precedence over an order hanging.
		if (conditional != null) {
			int studyLoadOrder = PrivateTagDictionary.studyLoadOrderTag;			
			for (ConditionalHangingScreen screen : conditional.screens()) {
				for (DisplaySetCondition ds : screen.displaySetConditions()) {
					for (DisplaySetConditionRule rule : ds.rules()) {
						for (ReferencedDescriptor descriptor : rule.referencedDescriptors()) {
							for (Condition condition: descriptor.referencedDescriptor().conditions()) {
								if (condition.getTag().intValue() == studyLoadOrder) {
									collectPriors(condition, allRelevant);
								}
							}
						}
					}
				}
			}
		} else if (order != null) { 
			for (int i=0; i < order.orderHangingScreenCount(); i++) {
				OrderHangingScreen screen = order.getOrderHangingScreen(i);
				// A screen with no strategy selects every prior and ends the analysis of this
				// snapshot.
				if (screen.getOrderHangingScreenStartDSStrategy() == null) {
					addAllPriors(allRelevant);
					return;
				}
				switch (screen.getOrderHangingScreenStartDSStrategy()) {
				case FIRST_PRIOR: addPrior(0, allRelevant); break;
				case SECOND_PRIOR: addPrior(1, allRelevant); break;
				case THIRD_PRIOR: addPrior(2, allRelevant); break;
				case FOURTH_PRIOR: addPrior(3, allRelevant); break;
				case FIFTH_PRIOR: addPrior(4, allRelevant); break;
				// Oldest is the last index, so 4 priors give index 3; with none it is -1, which is
				// added only if it is in the reference set.
				case OLDEST_PRIOR: addPrior(studyContainer.getRelevantPriorCount()-1, allRelevant); break;
				case CURRENT_DISPLAY_SET: addAllPriors(allRelevant); break;
				case CURRENT_STUDY: 
					// Screen i maps to prior i - 1, so screen 2 adds prior 1 and screen 0 adds
					// nothing.
					int screenNr = i-1;
					if (screenNr >= 0) {
						addPrior(screenNr, allRelevant); 
					}
					break;
				}
				
			}
			
		} else {
			addAllPriors(allRelevant);
		}
	}

	private void collectPriors(Condition condition, PriorsToBeLoaded allRelevant) {
		// With EQUAL, a positive value n gives index n - 1 (1 gives 0), and a negative value
		// counts back from the end (5 priors and -1 give 4). Zero adds nothing, and text that is
		// not a number is logged and skipped. Any other operator selects every prior.
		if (condition.getOperator() == OperatorEnum.EQUAL) {
			try {
				int value = Integer.parseInt(condition.getValue());
				if (value > 0) {
					addPrior(value-1, allRelevant);
				} else if (value < 0) {
					addPrior(studyContainer.getRelevantPriorCount()+value,allRelevant);
				}
			} catch (NumberFormatException e) {
				ALogger.getLogger(PriorsToBeLoaded.class).warn("Could not parse condition",e);
			}
		} else {
			addAllPriors(allRelevant);
		}
	}
	
	@Override
	public String toString() {
		int[] list = priors2load.toArray();
		Arrays.sort(list);
		return "Priors:"+Arrays.toString(list);
	}
	
	/**
	 * Replaces the set with the whole reference set, so later addPrior calls against that
	 * reference set change nothing.
	 */
	private void addAllPriors(PriorsToBeLoaded allRelevant) {
		priors2load.clear();
		priors2load.addAll(allRelevant.priors2load.toArray());
	}

}
