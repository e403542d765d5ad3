package com.renvorio.pacs.listtext.dicomobject.iod.ps;

import com.renvorio.pacs.listtext.dicomobject.CompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectException;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactory;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.GeneralEquipmentModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationship;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ReferencedSeries;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

/**
 * Softcopy presentation state (grayscale, color or pseudo-color): the modules that say how the
 * referenced images are shown.
 */
public class SoftcopyPresentationStateInformationObject extends CompositeInformationObject {
	private static final ALogger LOG = ALogger.getLogger(SoftcopyPresentationStateInformationObject.class);

	/** Pseudo-Color Softcopy Presentation State Storage: its images are shown through a color LUT. */
	private static final String PSEUDO_COLOR_SOFTCOPY_PS = "1.2.840.10008.5.1.4.1.1.11.3";

	/**
	 * When set, isForcedIndexedColorLUT is true whatever the SOP class.
	 */
	private boolean forceIndexedColorLUT;

	@Override
	public void init(boolean initialize) {
		super.init(initialize);
	}

	/**
	 * Adds the image reference to the series of the presentation state relationship, creating the
	 * series entry when the state does not reference that series yet.
	 */
	public void addReference(String seriesInstanceUID, ReferencedImage refImage) {
		PresentationStateRelationship psr = getModuleCreate(PresentationStateRelationshipModule.class).getPresentationStateRelationship();
		ReferencedSeries series = null;
		for (ReferencedSeries rs : psr.referencedSeries()) {
			// A null series UID never matches, so every call with null adds a new series entry.
			if (seriesInstanceUID != null && seriesInstanceUID.equals(rs.getSeriesInstanceUID())) {
				series = rs;
				break;
			}
		}
		if (series == null) {
			series = new ReferencedSeries();
			series.setSeriesInstanceUID(seriesInstanceUID);
			psr.referencedSeries().add(series);
		}
		ReferencedImage.addReference(series.referencedImages(), refImage);
	}

	public void setForceIndexedColorLUT(boolean force) {
		this.forceIndexedColorLUT = force;
	}

	/**
	 * True when set so, or when the state is a pseudo-color presentation state.
	 */
	public boolean isForcedIndexedColorLUT() {
		// The SOP common module is checked first, before the class UID is read. The flag decides
		// alone when it is set.
		return forceIndexedColorLUT || (getSOPCommon() != null && PSEUDO_COLOR_SOFTCOPY_PS.equals(getSOPClassUID()));
	}

	public GeneralEquipmentModule getGeneralEquipment() {
		return getModule(GeneralEquipmentModule.class);
	}

	/**
	 * Logs and returns null if the factory fails. A dataset that yields another information object
	 * type makes the cast throw ClassCastException.
	 */
	public static SoftcopyPresentationStateInformationObject createInstance(Attributes sourceObject) {
		try {
			return (SoftcopyPresentationStateInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject(sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Presentation state creation failed", e);
			return null;
		}
	}
}
