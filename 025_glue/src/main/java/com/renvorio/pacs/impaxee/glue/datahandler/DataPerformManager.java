/*
 * Builds a code-keyed registry of IPerform actions on the first getInstance call. The registry
 * holds one Perform adapter per allowed data action from DataActionFactory, then ADD_TO_WORKLIST
 * unconditionally and EXPORT_SC_DIRECT. Perform converts data objects or data infos into the info
 * lists its wrapped IDataAction expects and passes a monitor rectangle when a UI context exists.
 * SCPerform stores the given objects under their study through the data store and, through a store
 * listener, shows an error or sends an export notification once the job ends.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.store.IStoreListener;
import com.renvorio.pacs.data.shared.store.StoreProviderFactory;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.renvorio.pacs.impaxee.glue.data.DataObjectUtilities;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEFrameObjectData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEESeriesData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.listtext.lta.util.SendExportNotification;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IStudyData;
import com.dordarex.gui.util.LocationUtil;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.util.message.Message;

import org.dcm4che3.data.Tag;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The manager for IPerforms
 */
public class DataPerformManager {

	private static DataPerformManager instance = null;

	/**
	 * Insertion-ordered, so getPerforms lists actions in factory order; both accessors return live
	 * views of this map.
	 */
	private Map<String, IPerform> performs = new LinkedHashMap<String, IPerform>();

	private DataPerformManager() {
		for (IDataAction dataAction : DataActionFactory.getInstance().getActions()) {
			if (dataAction.isAllowed()) {
				performs.put(dataAction.getActionCode(), new Perform(dataAction));
			}
		}
		// Added even when that action is not allowed; if it was already put above, this replaces
		// the value but keeps its original position.
		performs.put("ADD_TO_WORKLIST", new Perform(DataActionFactory.getInstance().getActionForCode("ADD_TO_WORKLIST")));
		performs.put("EXPORT_SC_DIRECT", new SCPerform());
	}

	/**
	 * Synchronized so that concurrent first calls build only one manager.
	 */
	synchronized public static DataPerformManager getInstance() {
		if(instance==null) {
			instance = new DataPerformManager();
		}
		return instance;
	}

	public Collection<String> getPerformCodes() {
		return performs.keySet();
	}

	public Collection<IPerform> getPerforms() {
		return performs.values();
	}

	public IPerform getPerform(String code) {
		return performs.get(code);
	}


	/**
	 * A null perform context yields a null action context; monitor may be null when there is no UI
	 * context.
	 */
	private static IDataAction.IActionContext createActionContext(IPerform.IPerformContext ctx, Rectangle monitor) {
		return ctx == null ? null : new IDataAction.DefaultActionContext(ctx.getUIContext(), ctx.getExecutionContext(), monitor);
	}

	private abstract class PerformAdapter implements IPerform {

		/**
		 * True only for ImpaxEEStudyData with a study info for which the store provider infers a
		 * target node; any exception while inferring counts as false.
		 */
		public boolean canInferStoreTargetNode(IStudyData data) {
			if(data instanceof ImpaxEEStudyData) {
				IStudyInfo studyInfo = ((ImpaxEEStudyData) data).getDataInfo();
				if(studyInfo==null) {
					return false;
				}
				try {
					ISendNode sendNode = StoreProviderFactory.getInstance().getStoreProvider().inferStoreTargetNode(studyInfo);
					return sendNode!=null;
				} catch(Exception e) {
					return false;
				}
			} else {
				return false;
			}
		}

	}

	private class Perform extends PerformAdapter {

		private IDataAction dataAction;

		public Perform(IDataAction action) {
			this.dataAction = action;
		}

		public String getCode() {
			return dataAction.getActionCode();
		}

		public int getPriority() {
			return dataAction.getPriority();
		}

		/**
		 * Reports the action's isAllowed at call time; construction already filtered on it, except
		 * for ADD_TO_WORKLIST.
		 */
		public boolean isMenuItemCapable() {
			return dataAction.isAllowed();
		}

		public IPerformResult perform(IPerformContext ctx, Collection<? extends IDataObject> data) {
			Rectangle monitor = null;
			// The monitor under the mouse pointer is found by probing a 1x1 area at the pointer's
			// location.
			if(ctx!=null && ctx.getUIContext()!=null) {
				monitor = LocationUtil.getAbsoluteMonitorRectangle(LocationUtil.getCurrentAbsoluteMousepointerLocation(),
						new Dimension(1, 1));
			}

			List<? extends IDataInfo> infos = null;
			// Worklist and print actions need their own info conversion; all other codes receive
			// plain object infos.
			if("ADD_TO_WORKLIST".equals(getCode())) {
				infos = DataObjectUtilities.createDataInfosForWorklist(data);
			} else if("PRINT".equals(getCode())) {
				infos = DataObjectUtilities.createObjectInfosForPrinting(data);
			} else {
				infos = DataObjectUtilities.createObjectInfos(data);
			}
			return new DefaultPerformResult(dataAction.perform(createActionContext(ctx, monitor), infos));
		}

		public IPerformResult performOnData(IPerformContext ctx, List<? extends IDataInfo> data) {
			Rectangle monitor = null;
			if(ctx!=null && ctx.getUIContext()!=null) {
				monitor = LocationUtil.getAbsoluteMonitorRectangle(LocationUtil.getCurrentAbsoluteMousepointerLocation(),
						new Dimension(1, 1));
			}
			// Only object-level infos are passed on, and those without instance info are removed
			// first.
			List<IObjectInfo> objects = DataInfoUtilities.getLevel(data, IObjectInfo.class);
			objects.removeIf(e->e.getInstanceInfo() == null);
			return new DefaultPerformResult(dataAction.perform(createActionContext(ctx, monitor), objects));
		}

		@Override
		public String toString() {
			return dataAction.toString();
		}

	}
	
	private class SCPerform extends PerformAdapter {
		private ALogger log = ALogger.getLogger(SCPerform.class);

		public String getCode() {
			return "EXPORT_SC_DIRECT";
		}

		public int getPriority() {
			return 0;
		}

		/**
		 * Always -1 for info lists, which this action does not handle.
		 */
		public IPerformResult performOnData(IPerformContext ctx, List<? extends IDataInfo> data) {
			// not supported
			return new DefaultPerformResult(-1);
		}
		public IPerformResult perform(IPerformContext ctx, Collection<? extends IDataObject> data) {
			// Without an SC storage license nothing is stored, yet the result is still 1, with no
			// handler.
			if (!StorageLicense.canStoreSC()){
				log.info("SC Not stored due to licensing");
				return new DefaultPerformResult(1);				
			}
			

			ImpaxEEFrameObjectData fod = null;
			IDataObject frameData = null;
			IStudyInfo study = null;
			IStoreHandler handler=null;

			// Null data skips all work and returns 1 with a null handler.
			if(data!=null){
				Iterator<?> i = data.iterator();
				// The study comes from the first object only: for a frame, the parent two levels
				// above its main frame, and for a series, its parent. For any other type the study
				// stays null and is passed on as null.
				if (i.hasNext()) frameData = (IDataObject) i.next();
				if (frameData instanceof ImpaxEEFrameObjectData) {
					fod = (ImpaxEEFrameObjectData) frameData;
					study = ((ImpaxEEStudyData) fod.getMainFrame().getParent().getParent()).getDataInfo();
				}
				else if (frameData instanceof ImpaxEESeriesData){
					study = ((ImpaxEEStudyData) ((ImpaxEESeriesData) frameData).getParent()).getDataInfo();
				}
				
				// UIDs are collected before storing so that the success notification can name
				// every stored instance.
				List<String> sopInstanceUIDs = new ArrayList<String>(data.size());
				for (IDataObject obj : data) {
					String uid = obj.getDicomObject().getString(Tag.SOPInstanceUID);
					sopInstanceUIDs.add(uid);
				}
				
				// store the mapped infos and copy their source back to differing originals
				Map<IObjectInfo, IObjectInfo> map = DataObjectUtilities.createObjectInfoMap(data);
				handler = DataManager.getInstance().getDataStore().storeDataInfos(map.keySet(), study, null);
				for (Map.Entry<IObjectInfo, IObjectInfo> me : map.entrySet()) {
					if (me.getKey() != me.getValue()) {
						me.getValue().setSource(me.getKey().getSource());
					}
				}
				
				// A null handler gives -1; otherwise the callback registers itself on the handler
				// in its constructor, so no reference to it is kept here.
				if (handler==null){
					return new DefaultPerformResult(-1);
				} else {
					new StoreCallback(handler, sopInstanceUIDs);
				}
				
			}
			return new DefaultPerformResult(1,handler);
		}

		/**
		 * Listens for the end of the store job: FAILED shows a localized error message, FINISHED
		 * sends an export notification for the collected SOP instance UIDs, and other states are
		 * ignored.
		 */
		private class StoreCallback implements IStoreListener {
			private List<String> sopInstanceUIDs;

			public StoreCallback(IStoreHandler handler, List<String> sopInstanceUIDs) {
				this.sopInstanceUIDs = sopInstanceUIDs;
				handler.addStoreListener(this);
			}

			private void handleError() {
				Message.error(Messages.getString("DataPerformManager.StoreFailed")); //$NON-NLS-1$
			}
			
			private void handleSuccess() {
				SendExportNotification.sendExportNotification(sopInstanceUIDs);
			}

			public void storeStateChanged(JobState newState) {
				if(newState == JobState.FAILED) {
					handleError();
				} else if(newState == JobState.FINISHED) {
					handleSuccess();
				}
			}
		}

		public boolean isMenuItemCapable() {
			return true;
		}

		
	}
}
