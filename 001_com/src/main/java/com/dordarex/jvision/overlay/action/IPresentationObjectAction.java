package com.dordarex.jvision.overlay.action;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.dordarex.jvision.overlay.PresentationObject;

/**
 * Extension of {@link PAction} to perform action on {@link PresentationObject}
 * s, namely performing action with the {@link #perform(PresentationObject)}
 * method.
 * 
 * <p>
 * The {@link #isSupported(PresentationObject)} method is used to tell if the
 * action is supported by a {@link PresentationObject} <em>and</em> its
 * sub-objects, if any.
 * 
 * @see PAction
 */
public interface IPresentationObjectAction extends PAction {

    /**
     * Returns <code>true</code> if the action can be performed on the given
     * {@link PresentationObject}.
     * 
     * @param overlay
     *            the {@link PresentationObject} to test
     * @return <code>true</code> if the action can be applied to the given
     *         overlay.
     */
    boolean isSupported(PresentationObject overlay);

    /**
     * Performs this action on the given {@link PresentationObject}.
     * 
     * @param overlay
     *            the {@link PresentationObject}
     */
    void perform(PresentationObject overlay);

}
