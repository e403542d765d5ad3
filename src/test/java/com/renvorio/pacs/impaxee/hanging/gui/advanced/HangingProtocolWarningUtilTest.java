/*
 * Checks that a protocol hanging priors on a screen limited to one study is flagged as a
 * contradiction, and how error and warning lists become an HTML tooltip.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.ScreenLayout;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * When a hanging protocol is chosen for loaded studies (HangingRuntimeManager) one that hangs
 * priors on a screen restricted to one study is passed over; the editor shows errors and warnings
 * of the protocol as tooltip.
 */
class HangingProtocolWarningUtilTest {

	/**
	 * The layout has two screens and only the second carries the flag; the first keeps its
	 * default. The check therefore has to look past the first screen.
	 */
	private static HangingProtocol protocol(UsePriors usePriors, boolean onlyOneStudyScreen) {
		HangingProtocol hp = new HangingProtocol();
		hp.setUsePriors(usePriors);
		ScreenLayout screen = new ScreenLayout();
		screen.setOnlyOneStudyEnabled(Boolean.valueOf(onlyOneStudyScreen));
		Layout layout = new Layout();
		layout.addScreenLayout(new ScreenLayout());
		layout.addScreenLayout(screen);
		Snapshot snapshot = new Snapshot("1");
		snapshot.setLayout(layout);
		HangingDefinition definition = new HangingDefinition();
		definition.addSnapshot(snapshot);
		hp.setHangingDefinition(definition);
		return hp;
	}

	@Test
	void priorsOnAnOnlyOneStudyScreenContradict() {
		// Only the mix of priors with a one-study screen is flagged. No priors, no flagged screen,
		// or no hanging definition at all each give false.
		assertTrue(HangingProtocolWarningUtil.hasOnlyOneStudyContradictions(protocol(UsePriors.ALL_PRIORS, true)));
		assertFalse(HangingProtocolWarningUtil.hasOnlyOneStudyContradictions(protocol(UsePriors.NO_PRIORS, true)));
		assertFalse(HangingProtocolWarningUtil.hasOnlyOneStudyContradictions(protocol(UsePriors.ALL_PRIORS, false)));
		assertFalse(HangingProtocolWarningUtil.hasOnlyOneStudyContradictions(new HangingProtocol()));
	}

	@Test
	void toolTipListsErrorsBeforeWarningsAndEscapesThem() {
		// No errors and null warnings give a null tooltip rather than an empty HTML string.
		assertNull(HangingProtocolWarningUtil.createToolTipText(Collections.<String> emptyList(), null));
		// Errors come before warnings, joined by <br>, and "<" in a message is escaped as &lt;.
		assertEquals("<html>No layout<br>a &lt; b</html>",
			HangingProtocolWarningUtil.createToolTipText(Arrays.asList("No layout"), Arrays.asList("a < b")));
	}
}
