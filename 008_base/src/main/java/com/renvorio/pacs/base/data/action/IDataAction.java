/*
 * Defines the contract for data actions that are contributed through the DataAction extension
 * point and looked up by string code. Each action reports whether it is allowed, its code and a
 * sort priority, and is run with a context plus a list of data items. The context carries a UI
 * component for dialogs, an execution object whose type depends on the action, and an optional
 * monitor rectangle.
 */
package com.renvorio.pacs.base.data.action;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

public interface IDataAction {

	/**
	 * DataActionFactoryEclipseImpl reads actions from this extension point id.
	 */
	public final static String EXT_PT="com.renvorio.pacs.base.DataAction";
	
	public final static String PRINT_ACTION="PRINT";
	public final static String EXPORT_ORIGINAL_ACTION="EXPORT";
	public final static String OPEN_TEXT_ACTION="OPEN_TEXT";
	public final static String OPEN_IMAGES_ACTION="OPEN_ALL_IMAGES";
	public final static String OPEN_MAMMO_FOR_PROCESSING_DATA_ACTION="OPEN_MAMMO_FOR_PROCESSING_DATA";
	public final static String STORE_ACTION="EXPORT_SC_DIRECT";
	public final static String ADD_TO_WORKLIST_ACTION="ADD_TO_WORKLIST";
	public final static String ADD_TO_LEGACY_WORKLIST_ACTION="ADD_TO_LEGACY_WORKLIST";
	/**
	 * A prefix, not a full code, unlike the other constants.
	 */
	public final static String ADD_TO_UWL_WORKLIST_PREFIX="ADD_TO_UWL_WORKIST";
	public final static String RETRIEVE_OPEN_NEARLINE_ACTION="RETRIEVE_OPEN";
	public final static String RETRIEVE_OPEN_AS_PRIOR_NEARLINE_ACTION="RETRIEVE_OPEN_AS_PRIOR";
	public final static String RETRIEVE_NOTIFY_NEARLINE_ACTION="RETRIEVE";
	
	public boolean isAllowed();
	public String getActionCode();
	/**
	 * DataActionFactory.getActions sorts on this value in ascending order.
	 */
	public int getPriority();
	public int perform(IActionContext ctx,List<? extends IDataInfo> data);
	
	public interface IActionContext {
		// informations for dialog boxes, if required
		public Component getUIContext();
		// objects and data, depends on type of perform
		public Object getExecutionContext();
		/**
		 * May be null, as the two-argument DefaultActionContext constructor leaves it unset.
		 */
		public Rectangle getMonitor();
		}
	
	/**
	 * Immutable holder that simply returns the values given at construction.
	 */
	public class DefaultActionContext implements IActionContext {
		private Component uiCtx;
		private Object performCtx;
		private Rectangle monitor;
		public DefaultActionContext(Component uiContext, Object executionContext) {
			super();
			this.uiCtx=uiContext;
			this.performCtx=executionContext;
			}
		public DefaultActionContext(Component uiContext, Object executionContext, Rectangle monitor) {
			// Chains to the two-argument constructor, then adds the monitor.
			this(uiContext,executionContext);
			this.monitor=monitor;
			}
		@Override
		public Component getUIContext() {
			return this.uiCtx;
			}
		@Override
		public Object getExecutionContext() {
			return this.performCtx;
			}
		@Override
		public Rectangle getMonitor() {
			return this.monitor;
			}
		}
}
