/*
 * Checks how ImageState tracks its current spacing definition, both when one is set on an empty
 * state and when the current first one is removed from a list of two.
 */
package com.dordarex.jvision.info;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dordarex.jvision.image.fithandler.SpacingDef;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The spacing definitions of an image state: the current one is set, chosen and removed.
 */
class ImageStateTest {

	@Test
	void aSpacingSetOnANewStateBecomesCurrent() {
		ImageState state = new ImageState();
		SpacingDef sd = new SpacingDef();
		state.setCurrentSpacingDef(sd);
		assertSame(sd, state.getCurrentSpacingDef());
	}

	@Test
	void removingTheFirstAndCurrentSpacingLeavesTheNextCurrent() {
		SpacingDef first = new SpacingDef(), second = new SpacingDef();
		ImageState state = new ImageState(Arrays.asList(first, second));
		state.setCurrentSpacingDef(0);
		// Removing index 0 moves the second definition into first place, and it becomes the
		// current one.
		state.removeSpacingDef(0);
		assertSame(second, state.getCurrentSpacingDef());
	}
}
