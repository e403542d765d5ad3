/*
 * Hands out the data handler services: the store, retriever and perform actions come from
 * singletons, while the fetcher is built anew on each call. createRenderableObjects turns views
 * into exportable data objects. It wraps directly renderable views and captures the rest as
 * secondary-capture series, one capture per display, whose image frames are then wrapped again as
 * views.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.pacs.impaxee.data.fetcher.IDataHandlerProvider;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.fetcher.IRetriever;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEVisObjectData;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.SeqFactory;
import com.dordarex.jvision.vis.VisData;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The instance that provides the java access to functions of the data handler module
 */
public class DataHandlerProvider implements IDataHandlerProvider {

	/**
	 * Each call constructs a new DataFetcherManager, which registers one more idle listener.
	 */
	public IFetcher getFetcher() {
		return new DataFetcherManager();
	}
	
	public IStore getStore() {
		return DataStoreManager.getInstance();
	}

	public IRetriever getRetriever() {
		return DataRetrieveManager.INSTANCE;
	}

	public Collection<IPerform> getDataPerforms() {
		return DataPerformManager.getInstance().getPerforms();
	}
	
	public IPerform getDataPerform(String code) {
		return DataPerformManager.getInstance().getPerform(code);
	}

	/**
	 * Worked example: a renderable view v1 on display 5 is wrapped at once. Non-renderable views
	 * v2 and v3 on display 5 and v4 on display 7 form two groups, each captured separately and
	 * appended after all direct views; the order of the groups follows HashMap iteration.
	 */
	public List<IDataObject> createRenderableObjects(List<VisData> data) {
		List<IDataObject> printObj = new ArrayList<IDataObject>();
		// views that cannot be rendered directly, grouped by display
		Map<Integer, List<VisData>> displays = new HashMap<Integer, List<VisData>>();
		for (Iterator<VisData> it = data.iterator(); it.hasNext();) {
			VisData el = it.next();
			if (el.getView().isRenderableForExport()){
				// Directly renderable views are wrapped with the flag false, while captured frames
				// below get true.
				printObj.add(new ImpaxEEVisObjectData(el,false));
			} else {
				int id = el.getParent().getID();
				List<VisData> list = displays.get(id);
				if (list == null){
					list = new ArrayList<VisData>();
					displays.put(id, list); 
				}
				list.add(el);
			}
		}
		for (List<VisData> el : displays.values()) {
			Collection<ISeriesData> seriesData = SeqFactory.captureViewsAsSeriesData(el, View.OverlayMode.PRINT_BURN_ROI);
			for (ISeriesData serieData : seriesData) {
				serieData.setSecondaryCaptureSaved(true);
				// Views are grouped by parent ID, so the first view's parent supplies the display
				// set for the whole group.
				IDisplaySet ds = el.get(0).getParent().getDisplaySet();
				for (IObjectData obd : serieData.getObjects()) {
					// only image object data is turned into vis data
					if (obd instanceof com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData) {
						com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData ieeobd = (com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData) obd;
						for (IFrameObjectData fod  : ieeobd.frames()) {
							ImgView2 imgView2 = new ImgView2(fod, ds);
							VisData vis = new VisData(null, imgView2, new Dimension(fod.getColumns(), fod.getRows()));
							imgView2.setVis(vis);
							printObj.add(new ImpaxEEVisObjectData(vis,true));
						}
					}
				}
			}
		}
		return printObj;
	}
	
}
