/*
 * Keeps, for each node of a Swing tree, its own error and warning flags and messages plus a
 * combined view of those of its ActivationStateTreeNode children, and turns the combined state
 * into the node's icon. When a node's own or child flags change, its parent recounts all of its
 * children in validStateChanged, sets its own child flags, and so passes the change toward the
 * root until a level's result stays the same. Re-parenting and insert start the same recount. An
 * icon change is reported through the shared DefaultTreeModel so the tree repaints. The activation
 * flag is kept apart from this and is reported to registered listeners.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Superclass for all nodes which should display icons based on errors and warnings of themselves and their children.
 */
public abstract class ActivationStateTreeNode extends DefaultMutableTreeNode {
    /** Remember a componentFactory for later usage. */
    protected IComponentFactory componentFactory;

    protected Window parentWindow;

    private boolean isActive = true;
    /**
     * Set through setModel, which also pushes it to the whole subtree; while it is null, icon
     * changes are not reported to any tree.
     */
    protected DefaultTreeModel model;
    private final HangingProtocolWarningIconFactory iconFactory;
    protected Icon currentIcon = null;

    private boolean hasErrorSelf;
    private boolean hasWarningSelf;
    private boolean hasErrorInChilds;
    private boolean hasWarningInChilds;
    /**
     * Own messages are only read, never used to set flags; set them before the matching
     * setHas...Self call, because the parent copies them only when it recounts.
     */
    private List<String> errorMessagesSelf = new ArrayList<String>(1);
    private List<String> warningMessagesSelf = new ArrayList<String>(1);
    /**
     * Holds all children's messages and is rebuilt from scratch on each validStateChanged;
     * LinkedHashSet keeps the order in which messages are first seen and drops repeats across
     * children.
     */
    private Collection<String> errorMessagesInChilds = new LinkedHashSet<String>();
    private Collection<String> warningMessagesInChilds = new LinkedHashSet<String>();

    private List<IActivationStateTreeListener> activationListener =
        new ArrayList<IActivationStateTreeListener>(2);

    protected ActivationStateTreeNode(IComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
        iconFactory = new HangingProtocolWarningIconFactory(componentFactory);
    }

    /**
     * @return the activeState
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive the activeState to set
     */
    public void setActive(boolean isActive) {
        // Listeners fire only on a real change, so setting the current value again notifies no
        // one.
        if (this.isActive != isActive) {
            this.isActive = isActive;
            for (IActivationStateTreeListener activationStateTreeListener : activationListener) {
                activationStateTreeListener.activationChanged(this);
            }
        }
    }

    /**
     * The panel that can be reused for the editor details.
     * 
     * @return the detailPanel
     */
    public abstract JPanel getPanel();

    @Override
    public void add(MutableTreeNode newChild) {
        // DefaultMutableTreeNode.add delegates to insert at the end of the list, so the recount in
        // insert also covers this path.
        super.add(newChild);
    }

    @Override
    public void insert(MutableTreeNode newChild, int childIndex) {
        super.insert(newChild, childIndex);
        // Inside super.insert the child's setParent runs before the child is placed in the
        // children list, so the recount it starts misses the new child; this second recount
        // includes it.
        validStateChanged();
    }

    /**
     * Recurses into the children so every node in the subtree reports icon changes to the same
     * model; nodes added later keep whatever model they had.
     */
    public void setModel(DefaultTreeModel model) {
        this.model = model;
        if (children != null) {
            for (Object obj : children) {
                if (obj instanceof ActivationStateTreeNode) {
                    ((ActivationStateTreeNode) obj).setModel(model);
                }
            }
        }
    }

    public Icon getIcon() {
        return currentIcon;
    }

    protected void setHasErrorSelf(boolean hasError) {
        if (hasErrorSelf != hasError) {
            hasErrorSelf = hasError;
            // The parent's recount reads getHasError, which already returns the new value, and
            // climbs further up before this node refreshes its own icon.
            if (getParent() instanceof ActivationStateTreeNode) {
                ((ActivationStateTreeNode) getParent()).validStateChanged();
            }
            ensureRightIcon();
        }
    }

    /**
     * Stores the given list itself and starts no recount, so a parent sees the new messages only
     * on its next validStateChanged.
     */
    protected void setErrorMessagesSelf(List<String> errorMessages) {
        this.errorMessagesSelf = errorMessages;
    }

    protected void setWarningMessagesSelf(List<String> warningMessages) {
        this.warningMessagesSelf = warningMessages;
    }

    private void setHasErrorInChilds(boolean hasErrorInChilds) {
        if (this.hasErrorInChilds != hasErrorInChilds) {
            this.hasErrorInChilds = hasErrorInChilds;
            if (getParent() instanceof ActivationStateTreeNode) {
                ((ActivationStateTreeNode) getParent()).validStateChanged();
            }
            ensureRightIcon();
        }
    }

    public boolean getHasError() {
        return hasErrorSelf || hasErrorInChilds;
    }

    protected void setHasWarningSelf(boolean hasWarning) {
        if (hasWarningSelf != hasWarning) {
            hasWarningSelf = hasWarning;
            if (getParent() instanceof ActivationStateTreeNode) {
                ((ActivationStateTreeNode) getParent()).validStateChanged();
            }
            ensureRightIcon();
        }
    }

    private void setHasWarningInChilds(boolean hasWarningInChilds) {
        if (this.hasWarningInChilds != hasWarningInChilds) {
            this.hasWarningInChilds = hasWarningInChilds;
            if (getParent() instanceof ActivationStateTreeNode) {
                ((ActivationStateTreeNode) getParent()).validStateChanged();
            }
            ensureRightIcon();
        }
    }

    private boolean getHasWarning() {
        return hasWarningSelf || hasWarningInChilds;
    }

    /**
     * Own messages come first, then the children's, with duplicates removed; each call returns a
     * new set.
     */
    public Collection<String> getWarningMessages() {
        Collection<String> result = new LinkedHashSet<>(warningMessagesSelf);
        result.addAll(warningMessagesInChilds);
        return result;
    }

    public Collection<String> getErrorMessages() {
        Collection<String> result = new LinkedHashSet<>(errorMessagesSelf);
        result.addAll(errorMessagesInChilds);
        return result;
    }

    /**
     * Informs the parents that something changed in the child. No events will be generated.
     */
    protected void validStateChanged() {
        // Example: child A has an error and child B only a warning, so hasError and hasWarning
        // both become true and A's and B's messages are merged. If A's error later clears, A
        // notifies this node, the recount gives hasError false, and that change moves one level
        // further up.
        boolean hasError = false;
        boolean hasWarning = false;
        errorMessagesInChilds.clear();
        warningMessagesInChilds.clear();
        if (children != null) {
            for (Object obj : children) {
                if (obj instanceof ActivationStateTreeNode) {
                    hasError |=
                        ((ActivationStateTreeNode) obj).getHasError();
                    hasWarning |=
                        ((ActivationStateTreeNode) obj).getHasWarning();
                    errorMessagesInChilds.addAll(((ActivationStateTreeNode) obj).getErrorMessages());
                    warningMessagesInChilds
                        .addAll(((ActivationStateTreeNode) obj).getWarningMessages());
                }
            }
        }
        setHasErrorInChilds(hasError);
        setHasWarningInChilds(hasWarning);
    }

    /**
     * The icon depends on the combined flags and is compared by reference, so the model is told
     * only when the factory returns a different object for the new state.
     */
    private void ensureRightIcon() {
        Icon oldIcon = currentIcon;
        currentIcon = iconFactory.getIcon(getHasError(), getHasWarning());
        if (oldIcon != currentIcon) {
            // Icon has changed -> inform model
            if (model != null) {
                model.nodeChanged(this);
            }
        }
    }

    /**
     * Set the parent. If the old or new parent is an ActivationStateTreeNode, this will also call its validStateChanged().
     */
    @Override
    public void setParent(MutableTreeNode parent) {
        // On removal, DefaultMutableTreeNode drops the child from its list before calling
        // setParent(null), so the old parent's recount already leaves the child out.
        MutableTreeNode oldParent = this.parent;
        this.parent = parent;
        if (oldParent instanceof ActivationStateTreeNode) {
            ((ActivationStateTreeNode) oldParent).validStateChanged();
        }
        if (parent instanceof ActivationStateTreeNode) {
            ((ActivationStateTreeNode) parent).validStateChanged();
        }
    }

    /**
     * Add an ActivationStateTreeListener for the activation change
     * 
     * @param activationStateTreeListener
     */
    public void addActivationStateTreeListener(IActivationStateTreeListener activationStateTreeListener) {
        // A listener already present, by equals, is not added again, so it is notified once per
        // change.
        if (!activationListener.contains(activationStateTreeListener)) {
            activationListener.add(activationStateTreeListener);
        }
    }

    /**
     * Removes the passed ActivationStateTreeListener
     * 
     * @param activationStateTreeListener
     * @return <code>true</code>, if the listener is removed
     */
    public boolean removeActivationStateTreeListener(IActivationStateTreeListener activationStateTreeListener) {
        return activationListener.remove(activationStateTreeListener);
    }

    /**
     * Deregisters the listeners of all child nodes.
     */
    public void deregisterListeners() {
        // Walks the whole subtree depth-first through its ActivationStateTreeNode children.
        if (children != null) {
            for (Object child : children) {
                if (child instanceof ActivationStateTreeNode) {
                    ((ActivationStateTreeNode) child).deregisterListeners();
                }
            }
        }

    }

}
