/*
 * Bundles a chosen hanging protocol, the study container it applies to and the list of candidate
 * protocols into one value with final fields.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;

import java.util.List;

public class HangingEvaluation {

	public final HangingProtocol hp;
	public final IStudyContainer container;
	public final List<HangingProtocol> hangingProtocols;

	public HangingEvaluation(HangingProtocol hp, IStudyContainer study, List<HangingProtocol> hangingProtocols) {
        this.hp = hp;
		this.container = study;
		this.hangingProtocols = hangingProtocols;
	}

	@Override
	public String toString() {
		// Joins both parts with " on "; a null field prints as null.
		return "" + hp + " on " + container;
	}

}
