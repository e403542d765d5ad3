/*
 * Supplies a presentation state, either without arguments or for an explicit set of capture
 * states.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.dordarex.jvision.image.View;

import java.util.Set;

public interface IPresentationStateProvider {

    IPresentationState getPresentationState();

    IPresentationState getPresentationState(Set<View.CAPTURE_STATES> captureStates);
}
