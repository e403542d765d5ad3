package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IStudyData;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

/**
 * Generic interface for performing actions on {@link IDataObject}s
 */
public interface IPerform {

	/**
	 * Get the unique code which is associated to this performer.
	 */
	public String getCode();

	/**
	 * Defines whether specific functionality provided by this perform element should
	 * be displayed within the menu entries of the viewport
	 */
	public boolean isMenuItemCapable();

	/**
	 * The priority defines which perform element is activ if several elements are
	 * "capable" of handing the passed object. The perform element with the higher
	 * priority wins
	 */
	public int getPriority();

	/**
	 * Perform a specific action with the passed objects.
	 */
	public IPerformResult perform(IPerformContext performContext, Collection<? extends IDataObject> dataObjects);

	/**
	 * Perform a specific action with the passed objects.
	 */
	public IPerformResult performOnData(IPerformContext performContext, List<? extends IDataInfo> dataObjects);

	/**
	 * Checks if there's a StoreNode available to store the passed StudyData to.
	 */
	public boolean canInferStoreTargetNode(IStudyData studyData);

	/**
	 * Outcome of a perform call; carries an optional store handler so the caller can wait on and
	 * report a store it started.
	 */
	public interface IPerformResult {

		/**
		 * The performer tried to execute a store operation, this method returns the
		 * store handler to wait for the result in order to inform the operator about
		 * the result.
		 * 
		 * @return the store handler used to execute the store operation or
		 *         <code>null</code> if the operation was cancelled or no store
		 *         operation was needed
		 */
		public IStoreHandler getStoreHandler();

		/**
		 * @return The return code can be used to inform the calling context about
		 *         follow up operations.
		 */
		public int getReturnCode();
	}

	/**
	 * Immutable result holder; both fields are fixed at construction.
	 */
	public class DefaultPerformResult implements IPerformResult {

		private final IStoreHandler storeHandler;
		private final int returnCode;

		/**
		 * Use when no store operation was started; the store handler is then null.
		 */
		public DefaultPerformResult(int returnCode) {
			this(returnCode, null);
		}

		public DefaultPerformResult(int returnCode, IStoreHandler storeHandler) {
			this.returnCode = returnCode;
			this.storeHandler = storeHandler;
		}

		@Override
		public int getReturnCode() {
			return this.returnCode;
		}

		@Override
		public IStoreHandler getStoreHandler() {
			return this.storeHandler;
		}
	}

	/**
	 * Gives a performer the window to parent dialogs on and an opaque execution context it may
	 * cast as it needs.
	 */
	public interface IPerformContext {
		/**
		 * Returns the UI context in which the actions are processed.
		 */
		public Component getUIContext();

		/**
		 * Returns a task context in which the actions are processed.
		 */
		public Object getExecutionContext();
	}

	/**
	 * Plain holder; either context may be null, and nothing here checks it.
	 */
	public class DefaultPerformContext implements IPerformContext {

		Component uiCtx;
		Object performCtx;

		public DefaultPerformContext(Component uiContext, Object executionContext) {
			this.uiCtx = uiContext;
			this.performCtx = executionContext;
		}

		@Override
		public Component getUIContext() {
			return this.uiCtx;
		}

		@Override
		public Object getExecutionContext() {
			return this.performCtx;
		}

	}

}
