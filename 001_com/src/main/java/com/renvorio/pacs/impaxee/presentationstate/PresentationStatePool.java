/*
 * Collects the presentation states of one study into shared softcopy presentation state objects,
 * one per distinct combination of rows, columns, modality LUT, presentation LUT and spatial
 * transformation. addPresentationState finds or creates the matching PresentationState through
 * check. The first creation makes the PR series, and each creation makes a new object data entry
 * and links it to a series-level parent object that carries identification, equipment and series
 * description. Each PresentationState builds its object lazily from that parent, and the pool then
 * adds image references, displayed areas, VOI LUTs and graphic annotations to it. storeInStudy
 * hands the finished objects to the study's frame presentation state container.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.GeneralEquipmentModule;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedAreaModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayerModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateIdentificationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyPresentationLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.GeneralSeriesModule;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPresentationStateObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.dcm4che3.data.Tag;

public class PresentationStatePool {
    private final static ALogger log = ALogger.getLogger(PresentationStatePool.class);

    /**
     * One pool entry, identified by the six values given to its constructor, owning the
     * presentation state object and the object data it is written to.
     */
    private static class PresentationState {
        private int rows, columns;
        private ModalityLUT modalityLUT;
        private PresentationLUT presentationLUT;
        private SpatialTransformationModule stm;
        private String instanceUID;

        /**
         * Stays null until the first getPresentationStateObject call; afterwards the same instance
         * is returned and extended.
         */
        private SoftcopyPresentationStateInformationObject sps = null;
        private IObjectData objectData;
        /**
         * Set by initPresentationState to the pool's series-level object and consumed when the
         * object is first built.
         */
        private SoftcopyPresentationStateInformationObject parentSPS;

        public PresentationState(int rows, int columns, ModalityLUT modalityLUT,
                PresentationLUT presentationLUT, SpatialTransformationModule stm,
                String instanceUID) {
            this.stm = stm;
            this.rows = rows;
            this.columns = columns;
            this.modalityLUT = modalityLUT;
            this.presentationLUT = presentationLUT;
            this.instanceUID = instanceUID;
        }

        /**
         * Matches only if every one of the six values matches; each object-valued field is
         * compared through CompareUtils.equals.
         */
        public boolean equals(int rows, int columns, ModalityLUT modalityLUT,
                PresentationLUT presentationLUT, SpatialTransformationModule stm,
                String instanceUID) {
            if (!CompareUtils.equals(this.instanceUID, instanceUID))
                return false;
            if (this.rows != rows)
                return false;
            if (this.columns != columns)
                return false;
            if (!CompareUtils.equals(stm, this.stm))
                return false;
            if (!CompareUtils.equals(this.modalityLUT, modalityLUT))
                return false;
            if (!CompareUtils.equals(this.presentationLUT, presentationLUT))
                return false;

            return true;
        }

        /**
         * The first call wraps the parent object in a SharedSoftcopyPS, initialises it and creates
         * its SOP common module from the object data's DICOM object. It then adds only those LUT
         * and spatial transformation modules whose values are non-null. The spatial transformation
         * is passed to copy on a module owned by the new object.
         */
        public SoftcopyPresentationStateInformationObject getPresentationStateObject() {
            if (sps == null) {
                SoftcopyPresentationStateInformationObject spsio = new SharedSoftcopyPS(parentSPS);
                spsio.init(true);
                spsio.getModuleCreate(SOPCommonModule.class,
                        objectData.getDicomObject());

                if (modalityLUT != null)
                    spsio.getModuleCreate(ModalityLUTModule.class).setModalityLUT(
                            modalityLUT);
                if (presentationLUT != null)
                    spsio.getModuleCreate(SoftcopyPresentationLUTModule.class)
                            .setPresentationLUT(presentationLUT);
                if (stm != null)
                    spsio.getModuleCreate(SpatialTransformationModule.class).copy(
                            stm);

                // Once built, the object no longer needs the parent reference, and later calls go
                // straight to the cached sps.
                parentSPS = null;
                sps = spsio;
            }
            return sps;
        }

        public void setParentPresentationStateObject(
                SoftcopyPresentationStateInformationObject sps) {
            this.parentSPS = sps;
        }

        public void setObjectData(IObjectData objectData) {
            this.objectData = objectData;
        }

        /**
         * Reloads the object data from the current dataset on every call, so it reflects all
         * references and annotations added since. It requires getPresentationStateObject to have
         * run, because it reads sps directly.
         */
        public IObjectData getObjectData() {
            objectData.initFromDicomObject(sps.toDataset());
            return objectData;
        }
    }

    /**
     * Searched linearly by check; entries are never removed.
     */
    private List<PresentationState> psTable;
    private IStudyData studyData;
    private ISeriesData seriesData;
    /**
     * The information object of the first object data created in this pool; every
     * PresentationState of the pool gets it as its parent.
     */
    private SoftcopyPresentationStateInformationObject seriesSPS;

    /**
     * Starts with the constructor value and is only ever switched on, never back off. Objects
     * created after the switch get the other class UID from getClassUID.
     */
    private boolean color;
    private String label;
    private String creator;
    private String description;
    private Date date;
    private final PresentationStateType type;

    PresentationStatePool(IStudyData studyData, boolean color, String creator, String label,
        String description, Date date, PresentationStateType type) {
        this.color = color;
        this.studyData = studyData;
        psTable = new Vector<>();
        this.label = label;
        this.creator = creator;
        this.description = description;
        this.date = date;
        this.type = type;
    }

    /**
     * Returns the first entry whose six values match. Otherwise it creates, initialises and then
     * appends a new one. Because initialisation runs before the add, a failure (thrown as
     * IllegalStateException) leaves the table unchanged.
     */
    private PresentationState check(int rows, int columns, ModalityLUT modalityLUT,
            PresentationLUT presentationLUT, SpatialTransformationModule stm,
            String instanceUID) {
        for (PresentationState pst : psTable) {
            if (pst.equals(rows, columns, modalityLUT, presentationLUT, stm, instanceUID))
                return pst;
        }

        PresentationState pst = new PresentationState(rows, columns, modalityLUT,
                presentationLUT, stm, instanceUID);
        initPresentationState(pst);
        psTable.add(pst);
        return pst;
    }

    public IStudyData getStudyData() {
        return studyData;
    }

    /**
     * Calling this builds any presentation state object that has not been built yet.
     */
    public List<SoftcopyPresentationStateInformationObject> getPresentationStateObjects() {
        List<SoftcopyPresentationStateInformationObject> l = new Vector<>();
        for (PresentationState ps : psTable) {
            l.add(ps.getPresentationStateObject());
        }
        return l;
    }

    public List<IObjectData> getObjectDatas() {
        List<IObjectData> l = new Vector<>();
        for (PresentationState ps : psTable) {
            l.add(ps.getObjectData());
        }
        return l;
    }

    /**
     * With no study, it logs an error and stores nothing. For a temporary type, it first removes
     * the temporary states already held for this display set, so repeated temporary saves replace
     * the earlier ones instead of piling up.
     */
    public void storeInStudy(int displaySetID) {
        if (studyData == null) {
            log.error("studyData in " + getClass().getName() + "[" + date + ", "
                + description + ", " + creator + "] is null! Omitting storing PR in study.");
        } else {
        	if (type.isTemporary()) {
    			studyData.getFramePresentationStateProviderContainer().removeTemporaryPresentationStates(displaySetID);
    		}
            for (PresentationState ps : psTable) {
                studyData.getFramePresentationStateProviderContainer().add(ps.getPresentationStateObject(),
                	type.isTemporary(), displaySetID);
            }
        }
    }

    /**
     * Merges one view's state into the pool: it picks or creates the object for the view's LUTs
     * and geometry, then attaches this image's reference to the object, its displayed area, its
     * VOI LUT and its annotations.
     */
    void addPresentationState(IPresentationState psv) {
        String seriesInstanceUID = psv.getSeriesInstanceUID();

        ReferencedImage refImage = psv.createReferencedImage();
        ModalityLUT ml = psv.getModalityLUT();
        PresentationLUT pl = psv.getPresentationLUT();
        // The temporary flag is passed through so the provider can return the VOI LUT that fits
        // the kind of state being saved.
        IVOILUT vl = psv.getVOILUT(type.isTemporary());

        if (psv.isIndexedColor()) {
            color = true;
        }

        int rows = psv.getRows();
        int columns = psv.getColumns();
        SpatialTransformationModule stm = psv.createSpatialTransformationModule();

        // The instance UID passed here is null, so grouping depends only on the other five values.
        PresentationState ps = check(rows, columns, ml, pl, stm, null);
        SoftcopyPresentationStateInformationObject spsio = ps.getPresentationStateObject();

        // Applied to the object being extended on every call, using the colour flag as it stands
        // after this view.
        spsio.setForceIndexedColorLUT(color);

        spsio.addReference(seriesInstanceUID, refImage);

        DisplayedArea da = psv.createDisplayedArea();
        // An equal displayed area already in the module is reused, so a single entry lists every
        // image that shares the same area; otherwise the new area is appended.
        if (da != null) {
            DisplayedAreaModule mod = spsio.getModuleCreate(DisplayedAreaModule.class);
            boolean sameFound = false;
            for (DisplayedArea otherDa : mod.displayedAreas()) {
                if (otherDa.equals(da)) {
                    da = otherDa;
                    sameFound = true;
                    break;
                }
            }
            if (!sameFound) {
                mod.displayedAreas().add(da);
            }
            ReferencedImage.addReference(da.referencedImages(), refImage);

        }

        if (vl != null) {
            SoftcopyVOILUTModule mod = spsio.getModuleCreate(SoftcopyVOILUTModule.class);

            SoftcopyVOILUT svl = null;

            // VOI LUTs are grouped the same way: the first existing entry with an equal LUT
            // collects the reference, and a new entry is created only when none matches.
            for (SoftcopyVOILUT sVOILUT : mod.softcopyVOILUTs()) {
                if (sVOILUT.getVOILUT().equals(vl)) {
                    svl = sVOILUT;
                    break;
                }
            }

            if (svl == null) {
                svl = new SoftcopyVOILUT();
                svl.setVOILUT(vl);
                mod.softcopyVOILUTs().add(svl);
            }

            ReferencedImage.addReference(svl.referencedImages(), refImage);
        }

        // The graphic layer module is created if it is missing, so the provider can add layers to
        // it. A null list means there is nothing to add.
        List<GraphicAnnotation> gas = psv.getGraphicAnnotations(spsio.getModuleCreate(
                GraphicLayerModule.class).graphicLayers(), type);

        if (gas != null) {
            for (GraphicAnnotation ga : gas) {
                ReferencedImage.addReference(ga.referencedImages(), refImage);
                spsio.getModuleCreate(GraphicAnnotationModule.class).graphicAnnotations().add(ga);
            }
        }
    }

    /**
     * True selects the first UID and false the second. An object data entry keeps the UID chosen
     * at its creation, even if the colour flag changes later.
     */
    private static String getClassUID(boolean color) {
        return color ? "1.2.840.10008.5.1.4.1.1.11.3" : "1.2.840.10008.5.1.4.1.1.11.1";
    }

    /**
     * Creates the PR series once per pool. For temporary states, it detaches that series from the
     * study query tree and drops its series number. Every new entry gets its own object data. Any
     * exception is logged and rethrown as IllegalStateException, which check lets propagate.
     */
    private void initPresentationState(PresentationState ps) {
        try {

            if (seriesData == null) {
                seriesData = studyData.createSeriesData("PR");
                if (type.isTemporary()) {
                    studyData.getQueryObject().removeChild(seriesData.getQueryObject());
                    seriesData.getDicomObject().remove(Tag.SeriesNumber);
                }
            }

            String classUID = getClassUID(color);

            IPresentationStateObjectData objectData = seriesData.createObjectData(
                    IPresentationStateObjectData.class, classUID, "1.2.840.10008.1.2.1");
            ps.setObjectData(objectData);

            // Only the first entry fills in the series-level modules. Later entries share that
            // object as their parent and do not write these fields again.
            if (seriesSPS == null) {

                SoftcopyPresentationStateInformationObject spsio = (SoftcopyPresentationStateInformationObject) objectData.getDicomInformationObject();
                PresentationStateIdentificationModule psim = spsio.getModuleCreate(PresentationStateIdentificationModule.class);

                psim.setContentCreatorsName(creator);
                psim.setContentDescription(description);
                psim.setContentLabel(label);
                psim.setPresentationCreationDateTime(date);

                GeneralEquipmentModule eqModule = spsio.getModuleCreate(GeneralEquipmentModule.class);
                // The station name is written only when the configuration switch is on and
                // getStationName finds a usable name.
                if(Config.impaxee.jvision.DISPLAY.UseUniqueStationNameForPR.get()){
                	String stationName = getStationName();
                	if(stationName != null) {
                		eqModule.setStationName(stationName);
                	}
                }
                eqModule.setManufacturer(Product.getProductVendor());
                eqModule.setManufacturerModelName(Product.getProductName());
                eqModule.setSoftwareVersions(new String[] { Product.getVersionString() });

                String text;
                // The series description uses the content description when it is non-empty and
                // falls back to the label otherwise, which may itself be null or empty.
                if (description != null && description.length() > 0) {
                    text = description;
                } else {
                    text = label;
                }

                GeneralSeriesModule gsm = spsio.getModuleCreate(GeneralSeriesModule.class);
                gsm.setSeriesDate(date);
                gsm.setSeriesDescription(text);

                seriesSPS = spsio;
            }

            ps.setParentPresentationStateObject(seriesSPS);
        } catch (Exception e) {
            log.error("PresentationStatePool", e);
            throw new IllegalStateException(e);
        }
    }

	/**
	 * Returns the common, non-empty station name of all series with frames in the study of this pool.
	 * If these series have different station names, or the common name is empty or missing, null is returned.
	 */
	private String getStationName() {
		// Series with no frames are ignored. The result depends on order when some names are null:
		// the names [null, "A"] give "A", because the null does not fix the value, while ["A",
		// null] give null, because "A" does not equal null.
		List<ISeriesData> seriesDataList = seriesData.getParent().getSeries();
		String stationName = null;
		for(ISeriesData sd : seriesDataList) {
			if(sd.getNumberOfFrames() > 0) {
				String currentStationName = sd.getDicomObject().getString(Tag.StationName);
				if(stationName == null) {
					stationName = currentStationName;
				} else if(!stationName.equals(currentStationName)) {
					return null;
				}
			}
		}

		// An empty common name is treated the same as a missing one.
		if(stationName != null && stationName.isEmpty()) {
			return null;
		}

		return stationName;
	}

}
