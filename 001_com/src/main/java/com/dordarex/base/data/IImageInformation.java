/*
 * Gathers the per-image DICOM information used for display and measurement. This includes
 * classification, identifiers, pixel format, spacing and plane vectors, acquisition and MR timing
 * values, and the real-world value mappings. It also pulls in the plane-data, plane-information,
 * LUT and patient-identifier interfaces, so one object serves all of them.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.data.shared.dicom.Laterality;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IPatientIdentifier;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.dordarex.jvision.image.ILocalizerPlane;
import com.dordarex.jvision.overlay.PointSequence;
import com.dordarex.util.expressions.IEvaluableData;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che3.data.Attributes;

public interface IImageInformation extends IEvaluableData, IImagePlaneData, IImagePlaneInformation, ILUTContainer,
		IPatientIdentifier // TODO: Why is IPatientIdentifier here?
{
	/**
	 * Coarse image category, with UNKNOWN covering anything not listed.
	 */
	enum ImageClass {
		NM, PT, CT, CR, XA, MR, US, SC, MG, TOMO, OPT2D, OPT3D, PDF, UNKNOWN
	}

	void reinit(Attributes dcm);

	boolean is3D();

	ImageClass getImageClass();

	String getSOPInstanceUID();

	String getSOPClassUID();

	String getSeriesInstanceUID();

	String getStudyInstanceUID();

	String getKey();

	int getFrameNumber();

	int getInstanceNumber();

	Set<ImageType> getImageType();

	/**
	 * Derived from getImageType rather than stored separately. getImageType must therefore return
	 * a non-null set, or this call throws a NullPointerException.
	 */
	@Override
	default boolean isLocalizer() {
		return getImageType().contains(ImageType.LOCALIZER);
	}

	String getBodyPartExamined();

	int[] getPixelAspectRatio();

	int getColumns();

	int getRows();

	int getBitsStored();

	int getHighBit();

	/**
	 * The boxed return type allows null, so callers that unbox it must check first.
	 */
	Integer getPixelRepresentation();

	boolean isInverse();

	String getDerivationDescription();

	boolean isSigned();

	PhotometricInterpretation getPhotometricInterpretation();

	boolean isLossy();

	// Localizer plane of the given image
	ILocalizerPlane getLocalizerPlane();

	double[] getNominalScannedPixelSpacing();

	double[] getImagerPixelSpacing();

	double[] getImagePlanePixelSpacing();

	Double getEstimatedRadiographicMagnificationFactor();

	//Laterality
	Laterality getImageLaterality();

	String[] getPatientOrientation();

	//origin
	Point3d getPointOrigin();

	Vector3d getVectorOrigin();

	//vectorU, Vector V
	Vector3d getVectorU();

	Vector3d getVectorV();

	Vector3d getScaledVectorU();

	Vector3d getScaledVectorV();

	//sized values
	Vector3d getScaledSizedVectorU();

	Vector3d getScaledSizedVectorV();

	void setSliceThickness(double defaultSliceThickness);

	/**
	 * Like the other Double getters here, the result may be null, so it needs a check before
	 * unboxing.
	 */
	Double getGantryDetectorTilt();

	String getStationName();

	Date getAcquisitionDateTime();

	long getAcquisitionDateTimeMillis();

	Integer getAcquisitionNumber();

	Double getTriggerTime();

	Double getDiffusionBValue();

	/**
	 * Each entry is one mapping from stored pixel values to real-world values.
	 */
	List<RealWorldValueMapping> getRealWorldValueMappings();

	boolean hasImageRegionSpacing();

	// ONLY for NM
	int getNMVectorValue(int detector, int vectorLabel);

	IImageRegionSpacing getImageRegionSpacing(PointSequence roi);

	boolean hasColorPaletteLUT();

	boolean containsRenderInformation();

	Attributes getDataset();

	Attributes getDatasetPerFrame();

	/**
	 * Boxed series-wide pixel bounds; either may be null, so callers must check before unboxing.
	 */
	Integer getSmallestImagePixelValueInSeries();

	Integer getLargestImagePixelValueInSeries();

	boolean setLossyFetching();

	boolean isBeingLossyPrefetched();

	// MR parameters
	int getTemporalPosition();

	Double getRepetitionTime();

	Double getInversionTime();

	Double getEchoTime();

}
