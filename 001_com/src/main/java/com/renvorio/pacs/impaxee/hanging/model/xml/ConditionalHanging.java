/*
 * Holds the ordered screens of a conditional hanging together with three flags that default to
 * false. The Boolean setters ignore null, so an absent value keeps the current flag, and the
 * getters box the primitive. clone copies each screen through its own clone and copies all three
 * flags.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionalHanging extends AbstractIntermediateXMLElement {

	private List<ConditionalHangingScreen> screens = new ArrayList<ConditionalHangingScreen>();
	private boolean multipleHangupPossible = false;
	private boolean fillEmptyDisplays = false;
	private boolean startQuadrantViewing = false;

	public ConditionalHanging() {
		super();
	}

	public void addConditionalHangingScreen(final ConditionalHangingScreen conditionalHangingScreen) {
		// Null is ignored rather than stored.
		if (conditionalHangingScreen != null) {
			screens.add(conditionalHangingScreen);
		}
	}

	public ConditionalHangingScreen getConditionalHangingScreen(final int index) {
		// An out-of-range index, including a negative one, returns null instead of throwing.
		if (index >= 0 && index < screens.size()) {
			return screens.get(index);
		}
		return null;
	}

	public int screenCount() {
		return screens.size();
	}

	public Boolean getMultipleHangupPossible() {
		return multipleHangupPossible;
	}

	public void setMultipleHangupPossible(final Boolean value) {
		if (value != null) {
			multipleHangupPossible = value.booleanValue();
		}
	}

	public Boolean getFillEmptyDisplays() {
		return fillEmptyDisplays;
	}

	public void setFillEmptyDisplays(final Boolean value) {
		if (value != null) {
			fillEmptyDisplays = value.booleanValue();
		}
	}

	@Override
	public ConditionalHanging clone() {
		ConditionalHanging clone = new ConditionalHanging();
		for (ConditionalHangingScreen conditionalHangingScreen : screens) {
			clone.screens.add(conditionalHangingScreen.clone());
		}
		clone.multipleHangupPossible = multipleHangupPossible;
		clone.fillEmptyDisplays = fillEmptyDisplays;
		clone.startQuadrantViewing = startQuadrantViewing;
		return clone;
	}

	public void removeConditionalHangingScreen(final ConditionalHangingScreen conditionalHangingScreen) {
		if (conditionalHangingScreen != null) {
			// List.remove uses equals and removes only the first match; an absent screen leaves
			// the list unchanged.
			screens.remove(conditionalHangingScreen);
		}
	}

	public List<ConditionalHangingScreen> screens() {
		// Read-only view over the live list, so it reflects later additions and removals made
		// through this object.
		return Collections.unmodifiableList(screens);
	}

	public Boolean getStartQuadrantViewing() {
		return startQuadrantViewing;
	}

	public void setStartQuadrantViewing(Boolean startQuadrantViewing) {
		if (startQuadrantViewing != null) {
			this.startQuadrantViewing = startQuadrantViewing;
		}
	}

}
