/*
 * Gathers presentation states from several views into one PresentationStatePool per study, all
 * sharing the same creator, label, description, type and creation date. addVisData takes a view's
 * own state when its view has a provider for the type. When the view has no provider, it borrows
 * the state of a similar view in the same parent through HijackingPresentationState, which keeps
 * the target view's identity and VOI handling and carries no annotations. Afterwards callers read
 * DICOM datasets, annotated images or object data, or store every pool in its study.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.vis.VisData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.VR;

public class PresentationStatePoolCollector {
    
	/**
	 * Keyed by study in a HashMap, so the order in which pools are visited is unspecified.
	 */
	private final Map<IStudyData, PresentationStatePool> psps;
    private final String label;
    private final String creator;
    private final String description;
    private final PresentationStateType type;
    /**
     * Fixed once at construction and given to every pool, so all created objects carry the same
     * creation date.
     */
    private final Date creationDate = new Date();
    private boolean isMissingData;
    
    public PresentationStatePoolCollector(String creator,
        String label, String description, PresentationStateType type) {
        this.psps = new HashMap<>();
        this.label = label;
        this.creator = creator;
        this.description = description;
        this.type = type;
    }

    public Date getCreationDate() {
        return creationDate;
    }
    
    /**
     * The study is the grandparent of the view's frame data.
     */
    public void addVisData(VisData vd) {
        IStudyData study = vd.getFrameData().getParent().getParent();
        IPresentationStateProvider psv = vd.getView()
                .getPresentationStateProvider(type);
        IPresentationState ps;
        if (psv != null) {
            ps = psv.getPresentationState();
        } else {
        	ps = hijackPresentationStateOfOtherView(vd);
        }
        if (ps != null) {
            addPresentationStateProvider(study, ps);
        }
        else {
            // Overwritten on each call that yields no state: it is true only when the view had a
            // provider that returned nothing. A failed borrow sets it to false, and calls that do
            // yield a state leave it unchanged.
            isMissingData = psv != null;
        }
    }
    
	/**
	 * Pools are created lazily, one per study, always starting with the colour flag off.
	 */
	private void addPresentationStateProvider(IStudyData study, IPresentationState psv) {
        PresentationStatePool psp = psps.get(study);
        if (psp == null) {
            psp = new PresentationStatePool(study, false, creator, label,
                description, creationDate, type);
            psps.put(study, psp);
        }
        psp.addPresentationState(psv);
    }
    
    public List<Attributes> getPresentationStateDicomObjects() {
        List<Attributes> l = new ArrayList<>();

        for (PresentationStatePool psp : psps.values()) {
            List<SoftcopyPresentationStateInformationObject> spsios = psp
                    .getPresentationStateObjects();
            for (SoftcopyPresentationStateInformationObject spsio : spsios) {
                Attributes ds = spsio.toDataset();
                // Each dataset gets attribute 0002,0010 set to the same UID the pool uses when it
                // creates object data.
                ds.setString(0x0002_0010, VR.UI, "1.2.840.10008.1.2.1");
                l.add(ds);
            }
        }
        return l;
    }
    
    /**
     * Within each pool, annotation references are merged by SOP instance UID. The first image seen
     * for a UID is kept, and each later one with non-null frames overwrites the frames of the kept
     * image. For example, references to the same UID with frames [1] and then [3] leave the kept
     * image with [3]. Pools without any annotated image are left out.
     */
    public List<Pair<IStudyData,Set<ReferencedImage>>> getImagesWithAnnotations(){
    	List<Pair<IStudyData,Set<ReferencedImage>>> annotatedImages = new ArrayList<>(1);
    	for (PresentationStatePool psp : psps.values()) {
    		Map<String,ReferencedImage> referencedImageMap = new HashMap<>(5);
    		List<SoftcopyPresentationStateInformationObject> presentationStateObjects = psp.getPresentationStateObjects();
    		for(SoftcopyPresentationStateInformationObject presentationStateObject: presentationStateObjects){
    			
    			GraphicAnnotationModule annotationModule = presentationStateObject.getModule(GraphicAnnotationModule.class);
    			
    			if( annotationModule != null){
    				List<GraphicAnnotation> annotations = annotationModule.graphicAnnotations();
    				for(GraphicAnnotation annotation : annotations){
    					Collection<ReferencedImage> images = annotation.referencedImages().values();
    					for(ReferencedImage image: images){

    						if(referencedImageMap.containsKey(image.getSOPInstanceUID())){
    							if( image.getFrames() != null ){
    								ReferencedImage originalImage = referencedImageMap.get(image.getSOPInstanceUID());
    								originalImage.setFrames(image.getFrames());
    							}
    						}else{
    							referencedImageMap.put(image.getSOPInstanceUID(), image);
    						}
    					}
    				}
    			}
    		}
    		if( referencedImageMap.size() > 0 ){
    			annotatedImages.add(new ImmutablePair<>(psp.getStudyData(), new HashSet<>(referencedImageMap.values())));
    		}
			
		}
	return annotatedImages;
    	
    }

    public void storeInStudies(int displaySetID) {
        for (PresentationStatePool psp : psps.values()) {
            psp.storeInStudy(displaySetID);
        }
    }

    /**
     * Each list is rebuilt by the pool, which refreshes every object data from its current
     * dataset.
     */
    public Map<IStudyData, List<IObjectData>> getObjectData() {
        Map<IStudyData, List<IObjectData>> objectData = new HashMap<>();
        for (PresentationStatePool psp : psps.values()) {
            objectData.put(psp.getStudyData(), psp.getObjectDatas());
        }
        return objectData;
    }
    
    public boolean isEmpty() {
        return psps.isEmpty();
    }

    public boolean isMissingData() {
        return isMissingData;
    }

	/**
	 * Returns null when no other view is found, that view has no provider, or its provider returns
	 * no state.
	 */
	private IPresentationState hijackPresentationStateOfOtherView(VisData vd) {
		VisData otherVis = getOtherVisDataForHijackingPresentationState(vd);
		if (otherVis != null) {
			IPresentationStateProvider provider = otherVis.getView().getPresentationStateProvider(type);
			if(provider != null) {
				IPresentationState ps = provider.getPresentationState();
				if (ps != null) {
					return new HijackingPresentationState(ps, vd, otherVis.getFrameData().getRawDataContainer().getPixelDataFrame());
				}
			}
		}
		return null;
	}
	
	/**
	 * Prefers another view in the same parent that is fully loaded and has the same rows and
	 * columns. Failing that, it falls back to the parent's first view, which may be this view
	 * itself or differ in size.
	 */
	private VisData getOtherVisDataForHijackingPresentationState(VisData vd) {
		IFrameObjectData frame = vd.getFrameData();
		int rows = frame.getRows();
		int columns = frame.getColumns();
		for(VisData otherVis : vd.getParent().getVis()) {
			IFrameObjectData otherFrame = otherVis.getFrameData();
			if(otherVis != vd && otherFrame.isFullyLoaded() && otherFrame.getRows() == rows && otherFrame.getColumns() == columns) {
				return otherVis;
			}
		}
		return vd.getParent().getFirstVis();
	}

	/**
	 * Forwards size, LUTs, spatial transformation and displayed area to the borrowed state. The
	 * series UID and referenced image come from the target view, so the references point at this
	 * view's image rather than at the lender's.
	 */
	private static class HijackingPresentationState implements IPresentationState {
		private IPresentationState ps;
    	private VisData vd;
		private IPixelDataFrame pdf;
		/**
		 * pdf is the lender's pixel data frame and is used only for the first VOI LUT request.
		 */
		public HijackingPresentationState(IPresentationState ps, VisData vd, IPixelDataFrame pdf) {
			this.ps = ps;
			this.vd = vd;
			this.pdf = pdf;
		}
		
		@Override
		public String getSeriesInstanceUID() {
			return vd.getSequenceData().getSeriesInstanceUID();
		}

		@Override
		public ReferencedImage createReferencedImage() {
			ReferencedImage refImage = new ReferencedImage();
	        refImage.setSOPClassUID(vd.getImageInformation().getSOPClassUID());
	        refImage.setSOPInstanceUID(vd.getImageInformation().getSOPInstanceUID());
				if (vd.getFrameData().getMainFrame().getFrameCount() != 1) { // single-frame images get no frame number
					// Frame numbers are stored 1-based, so frame number 0 is referenced as frame
					// 1.
					refImage.setFrame(vd.getFrameData().getFrameNumber() + 1);
				}
	        return refImage;
		}

		@Override
		public int getRows() {
			return ps.getRows();
		}

		@Override
		public int getColumns() {
			return ps.getColumns();
		}

		@Override
		public ModalityLUT getModalityLUT() {
			return ps.getModalityLUT();
		}

		@Override
		public PresentationLUT getPresentationLUT() {
			return ps.getPresentationLUT();
		}

		/**
		 * The lender's pixel data is handed over once and then cleared, so any later call passes
		 * null to the view. For MR images, the view may build a VOI LUT from that pixel data.
		 * Otherwise, or when the view returns null, the borrowed state's LUT is used.
		 */
		@Override
		public IVOILUT getVOILUT(boolean temporaryState) {
			IImageInformation ii = vd.getImageInformation();
			IPixelDataFrame hijeckedPDF = pdf;
			pdf = null;
			if(ii.getImageClass() == IImageInformation.ImageClass.MR) {
				IVOILUT voiLUT = vd.getView().createVOILUTForHijackedPresentationState(temporaryState, hijeckedPDF);
				if(voiLUT != null) {
					return voiLUT;
				}
			}
			return ps.getVOILUT(temporaryState);
		}

		@Override
		public boolean isIndexedColor() {
			return ps.isIndexedColor();
		}

		@Override
		public List<GraphicAnnotation> getGraphicAnnotations(List<GraphicLayer> graphicLayers,
				PresentationStateType type) {
			// Annotations of the lender are not copied onto this image; addPresentationState
			// treats null as nothing to add.
			return null;
		}

		@Override
		public SpatialTransformationModule createSpatialTransformationModule() {
			return ps.createSpatialTransformationModule();
		}

		@Override
		public DisplayedArea createDisplayedArea() {
			return ps.createDisplayedArea();
		}
		
	}
}
