package com.renvorio.pacs.impaxee.hanging.gui.advanced;

/**
 * Listener for the activation state of an {@link ActivationStateTreeNode}.
 */
public interface IActivationStateTreeListener {

    /**
     * Called after the node was activated or deactivated.
     * 
     * @param activationStateTreeNode the node whose state changed
     */
    public void activationChanged(ActivationStateTreeNode activationStateTreeNode);

}
