package com.renvorio.pacs.listtext.lta.print.action;

import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.print.Bag;
import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.lta.print.PrintManager;
import com.renvorio.pacs.security.permission.Permissions;

import java.awt.Component;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class PrintAction implements IDataAction {

	private PrintManager manager = null;

	/**
	 * Checks whether the action is allowed.
	 * 
	 * @see com.renvorio.pacs.security.permission.Permissions#isAllowed(String)
	 * 
	 * @return true if action is allowed, false otherwise.
	 */
	public boolean isAllowed() {
		if (!Permissions.getInstance().isAllowed("Print")) return false;
		
		return true;
	}

	/**
	 * Returns the name of this action
	 */
	public String getActionName() {
		return Messages.getString("PrintAction.PrintContextMenu");
	}

	/**
	 * Returns the name of this action
	 */
	public String toString() {
		return getActionName();
	}
	
	/**
	 * Returns the icon to be used on a button.
	 */
	public Icon getActionIcon() {
		return null;
	}
	
	/**
	 * Returns the action code of this action.
	 * 
	 * @return the action code
	 */
	public String getActionCode() {
		return "PRINT";
	}

	public int getPriority() {
		return 80;
	}
	
	/**
	 * Calls the manager to show the Dialog. 
	 */
	public int perform(IActionContext ctx, List<? extends IDataInfo> data) {
		// A null context is accepted; then there is no parent component, no monitor and no tagged
		// images or formats.
		Component parent  = (ctx != null) ? ctx.getUIContext() : null;
		manager = Bag.getInstance().getManager();
		
		// Studies are registered with the cache for the lifetime of the dialog and unregistered
		// once it returns.
		IDicomCache cache = DicomCacheFactory.getInstance().getDicomCache();
		List<IStudyInfo> studies = DataInfoUtilities.getLevel(data, IStudyInfo.class);
		studies.forEach(study -> cache.registerStudyUsage(study.getKey(),
			null));
		
		Map<String, BitSet> taggedImages = null;
		int[] formats = null;
		
		// Work out data passed in the IActionContext.
		if(ctx != null && ctx.getExecutionContext() instanceof Map<?, ?>) {
			taggedImages = (Map<String, BitSet>) ctx.getExecutionContext();
		}		
		if(ctx != null && ctx.getExecutionContext() instanceof Object[]) {
			Object[] params = (Object[]) ctx.getExecutionContext();
			if(params.length > 0 && params[0] instanceof Map<?, ?>) {
				taggedImages = (Map<String, BitSet>) params[0];
			}
			if(params.length > 1 && params[1] instanceof int[]) {
				formats = (int[]) params[1];
			}
		}
		
		// Blocks until the modal dialog closes. If it throws, the study usages registered above
		// are never unregistered.
		int toReturn = manager.showModalDialog(parent, ctx == null ? null : ctx.getMonitor(), data, taggedImages, formats);
		
		studies.forEach(study -> cache.unregisterStudyUsage(study.getKey(), null));
		return toReturn;
		
	}
	
}
