package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A data action to add selected items to a worklist of a specified type. The
 * type of the worklist is determined via the action context's execution
 * context, which must reference at least one worklist context. If there is
 * more than one worklist context, all selected items will be added to each
 * worklist of the encapsulated types.
 */
public class NormalizedAddToWorklistAction implements IDataAction {

	private static final ALogger log = ALogger.getLogger(NormalizedAddToWorklistAction.class);

	@Override
	public boolean isAllowed() {
		return !NormalizedWorklistProviderFactory.get().getProviders().isEmpty();
	}

	@Override
	public String getActionCode() {
		return "ADD_TO_WORKLIST";
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public int perform(IActionContext actionCtx, List<? extends IDataInfo> data) {

		// A null context, null data or an empty selection is a failure (-1), not a no-op, and no
		// worklist is touched.
		if (actionCtx != null && data != null && !data.isEmpty()) {
			List<IWorklistContext> worklistContexts = getWorklistContexts(actionCtx);
			if (!worklistContexts.isEmpty()) {
				// Every context is tried even after one fails; the result is -1 if any add failed,
				// otherwise 0.
				int result = 0;
				for (IWorklistContext context : worklistContexts) {
					if (addToWorklist(actionCtx.getUIContext(), actionCtx.getMonitor(), context, data) < 0) {
						result = -1;
					}
				}
				return result;
			}
		}
		return -1;
	}

	/**
	 * @param uiCtx
	 * @param monitor
	 * @param context
	 * @param data
	 * 
	 * @return the result of the added to worklist action as given by
	 *         {@link IDataAction}, or -1 if {@code context} could
	 *         not be resolved to a known data action performing the add-to
	 *         worklist action.
	 */
	private int addToWorklist(Component uiCtx, Rectangle monitor, IWorklistContext context, List<? extends IDataInfo> data) {
		// Legacy is checked before UWL; a context whose type has no registered provider gets no
		// action code and fails below.
		String actionCode = isLegacyContext(context)
				? getAddToLegacyWorklistActionCode(context.getType())
				: isUWLContext(context) ? getAddToUWLActionCode(context.getType()) : null;
		IDataAction action = actionCode != null ?
				DataActionFactory.getInstance().getActionForCode(actionCode) : null;
		if (action != null) {
			// Each target worklist gets its own action context, so the delegated action sees
			// exactly one worklist context.
			return action.perform(new DefaultActionContext(uiCtx, context, monitor), data);
		} else {
			log.warn("Adding data to worklist of type {} failed! No supporting data action found...", context.getType());
			return -1;
		}
	}

	/**
	 * The execution context represents the type of the worklist, the selected
	 * data gets added to. It contains at least one worklist context that
	 * corresponds to the type of the worklist. If multiple worklist contexts
	 * are provided, this method returns each.
	 * 
	 * @return The worklist contexts as referenced by the action context. The
	 *         list may be empty if no worklist context was set.
	 */
	private static List<IWorklistContext> getWorklistContexts(IActionContext ctx) {
		// The execution context may be a single worklist context or a collection; other elements
		// and other types are ignored.
		Object executionContext = ctx.getExecutionContext();
		List<IWorklistContext> wrkCtxs = new ArrayList<IWorklistContext>();
		if (executionContext instanceof IWorklistContext) {
			wrkCtxs.add((IWorklistContext) executionContext);
		} else if (executionContext instanceof Collection<?>) {
			for (Object o : (Collection<?>) executionContext) {
				// Duplicates are dropped by equals so the same worklist is not added to twice in
				// one perform call.
				if (o instanceof IWorklistContext && !wrkCtxs.contains(o)) {
					wrkCtxs.add((IWorklistContext) o);
				}
			}
		}
		return wrkCtxs;
	}

	/**
	 * Check whether this worklist context is of implementation type
	 * {@link ImplementationType#LEGACY legacy}.
	 * 
	 * @param ctx
	 * @return <code>true</code> if this worklist context is of implementation
	 *         type {@link ImplementationType#LEGACY legacy}, otherwise
	 *         <code>false</code>.
	 */
	private static boolean isLegacyContext(IWorklistContext ctx) {
		INormalizedWorklistProvider provider = NormalizedWorklistProviderFactory.get()
				.getProvider(ctx.getType());
		if (provider != null) {
			return INormalizedWorklistProvider.ImplementationType.LEGACY.equals(provider.getImplementationType());
		} else {
			return false;
		}
	}

	/**
	 * Check whether this worklist context is of implementation type
	 * {@link ImplementationType#UWL UWL}.
	 * 
	 * @param ctx
	 * @return <code>true</code> if this worklist context is of implementation
	 *         type {@link ImplementationType#UWL UWL}, otherwise
	 *         <code>false</code>.
	 */
	private static boolean isUWLContext(IWorklistContext ctx) {
		INormalizedWorklistProvider provider = NormalizedWorklistProviderFactory.get()
				.getProvider(ctx.getType());
		if (provider != null) {
			return INormalizedWorklistProvider.ImplementationType.UWL.equals(provider.getImplementationType());
		} else {
			return false;
		}
	}

	/**
	 * Return the action code of the underlying {@link IDataAction data action}
	 * to create worklist entries of type <code>typeId</code> within the legacy
	 * worklist.
	 * 
	 * @param typeId Type id of the worklist.
	 * 
	 * @return The action code as defined by
	 *         {@link IDataAction#getActionCode()}.
	 */
	public static String getAddToLegacyWorklistActionCode(String typeId) {
		// The type id is not used: every legacy worklist type shares one action code.
		return "ADD_TO_LEGACY_WORKLIST";
	}

	/**
	 * Return the action code of the underlying {@link IDataAction data action}
	 * to create worklist entries of type <code>typeId</code> UWL.
	 * 
	 * @param typeId Type id of the worklist.
	 * 
	 * @return The action code as defined by
	 *         {@link IDataAction#getActionCode()}.
	 */
	public static String getAddToUWLActionCode(String typeId) {
	    // The code is per type, e.g. type "X" gives "ADD_TO_UWL_WORKIST_X"; the registered UWL
	    // action must use this exact spelling.
	    return "ADD_TO_UWL_WORKIST" + "_" + typeId;
	}

}
