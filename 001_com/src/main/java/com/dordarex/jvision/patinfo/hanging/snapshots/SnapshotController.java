/*
 * Keeps a list view in step with the snapshot model of the active hanging and carries out create,
 * update, remove, cut and paste on that model. There is one shared instance. initDataModel copies
 * the model's snapshots into the view's list and registers the controller as a model listener, and
 * the listener callbacks then mirror model changes back into the list. Each command reads the
 * selected index from the model, changes the model, and then calls onSnapshotAction on the
 * hanging. Cut and paste share one clipboard field that holds the cut snapshot until it is pasted.
 */
package com.dordarex.jvision.patinfo.hanging.snapshots;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.gui.mvc.AbstractSelectionController;
import com.renvorio.pacs.impaxee.gui.mvc.IMutableSelectionModel;
import com.renvorio.pacs.impaxee.gui.mvc.IPopupMenuAction;
import com.renvorio.pacs.impaxee.gui.mvc.SelectionView;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.DefaultHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.MultiPatientHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;

public class SnapshotController extends AbstractSelectionController<AbstractSnapshotRuntime> implements IHanging.SnapshotModel.Listener {

	/**
	 * Created eagerly with a private constructor, so getInstance and createSnapshotView always
	 * refer to this one object.
	 */
	private static final SnapshotController INSTANCE = new SnapshotController();

	/**
	 * Snapshot taken out by cut and waiting to be pasted; null means the clipboard is empty. It is
	 * not tied to a hanging, so paste inserts it into whichever hanging is active at paste time.
	 */
	private AbstractSnapshotRuntime pastedSnapshot;
	/**
	 * Model of the hanging that was active at the last initDataModel; null when no hanging was
	 * active then.
	 */
	private IHanging.SnapshotModel snapshotModel;

	private SnapshotController() {
	}

	public static SnapshotController getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates a {@link SelectionView} that represents the data controlled by
	 * this instance of {@link SnapshotController}.
	 * 
	 * @return {@link SelectionView}
	 */
	public static SelectionView<AbstractSnapshotRuntime> createSnapshotView() {
		return new SnapshotView(INSTANCE);
	}

	@Override
	protected boolean isPopupMenuEnabled() {
		// The menu appears only outside the CD viewer and only with at least one of the two
		// permissions; enableActions then narrows the individual entries.
		return !Product.isCDViewer()
				&& (Permissions.getInstance().isAllowed("ImageArea/AllowedToEditHangingProtocols") || //$NON-NLS-1$
				Permissions.getInstance().isAllowed("ImageArea/AllowedToCreateAndSaveSessions")); //$NON-NLS-1$
	}

	public void createSnapshot() {
		// Capturing in the selection manager stays blocked while the new snapshot is built and
		// added, and is released before onSnapshotAction runs.
		DataSelectionManager.getInstance().setBlockCapturing(true);
		final IHanging hangingState = getCurrentHanging();
		final AbstractSnapshotRuntime snapshot = hangingState.getSnapshotModel().newInstance();
		// Hanging protocol snapshots are flagged to use the runtime when saved; other snapshot
		// types are added as they are.
		if (snapshot instanceof HangingProtocolSnapshotRuntime) {
			((HangingProtocolSnapshotRuntime) snapshot).setUseRuntimeForSave(true);
		}
		hangingState.getSnapshotModel().add(snapshot);
		DataSelectionManager.getInstance().setBlockCapturing(false);
		hangingState.onSnapshotAction();
	}

	public void updateSnapshot() {
		final int position = getAndCheckPosition();
		final IHanging hangingState = getCurrentHanging();
		hangingState.getSnapshotModel().update(position);
		hangingState.onSnapshotAction();
	}

	public void removeSnapshot() {
		final IHanging hangingState = getCurrentHanging();
		hangingState.getSnapshotModel().delete(getAndCheckPosition());
		hangingState.onSnapshotAction();
	}

	public void cutSnapshot() {
		final IHanging hangingState = getCurrentHanging();
		// Unlike removeSnapshot, the removed snapshot is kept in the clipboard, and a second cut
		// replaces any earlier one that was never pasted.
		pastedSnapshot = hangingState.getSnapshotModel().remove(getAndCheckPosition());
		hangingState.onSnapshotAction();
	}

	public void pasteBeforeSnapshot() {
		paste(getAndCheckPosition());
	}

	public void pasteAfterSnapshot() {
		// For the last of 3 snapshots, index 2 becomes 3, which equals the size, so insertSnapshot
		// appends it.
		paste(getAndCheckPosition() + 1);
	}

	private void paste(final int position) {
		final IHanging hangingState = getCurrentHanging();
		insertSnapshot(hangingState, getAndCheckClipboard(), position);
		hangingState.onSnapshotAction();
		// Clearing after each paste means one cut allows exactly one paste.
		clearClipboard();
	}

	@Override
	protected void initDataModel(IMutableSelectionModel<AbstractSnapshotRuntime> model) {
		// clean old data model
		if (snapshotModel != null) {
			// Detaches from the previous hanging's model so its events stop reaching this
			// controller after the switch.
			snapshotModel.removeListener(this);
		}

		// first get active hanging and snapshot
		final IHanging hangingState = DataSelectionManager.getInstance().getActiveHanging();
		final AbstractSnapshotRuntime selectedSnapshot = hangingState != null
				? DataSelectionManager.getInstance().getActiveSnapshot(hangingState)
				: null;

		// secondly set new data model for this controller
		snapshotModel = (hangingState != null) ? hangingState.getSnapshotModel() : null;
		if (snapshotModel == null) {
			return;
		}

		// thirdly set initial selection and listener
		snapshotModel.removeListener(this);

		// recreate data model of this controller
		// set selection of active snapshot
		final int snapshotCount = snapshotModel.size();
		for (int i = 0; i < snapshotCount; i++) {
			final AbstractSnapshotRuntime snapshot = snapshotModel.get(i);
			model.addElement(snapshot);
			// Identity match against the active snapshot selects it in both the model and the
			// list; with no active snapshot, nothing is selected.
			if (snapshot == selectedSnapshot) {
				snapshotModel.select(i);
				model.setSelectedIndex(i);
			}
		}
		snapshotModel.addListener(this);
	}

	@Override
	protected void afterRefresh() {
		// Do nothing
	}

	@Override
	public void selectionActivated(Component view, int index) {
		// Choosing the snapshot that is already selected does nothing.
		if (snapshotModel.getSelectedIndex() != index) {
			try {
				CursorUtil.setWaitCursor(view);

				final IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
				// The last flag is true only when the active hanging is a session that has not
				// been saved.
				DataSelectionManager.getInstance().setActiveSnapshot(hanging,
						getElementAt(index), false,
						hanging instanceof IHangingSession
						&& !((IHangingSession) hanging).isSaved());
				// The model is selected after the selection manager, and its snapshotSelected
				// event then selects the list element.
				snapshotModel.select(index);
			} finally {
				CursorUtil.resetWaitCursor(view);
			}
		}
	}

	@Override
	public void selectionDeactivated() {
		// Clears the active snapshot in the selection manager and sets the model selection to -1.
		DataSelectionManager.getInstance()
				.setActiveSnapshot(
						DataSelectionManager.getInstance().getActiveHanging(),
						(AbstractSnapshotRuntime) null, false, false);
		snapshotModel.select(-1);
	}

	@Override
	protected IPopupMenuAction[] getPopupMenuActions() {
		// The enum actions are shared objects, so their enabled state is recomputed from the
		// current hanging, selection and clipboard each time the menu is built.
		enableActions();
		return SnapshotAction.values();
	}

	private void enableActions() {
		IHanging hangingState = DataSelectionManager.getInstance().getActiveHanging();
		// create snapshots only if the session can be saved and modified
		boolean enableCreate = (hangingState instanceof HangingProtocolRuntime && Permissions.getInstance()
				.isAllowed(
						"ImageArea/AllowedToEditHangingProtocols")) //$NON-NLS-1$
				||
				(hangingState instanceof IHangingSession && Permissions.getInstance()
						.isAllowed(
								"ImageArea/AllowedToCreateAndSaveSessions")); //$NON-NLS-1$

		// disable creating snapshots for default hanging protocol and
		// multipatient view
		enableCreate &= !(hangingState instanceof DefaultHangingProtocolRuntime) &&
				!(hangingState instanceof MultiPatientHangingProtocolRuntime);
		// Edit needs create rights plus a selection, and remove and cut also need more than one
		// element, so the last snapshot can never be removed or cut. With one selected snapshot
		// and an empty clipboard, only create is enabled.
		final boolean enableEdit = enableCreate && snapshotModel.getSelectedIndex() >= 0;
		final boolean enableRemove = enableEdit && getElementCount() > 1;
		SnapshotAction.CREATE.getSwingAction().setEnabled(enableCreate);
		SnapshotAction.REMOVE.getSwingAction().setEnabled(enableRemove);
		SnapshotAction.CUT.getSwingAction().setEnabled(enableRemove);
		SnapshotAction.PASTE_BEFORE.getSwingAction().setEnabled(enableEdit && !isClipboardEmpty());
		SnapshotAction.PASTE_AFTER.getSwingAction().setEnabled(enableEdit && !isClipboardEmpty());
	}

	private IHanging getCurrentHanging() {
		final IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		// The check runs only when assertions are enabled; otherwise a null hanging is returned as
		// is.
		assert (hanging != null) : "There must be a current hanging state for all snapshot actions!"; //$NON-NLS-1$
		return hanging;
	}

	private int getAndCheckPosition() {
		final int position = snapshotModel.getSelectedIndex();
		assert (position >= 0) : "No snapshot item is selected!"; //$NON-NLS-1$
		// The selected index must point at the same object the selection manager reports as
		// active, compared by identity.
		assert (getElementAt(position) == DataSelectionManager.getInstance().getActiveSnapshot()) : "Selected snapshot is not the one in selection manager!"; //$NON-NLS-1$
		return position;
	}

	private AbstractSnapshotRuntime getAndCheckClipboard() {
		assert (!isClipboardEmpty()) : "No pasted item present!"; //$NON-NLS-1$
		return pastedSnapshot;
	}

	private boolean isClipboardEmpty() {
		return (pastedSnapshot == null);
	}

	private void clearClipboard() {
		pastedSnapshot = null;
	}

	private void insertSnapshot(final IHanging hanging, AbstractSnapshotRuntime snapshot,
			int index) {
		// An out-of-range index appends instead: with size 3, index 5 or -1 becomes 3.
		if (index < 0 || index > hanging.getSnapshotModel().size()) {
			index = hanging.getSnapshotModel().size();
		}
		hanging.getSnapshotModel().insertAt(index, snapshot);
	}

	@Override
	public void snapshotAdded(int position, AbstractSnapshotRuntime snapshot) {
		snapshotModel.removeListener(this);
		// A list already rebuilt with the snapshot in place (the hanging editor's OK) only selects it.
		if (position < getElementCount() && getElementAt(position) == snapshot) {
			selectElementAt(position);
		} else {
			insertElementAt(position, snapshot);
		}
		snapshotModel.addListener(this);
	}

	@Override
	public void snapshotRemoved(int position) {
		// Removals in the model are mirrored directly at the same position in the list.
		removeElementAt(position);
	}

	@Override
	public void snapshotUpdated(int position) {
		// do nothing
	}

	@Override
	public void snapshotSelected(int position, int oldIndex) {
		// Selection changes in the model, including those made by selectionActivated, are mirrored
		// into the list.
		selectElementAt(position);
	}

}
