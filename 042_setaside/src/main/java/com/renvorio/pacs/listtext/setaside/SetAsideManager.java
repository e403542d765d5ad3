/*
 * Coordinates saving, restoring and deleting one user's set-aside state on a file service, through
 * a single lazily created instance. On store, each handler from SetAsideHandlerFactory adds its
 * part to a fresh SetAsideState. On restore, each handler receives the state read back from the
 * service, in the same handler order. Storage, reachability and lookup use the inherited
 * FileServiceUtil calls, keyed by the context's user id. Outcomes are shown as message dialogs
 * routed through the replaceable dialogVisualizer. Registered listeners hear of each stored,
 * restored or deleted state, and a cached availability flag spares repeated service lookups.
 */
package com.renvorio.pacs.listtext.setaside;

import com.renvorio.pacs.base.util.FileServiceUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.listtext.lta.util.AsyncWaitingMonitor;
import com.renvorio.pacs.listtext.lta.util.WeakListenerSupport;
import com.renvorio.pacs.listtext.swingx.controls.IMessageDialogVisualizer;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProviderFactory;

import java.awt.Component;
import java.io.InputStream;

public class SetAsideManager extends FileServiceUtil implements IMessageDialogVisualizer
{

    private static final ALogger log = ALogger.getLogger(SetAsideManager.class);
    private static SetAsideManager instance = null;

    /**
     * Fetched once in the constructor; the array order is the order used for readiness checks,
     * collecting and applying.
     */
    private ISetAsideHandler[] handlers;

    /**
     * Cleared when the user ticks "don't show again"; held only in memory for this instance.
     */
    private boolean showOverrideAckDialog = true;
    private boolean showStoreSuccessDialog = true;
    /**
     * Null means not yet checked; filled lazily by available, set true after a successful store
     * and false after a delete in restore.
     */
    private Boolean available = null;

    private IMessageDialogVisualizer dialogVisualizer;

    /**
     * True only while restore runs the handlers' applyState; the finally block resets it even when
     * applying throws.
     */
    private volatile boolean isRestoringState;

    /**
     * Its readiness test is isReadyToUse, so queued runnables wait on every handler reporting
     * ready.
     */
    private AsyncWaitingMonitor readyToUseMonitor;

    private WeakListenerSupport<ISetAsideListener> listenerSupport;

    private SetAsideManager()
    {
        super("set-aside");
        // The first construction triggers factory creation, which can throw RuntimeException out
        // of getInstance.
        handlers = SetAsideHandlerFactory.getInstance().getHandlers();
        // Defaults to this instance, whose showCentered centers each dialog in its owner, until
        // setMessageDialogVisualizer replaces it.
        dialogVisualizer = this;
        listenerSupport = new WeakListenerSupport<>();
        readyToUseMonitor = new AsyncWaitingMonitor(this::isReadyToUse, Long.MAX_VALUE);
    }

    public static synchronized SetAsideManager getInstance()
    {
        if (instance == null) {
            instance = new SetAsideManager();
        }
        return instance;
    }

    public void invokeWhenReady(Runnable runnable)
    {
        readyToUseMonitor.invokeWhenReady(runnable);
    }

    public void invokeOnEDTWhenReady(Runnable runnable)
    {
        readyToUseMonitor.invokeOnEDTWhenReady(runnable);
    }

    public void addSetAsideListener(ISetAsideListener l, boolean weak)
    {
        listenerSupport.addListener(l, weak);
    }

    public void removeSetAsideListener(ISetAsideListener l)
    {
        listenerSupport.removeListener(l);
    }

    public void setMessageDialogVisualizer(IMessageDialogVisualizer visualizer)
    {
        dialogVisualizer = visualizer;
    }

    public void store(SetAsideContext ctx) throws Exception
    {
        store(ctx, false);
    }

    /**
     * Collection and save failures are logged and shown but not rethrown; the declared Exception
     * can only come from available. With silently set, no dialog appears, not even the override
     * question, so existing state is overwritten.
     */
    public void store(SetAsideContext ctx, boolean silently) throws Exception
    {
        if (!serviceable()) {
            String serviceUrl = getFileServiceUrl();
            log.error("Store current set-aside status failed: Service is not serviceable at " + serviceUrl);
            if (!silently) {
                showNotServiceableDialog(ctx.getUIContext(), serviceUrl);
            }
        } else {
            boolean store = true;
            // available is evaluated first, so even a silent store may query the service to fill
            // the cache.
            if (available(ctx) && !silently && showOverrideAckDialog) {
                store = showOverrideAckDialog(ctx.getUIContext());
            }
            if (store) {
                try {
                    // The outer catches handle failures in the handlers' updateState; failures
                    // while saving or notifying land in the inner catch and show the generic store
                    // error.
                    SetAsideState state = updateState(ctx);
                    try {
                        saveData(state, true, true);
                        fireStateStored(state);
                        log.info("Set-Aside state successfully saved");
                        if (!silently && showStoreSuccessDialog) {
                            showStoreSuccessDialog(ctx.getUIContext());
                        }
                        // Reached only after saving, notifying listeners and any success dialog
                        // have all completed.
                        available = true;
                    } catch (Exception e) {
                        log.error("Storing set-aside state information failed!", e);
                        if (!silently) {
                            showStoreErrorDialog(ctx.getUIContext());
                        }
                    }
                } catch (SetAsideDialogException saE) {
                    log.error("Collecting set-aside state information failed!", saE);
                    if (!silently) {
                        if (saE.supportsErrorDialogDisplay()) {
                            showStoreErrorDialog(ctx.getUIContext(), saE.getErrorDialogTitle(), saE.getErrorDialogMessage());
                        } else {
                            showStoreErrorDialog(ctx.getUIContext());
                        }
                    }
                } catch (Exception e) {
                    log.error("Collecting set-aside state information failed!", e);
                    if (!silently) {
                        showStoreErrorDialog(ctx.getUIContext());
                    }
                }
            }
        }
    }

    /**
     * Unlike store, restore has no silent mode: every outcome is shown to the user. A successfully
     * applied state is deleted afterwards, so it can be restored only once.
     */
    public void restore(SetAsideContext ctx) throws Exception
    {

        if (!serviceable()) {
            String serviceUrl = getFileServiceUrl();
            log.error("Store current set-aside status failed: Service is not serviceable at " + serviceUrl);
            showNotServiceableDialog(ctx.getUIContext(), serviceUrl);
        } else if (!available(ctx)) {
            log.warn("Restoring set-aside status discarded: No status available!");
            showUnavailableDialog(ctx.getUIContext());
        } else {
            try {
                // A failure while reading goes to the outermost catch, which shows the restore
                // error and deletes nothing.
                SetAsideState state = getState(ctx);
                // Outcomes: success leaves deleteState true and error false, so the state is
                // deleted with no dialog. A SetAsideDialogException also deletes it without a
                // dialog. Any other exception asks the user, and a YES deletes it and then shows
                // the delete-success dialog.
                boolean deleteState = true;
                boolean error = false;
                try {
                    isRestoringState = true;
                    applyState(state, ctx);
                    fireStateRestored(state);
                    log.info("Set-Aside state successfully applied!");
                } catch (SetAsideDialogException saE) {
                    log.error("Applying set-aside state information failed!", saE);
                    if (saE.supportsErrorDialogDisplay()) {
                        showStoreErrorDialog(ctx.getUIContext(), saE.getErrorDialogTitle(), saE.getErrorDialogMessage());
                    } else {
                        showStoreErrorDialog(ctx.getUIContext());
                    }
                } catch (Exception e) {
                    log.error("Applying set-aside state information failed!", e);
                    error = true;
                    deleteState = showRestoreErrorDeleteStateAckDialog(ctx.getUIContext());
                } finally {
                    isRestoringState = false;
                }
                if (deleteState) {
                    try {
                        log.info("Deleting set-aside state...");
                        deleteData(state.getUserId());
                        fireStateDeleted(state);
                        log.info("Set-Aside state deleted!");
                        available = Boolean.FALSE;
                        if (error) {
                            showDeleteSuccessDialog(ctx.getUIContext());
                        }
                    } catch (Exception e) {
                        log.error("Deleting set-aside state failed!", e);
                    }
                }
            } catch (Exception e) {
                log.error("Retrieving set-aside state information failed!", e);
                showRestoreErrorDialog(ctx.getUIContext());
            }
        }
	}

	/**
	 * Every failure is logged and, when showErrorDialog is set, shown; nothing is rethrown and the
	 * cached availability flag is left as it is.
	 */
	public void delete(SetAsideContext ctx, boolean showSuccessDialog, boolean showErrorDialog)
		throws Exception {
		try {
			SetAsideState state = getState(ctx);
			try {
				if (state != null) {
					log.info("Deleting set-aside state...");
					deleteData(state.getUserId());
					fireStateDeleted(state);
					if (showSuccessDialog) {
						showDeleteSuccessDialog(ctx.getUIContext());
					}
					log.info("Set-Aside state deleted!");
				}
			} catch (Exception e) {
				log.error("Deleting set-aside state failed!", e);
				if (showErrorDialog) {
					showDeleteErrorDialog(ctx.getUIContext());
				}
			}
		} catch (Exception e) {
			log.error("Retrieving set-aside state information failed!", e);
			if (showErrorDialog) {
				showDeleteErrorDialog(ctx.getUIContext());
			}
		}
	}

    /**
     * The cached answer is reused for every later call, whatever the context's user. A false
     * caused by an unreachable service stays until a store succeeds.
     */
    public boolean available(SetAsideContext ctx) throws Exception
    {
        if (available == null) {
            if (!serviceable()) {
                available = false;
            } else {
                available = isDataAvailable(ctx.getUserId(), "");
            }
        }
        return available;
    }

    /**
     * Reads the stored state from the service on each call rather than using any cache.
     */
    public boolean isOutdated(SetAsideContext ctx) throws Exception
    {
        SetAsideState state = getState(ctx);
        if (state == null) {
            throw new Exception("Set-Aside state is null!");
        }
        return isStateOutdated(state);
    }

    /**
     * Returns true when there are no handlers at all; otherwise returns false at the first handler
     * that is not ready.
     */
    public boolean isReadyToUse()
    {
        if (handlers != null) {
            for (ISetAsideHandler handler : handlers) {
                if (!handler.isReadyToUse()) {
                    return false;
                }
            }
        }    	
        return true;
    }

    /**
     * Converts any exception from the service check into false, so callers see an unreachable
     * service as not serviceable.
     */
    public boolean serviceable()
    {
        try {
            return isServiceable();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires at least one handler, online mode, role support in the configuration and a
     * non-reduced product.
     */
    public boolean enabled()
    {
        return handlers != null && handlers.length > 0
                && !Product.isInOfflineModus()
                && ConfigurationProviderFactory.getConfig().isSupportingRoles()
                && !Product.isReducedVersion();
    }

    public boolean isRestoringState()
    {
        return isRestoringState;
    }

    /**
     * Starts from an empty state for the context's user and lets SetAsideState.read fill it from
     * the service's response stream.
     */
    private SetAsideState getState(SetAsideContext ctx) throws Exception
    {
        InputStream stream = getResponseStream(ctx.getUserId(), "");
        SetAsideState state = SetAsideState.createEmptyInstance(ctx.getUserId());
        state.read(stream);
        return state;
    }

    private static String resolveCurrentUserId()
    {
        IURLProvider prov = URLProviderFactory.getProvider();
        if (prov != null) {
            return prov.getLoginInformation().getUserID();
        }
        return null;
    }

    /**
     * Each store begins from an empty state; the first handler that throws stops the later ones
     * from contributing.
     */
    private SetAsideState updateState(SetAsideContext ctx) throws Exception
    {
        SetAsideState state = SetAsideState.createEmptyInstance(ctx.getUserId());
        for (ISetAsideHandler handler : handlers) {
            handler.updateState(state);
        }
        return state;
    }

    /**
     * Handlers apply in array order; an exception from one leaves the remaining handlers
     * unapplied.
     */
    private void applyState(SetAsideState state, SetAsideContext ctx) throws Exception
    {
        for (ISetAsideHandler handler : handlers) {
            handler.applyState(state);
        }
    }

    /**
     * Example: a configured period of 24 gives 24 * 3,600,000 = 86,400,000 ms, so a state created
     * 25 hours ago (90,000,000 ms) is outdated. A negative period turns the check off, and any
     * failure, such as a missing setting, counts as not outdated.
     */
    private boolean isStateOutdated(SetAsideState state)
    {
        try {
            int hours = (int) ConfigurationProviderFactory.getConfig().getLong("listtext.setaside.outdatedTimePeriod");
            if (hours < 0) {
                return false;
            }
            long currentTimestamp = System.currentTimeMillis();
            long stateTimestamp = state.getCreationDate().getTime();
            // The 60L literal makes the product a long before it is multiplied, so large hour
            // values do not overflow int arithmetic.
            long difMsec = hours * 60L * 60 * 1000; //millisec = hours * 1 hour
            if (currentTimestamp - stateTimestamp <= difMsec) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            log.warn("Set-Aside status outdate determination failed!", e);
            return false;
        }
    }

    /**
     * The default visualizer behaviour, used while dialogVisualizer is still this instance.
     */
    @Override
    public void showCentered(MessageDialog dialog)
    {
        dialog.showCenteredInOwner();
    }

    private boolean showOverrideAckDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.OverrideAcknowledgeDialog.Title"),
                Messages.getString("SetAsideManager.OverrideAcknowledgeDialog.Message"), true, MessageDialog.QUESTION_TYPE, "OK_CANCEL_OPTION", true);
        dialogVisualizer.showCentered(dlg);
        // Ticking "don't show again" affects only this manager instance and is not persisted; it
        // counts only with OK, so a declined override is asked again.
        if (dlg.isDontShowDlgAgainSelected() && "OK_OPTION".equals(dlg.getSelectedOption())) {
            showOverrideAckDialog = false;
        }
        return "OK_OPTION".equals(dlg.getSelectedOption());
    }

    /**
     * With only an OK button, ticking "don't show again" always suppresses later success dialogs
     * from this instance.
     */
    private void showStoreSuccessDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.StoreSuccessDialog.Title"),
                Messages.getString("SetAsideManager.StoreSuccessDialog.Message"), true, MessageDialog.INFORMATION_TYPE, "OK_OPTION", true);
        dialogVisualizer.showCentered(dlg);
        if (dlg.isDontShowDlgAgainSelected()) {
            showStoreSuccessDialog = false;
        }
    }

    private void showDeleteSuccessDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.DeleteSuccessDialog.Title"),
                Messages.getString("SetAsideManager.DeleteSuccessDialog.Message"), true, MessageDialog.INFORMATION_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    private void showDeleteErrorDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.DeleteErrorDialog.Title"),
                Messages.getString("SetAsideManager.DeleteErrorDialog.Message"), true, MessageDialog.INFORMATION_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    /**
     * The service URL is placed between the two localized message halves.
     */
    private void showNotServiceableDialog(Component owner, String url)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.NotServiceableDialog.Title"),
                Messages.getString("SetAsideManager.NotServiceableDialog.Message1") + url + Messages.getString("SetAsideManager.NotServiceableDialog.Message2"),
                true, MessageDialog.ERROR_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    private void showUnavailableDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.UnvailableDialog.Title"),
                Messages.getString("SetAsideManager.UnavailableDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    private void showStoreErrorDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.StoreErrorDialog.Title"),
                Messages.getString("SetAsideManager.StoreErrorDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    /**
     * Shows the title and message carried by a SetAsideDialogException.
     */
    private void showStoreErrorDialog(Component owner, String title, String msg)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, title, msg, true, MessageDialog.ERROR_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    /**
     * Only an explicit YES returns true; any other selection keeps the stored state.
     */
    private boolean showRestoreErrorDeleteStateAckDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.RestoreErrorDeleteStateAckDialog.Title"),
                Messages.getString("SetAsideManager.RestoreErrorDeleteStateAckDialog.Message"), true, MessageDialog.ERROR_TYPE, "YES_NO_OPTION");
        dialogVisualizer.showCentered(dlg);
        return "YES_OPTION".equals(dlg.getSelectedOption());
    }

    private void showRestoreErrorDialog(Component owner)
    {
        MessageDialog dlg = MessageDialog.createMessageDialog(owner, Messages.getString("SetAsideManager.RestoreErrorDialog.Title"),
                Messages.getString("SetAsideManager.RestoreErrorDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
        dialogVisualizer.showCentered(dlg);
    }

    /**
     * Listeners run synchronously on the caller's thread; an exception from one skips the rest and
     * reaches the caller's catch block.
     */
    private void fireStateStored(SetAsideState state)
    {
        for (ISetAsideListener l : listenerSupport.getAllListeners()) {
            l.stateStored(state);
        }

    }

    private void fireStateRestored(SetAsideState state)
    {
        for (ISetAsideListener l : listenerSupport.getAllListeners()) {
            l.stateRestored(state);
        }

    }

    private void fireStateDeleted(SetAsideState state)
    {
        for (ISetAsideListener l : listenerSupport.getAllListeners()) {
            l.stateDeleted(state);
        }

    }

	/**
	 * Captures the user id once, at creation, from the login information; it is null when no URL
	 * provider exists.
	 */
	public static class SetAsideContext {
		private Component uiCtx;
		private String userId;

		private SetAsideContext(String userId, Component uiCtx) {
			this.userId = userId;
			this.uiCtx = uiCtx;
		}

		public static SetAsideContext createInstance(Component uiCtx) {
			return new SetAsideContext(resolveCurrentUserId(), uiCtx);
		}

		/**
		 * Creates a context with a null owner component, which is then passed on to the dialogs.
		 */
		public static SetAsideContext createInstance() {
			return createInstance((Component) null);
		}

		public String getUserId() {
			return userId;
		}

		public Component getUIContext() {
			return uiCtx;
		}
	}

	/**
	 * Callbacks that fire only after the matching service operation has succeeded, and each
	 * receives the state involved.
	 */
	public interface ISetAsideListener {
		public void stateStored(SetAsideState state);

		public void stateRestored(SetAsideState state);

		public void stateDeleted(SetAsideState state);
	}
}
