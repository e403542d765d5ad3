/*
 * Wraps a VisData and forwards data-object calls to the frame data captured at construction.
 * createObjectInfo builds a copied patient, study, series and object tree for that frame, keyed in
 * four maps the caller shares across calls so repeated frames and shared parents are reused.
 * Missing series, study and patient copies are created and linked to their parents. Objects that
 * are not video, waveform or, unless printing, composite are wrapped in a RenderableDataInfo bound
 * to the VisData.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.lw.datainfo.impl.RootInfo;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.vis.VisData;

import java.util.Map;

import org.dcm4che3.data.Attributes;

/**
 * Wrapper around a {@link VisData} that delegates to its frame data and
 * creates object infos for it.
 * 
 * 
 */
public class ImpaxEEVisObjectData implements IDataObject {

	private VisData visData;
	/**
	 * Taken once at construction; delegating methods use it, while createObjectInfo reads the
	 * frame data again.
	 */
	private IFrameObjectData adapter;
	/**
	 * When true and the view is an ImgView2, the created object info gets an image recreated from
	 * the view's raw data container.
	 */
	private boolean isSecondaryCapture = false;

	public ImpaxEEVisObjectData(VisData visData, boolean secondaryCapture) {
		this.visData = visData;
		this.adapter = visData.getFrameData();
		this.isSecondaryCapture = secondaryCapture;
	}

	public IDataObject getAdapter() {
		return adapter;
	}

	public VisData getVisData() {
		return visData;
	}

	@Override
	public Attributes getDicomObject() {
		return adapter.getDicomObject();
	}

	public IDataInfo getQueryObject() {
		return adapter.getQueryObject();
	}

	public String getKey() {
		return adapter.getKey();
	}

	@Override
	public ISeriesData getParent() {
		return adapter.getParent();
	}

	public void setDicomObject(Attributes dicomObject) {
		adapter.setDicomObject(dicomObject);
	}

	@Override
	public String resolveString(int tag) {
		return adapter.resolveString(tag);
	}

	public Attributes resolveStringEnhanced(int[] hierarchy, int tag) {
		return adapter.resolveStringEnhanced(hierarchy, tag);
	}

	public String[] resolveStrings(int tag) {
		return adapter.resolveStrings(tag);
	}

	/**
	 * Returns null for a frame whose key is already in objectMap, and throws
	 * IllegalArgumentException when the frame data is of another type.
	 */
	IObjectInfo createObjectInfo(boolean forPrinting, Map<String, IDataInfo> patMap, Map<String, IDataInfo> studyMap,
			Map<String, IDataInfo> serieMap, Map<String, IDataInfo> objectMap) {


		IFrameObjectData obj = visData.getFrameData();

		if (obj instanceof ImpaxEEFrameObjectData) {
			IObjectInfo di = ((ImpaxEEFrameObjectData) obj).getFullDataInfo();

			// e.g. 1.2.3_0
			String key = di.getKey() + "_" + obj.getFrameNumber();

			// Keys join data-info key and frame number, so each frame of an object maps once.
			if (objectMap.containsKey(key)) {
				// we have already seen an object in the same composite object
				di = null;
			} else {
				di = createObjectInfoImpl(di, forPrinting, patMap, studyMap, serieMap);
				
				// Attaches the new object to the series copy found by its original parent's key.
				serieMap.get(di.getTreeParent().getKey()).addChild(di);

				objectMap.put(key, di);
			}
			return di;
		}

		throw new IllegalArgumentException("Unknown type");
	}

	private IObjectInfo createObjectInfoImpl(IObjectInfo di, boolean forPrinting, Map<String, IDataInfo> patMap, Map<String, IDataInfo> studyMap,
			Map<String, IDataInfo> serieMap) {
		IDataInfo root = new RootInfo("ROOT");
		
		// Parent levels are copied top-down only where missing; an existing series copy means its
		// study and patient are already linked.
		if (!serieMap.containsKey(di.getTreeParent().getKey())) {
			
			IDataInfo serie = di.getTreeParent().copy(true);
			serieMap.put(serie.getKey(), serie);
			
			if (!studyMap.containsKey(di.getTreeParent().getTreeParent().getKey())) {

				IDataInfo study = di.getTreeParent().getTreeParent().copy(true);
				studyMap.put(study.getKey(), study);
				
				if (!patMap.containsKey(di.getTreeParent().getTreeParent().getTreeParent().getKey())) {
					IDataInfo patient = di.getTreeParent().getTreeParent().getTreeParent().copy(true);
					patMap.put(patient.getKey(), patient);

					root.addChild(patient);
				}
				
				// Links the study to the patient copy found by the study's own parent key, whether
				// just created or from an earlier call.
				patMap.get(study.getTreeParent().getKey()).addChild(study);

			}
			studyMap.get(serie.getTreeParent().getKey()).addChild(serie);
		
		}
		
		String cuid = di.getSOPClassUID();
		// Video and waveform objects, and composite ones unless printing, keep the plain copied
		// info instead of a renderable wrapper.
		if (!UIDUtilities.isType(cuid, UIDType.Video)
				&& !UIDUtilities.isType(cuid, UIDType.Waveform)
				&& (forPrinting || !UIDUtilities.isType(cuid, UIDType.Composite))) {
			IObjectInfo newObj = new RenderableDataInfo(visData, di);
			if (isSecondaryCapture && visData.getView() instanceof ImgView2) {
				ImgView2 imgview = (ImgView2) visData.getView();
				RawDataContainerTokenData rdcToken = new RawDataContainerTokenData(adapter, imgview.getRawDataContainer(), null);
				((RenderableDataInfo) newObj).setImage(rdcToken.recreateImage());
			}
			return newObj;
		} else
			return di;
	}

	public IImageInformation getImageInformation() {
		return adapter.getImageInformation();
	}

	public String getSOPClassUID() {
		return adapter.getSOPClassUID();
	}

	public String getSOPInstanceUID() {
		return adapter.getSOPInstanceUID();
	}

	/**
	 * Caching is a no-op here, as is storeToCache.
	 */
	public void restoreFromCache() {
	}

	public void storeToCache() {
	}

	@Override
	public String getModality() {
		// Modality and series description come from the frame's main frame.
		return adapter.getMainFrame().getModality();
	}
	
	public String getSeriesDescription() {
		return adapter.getMainFrame().getSeriesDescription();
	} 
}
