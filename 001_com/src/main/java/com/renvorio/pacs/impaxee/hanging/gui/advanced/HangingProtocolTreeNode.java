/*
 * Builds the root of the editor tree from a hanging protocol definition: the constructor creates
 * one child node per non-null snapshot, listens to each child's activation and builds the settings
 * panel shown for the root. When a child's activation changes, the root runs its valid-state
 * update; getFirstRuntimeSnapshotTreeNode walks the children to find the path of a snapshot taken
 * from the running hanging.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.hanging.HangingProtocolManipulationHandler;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

/**
 * Root node of the hanging protocol editor tree: shows the protocol's settings and owns one
 * SnapshotTreeNode per snapshot.
 */
public class HangingProtocolTreeNode extends ActivationStateTreeNode implements IActivationStateTreeListener {

	private IHangingProtocolDefinition hangingProtocolDefinition;
	private HangingProtocolSettingsPanel hangingProtocolSettingsPanel;

	public HangingProtocolTreeNode(Window parentWindow,
			IHangingProtocolDefinition hangingProtocolDefinition,
			IComponentFactory componentFactory,
			HangingProtocolManipulationHandler hangingProtocolManipulationHandler,
			boolean defaultHanging) {
		super(componentFactory);
		this.parentWindow = parentWindow;
		this.hangingProtocolDefinition = hangingProtocolDefinition;
		// A definition without a hanging definition yields a root with no snapshot children.
		if (hangingProtocolDefinition.getHangingDefinition() != null) {
			for (ISnapshotDefinition snapshot : hangingProtocolDefinition.getHangingDefinition().snapshots()) {
				if (snapshot == null) {
					continue;
				}
				SnapshotTreeNode snapshotTreeNode = new SnapshotTreeNode(parentWindow, hangingProtocolDefinition,
						snapshot, hangingProtocolManipulationHandler, componentFactory);
				// Each child is added first, then gets this root as listener, then is marked as
				// fully added; children keep the order of the snapshots.
				add(snapshotTreeNode);
				snapshotTreeNode.addActivationStateTreeListener(this);
				snapshotTreeNode.setAddToParentFinished(true);
			}
		}
		hangingProtocolSettingsPanel = new HangingProtocolSettingsPanel(hangingProtocolDefinition, componentFactory,
				hangingProtocolManipulationHandler, defaultHanging);
	}

	@Override
	public JPanel getPanel() {
		return hangingProtocolSettingsPanel;
	}

	/**
	 * @return the path from this root to the first snapshot that was taken from the running
	 *         hanging, or null if there is none
	 */
	public TreeNode[] getFirstRuntimeSnapshotTreeNode() {
		// With no children the loop is skipped and null results; the first runtime-initialised
		// snapshot in child order wins.
		if (children != null) {
			for (Object child : children) {
				if (child instanceof SnapshotTreeNode) {
					ISnapshotDefinition snapshot = ((SnapshotTreeNode) child).getSnapshot();
					if (snapshot instanceof HangingProtocolSnapshotRuntime
							&& ((HangingProtocolSnapshotRuntime) snapshot).isInitedFromRuntime()) {
						return ((SnapshotTreeNode) child).getPath();
					}
				}
			}
		}
		return null;
	}

	@Override
	public void validStateChanged() {
		super.validStateChanged();
	}

	@Override
	public void activationChanged(ActivationStateTreeNode activationStateTreeNode) {
		// Any child's activation change triggers the root's valid-state update, which here only
		// defers to the base class.
		validStateChanged();
	}

	@Override
	public String toString() {
		return hangingProtocolDefinition.getName();
	}
}
