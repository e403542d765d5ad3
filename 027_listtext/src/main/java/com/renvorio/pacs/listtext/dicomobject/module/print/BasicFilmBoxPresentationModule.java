/*
 * Holds the film box presentation attributes of a print request: layout, film size and
 * orientation, magnification, smoothing, densities, trim, configuration text, lighting and
 * requested resolution. readFrom copies only the tags that are present, turning coded strings into
 * ImageDisplayFormat, FilmOrientation, FilmSizeID, MagnificationType, Density, YesNo,
 * ConfigurationInformation and ResolutionID objects. Three writers share the fields. writeTo and
 * writeToNCreate emit all fifteen attributes as Type.Optional. writeToNSet emits ten, leaving out
 * display format, annotation format ID, orientation, film size and requested resolution.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.ResolutionID;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ImageDisplayFormat;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * This IOD module specifies the attributes that identify and describe the
 * medical images on the film sheet.
 * 
 */
public class BasicFilmBoxPresentationModule extends AbstractModule {

	/**
	 * Parsed from its string by ImageDisplayFormat.get and written back as the string from
	 * dicom(), the only field that the writers convert explicitly before calling set.
	 */
	private ImageDisplayFormat imageDisplayFormat;
	private String annotationDisplayFormatID;
	private FilmOrientation filmOrientation;
	private FilmSizeID filmSizeID;
	private MagnificationType magnificationType;
	private String smoothingType;
	/**
	 * Border and empty image density share the Density type and are each parsed from their tag
	 * string by Density.get.
	 */
	private Density borderDensity;
	private Density emptyImageDensity;
	/**
	 * Min and max density are boxed Integers, so they stay null until a present tag or a setter
	 * gives them a value.
	 */
	private Integer minDensity;
	private Integer maxDensity;
	private YesNo trim;
	/**
	 * Built by ConfigurationInformation.create from the whole tag string rather than looked up
	 * with get like the coded fields.
	 */
	private ConfigurationInformation configurationInformation;
	private Integer illumination;
	private Integer reflectedAmbientLight;
	private ResolutionID requestedResolutionID;

	public BasicFilmBoxPresentationModule() {
		// Passes a null level to AbstractModule, unlike the patient modules.
		super(null);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Each tag is checked with contains before reading, so an absent tag leaves the current
		// field value untouched, whether it came from a setter or an earlier read; a partial
		// dataset is therefore merged into the module.
		if(ds.contains(Tag.ImageDisplayFormat)) {
			imageDisplayFormat = ImageDisplayFormat.get(getString(ds,
					Tag.ImageDisplayFormat));
		}
		if(ds.contains(Tag.AnnotationDisplayFormatID)) {
		annotationDisplayFormatID = getString(ds,
				Tag.AnnotationDisplayFormatID);
		}
		if(ds.contains(Tag.FilmOrientation)) {
		filmOrientation = FilmOrientation.get(getString(ds,
				Tag.FilmOrientation));
		}
		if(ds.contains(Tag.FilmSizeID)) {
		filmSizeID = FilmSizeID.get(getString(ds, Tag.FilmSizeID));
		}
		if(ds.contains(Tag.MagnificationType)) {
		magnificationType = MagnificationType.get(getString(ds,
				Tag.MagnificationType));
		}
		if(ds.contains(Tag.SmoothingType)) {
		smoothingType = getString(ds, Tag.SmoothingType);
		}
		if(ds.contains(Tag.BorderDensity)) {
		borderDensity = Density.get(getString(ds, Tag.BorderDensity));
		}
		if(ds.contains(Tag.EmptyImageDensity)) {
		emptyImageDensity = Density.get(getString(ds, Tag.EmptyImageDensity));
		}
		if(ds.contains(Tag.MinDensity)) {
		minDensity = getInteger(ds, Tag.MinDensity);
		}
		if(ds.contains(Tag.MaxDensity)) {
		maxDensity = getInteger(ds, Tag.MaxDensity);
		}
		if(ds.contains(Tag.Trim)) {
		trim = YesNo.get(getString(ds, Tag.Trim));
		}
		if(ds.contains(Tag.ConfigurationInformation)) {
		configurationInformation = ConfigurationInformation.create(getString(
				ds, Tag.ConfigurationInformation));
		}
		if(ds.contains(Tag.Illumination)) {
		illumination = getInteger(ds, Tag.Illumination);
		}
		if(ds.contains(Tag.ReflectedAmbientLight)) {
		reflectedAmbientLight = getInteger(ds, Tag.ReflectedAmbientLight);
		}
		if(ds.contains(Tag.RequestedResolutionID)) {
		requestedResolutionID = ResolutionID.get(getString(ds,
				Tag.RequestedResolutionID));
		}
	}

	/**
	 * Writes all fifteen fields as Type.Optional in field order, the same attributes and
	 * categories as writeToNCreate.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(imageDisplayFormat != null ? imageDisplayFormat.dicom() : null, ds,
				Tag.ImageDisplayFormat, Type.Optional);
		set(annotationDisplayFormatID, ds, Tag.AnnotationDisplayFormatID,
				Type.Optional);
		set(filmOrientation, ds, Tag.FilmOrientation, Type.Optional);
		set(filmSizeID, ds, Tag.FilmSizeID, Type.Optional);
		set(magnificationType, ds, Tag.MagnificationType, Type.Optional);
		set(smoothingType, ds, Tag.SmoothingType, Type.Optional);
		set(borderDensity, ds, Tag.BorderDensity, Type.Optional);
		set(emptyImageDensity, ds, Tag.EmptyImageDensity, Type.Optional);
		set(minDensity, ds, Tag.MinDensity, Type.Optional);
		set(maxDensity, ds, Tag.MaxDensity, Type.Optional);
		set(trim, ds, Tag.Trim, Type.Optional);
		set(configurationInformation, ds, Tag.ConfigurationInformation,
				Type.Optional);
		set(illumination, ds, Tag.Illumination, Type.Optional);
		set(reflectedAmbientLight, ds, Tag.ReflectedAmbientLight, Type.Optional);
		set(requestedResolutionID, ds, Tag.RequestedResolutionID, Type.Optional);
	}
	
	
	/**
	 * Produces the same fifteen attributes and categories as writeTo but through its own code, so
	 * adding or changing an attribute means editing both methods.
	 */
	public void writeToNCreate(Attributes ds) {
		set(imageDisplayFormat != null ? imageDisplayFormat.dicom() : null, ds, Tag.ImageDisplayFormat, Type.Optional);
		set(annotationDisplayFormatID, ds, Tag.AnnotationDisplayFormatID, Type.Optional);
		set(filmOrientation, ds, Tag.FilmOrientation, Type.Optional);
		set(filmSizeID, ds, Tag.FilmSizeID, Type.Optional);
		set(magnificationType, ds, Tag.MagnificationType, Type.Optional);
		set(smoothingType, ds, Tag.SmoothingType, Type.Optional);
		set(borderDensity, ds, Tag.BorderDensity, Type.Optional);
		set(emptyImageDensity, ds, Tag.EmptyImageDensity, Type.Optional);
		set(minDensity, ds, Tag.MinDensity, Type.Optional);
		set(maxDensity, ds, Tag.MaxDensity, Type.Optional);
		set(trim, ds, Tag.Trim, Type.Optional);
		set(configurationInformation, ds, Tag.ConfigurationInformation, Type.Optional);
		set(illumination, ds, Tag.Illumination, Type.Optional);
		set(reflectedAmbientLight, ds, Tag.ReflectedAmbientLight, Type.Optional);
		set(requestedResolutionID, ds, Tag.RequestedResolutionID, Type.Optional);
	}
	
	/**
	 * Writes the ten attributes other than image display format, annotation display format ID,
	 * film orientation, film size ID and requested resolution ID, so values held in those five
	 * fields are never emitted here even when set.
	 */
	public void writeToNSet(Attributes ds) {
		set(magnificationType, ds, Tag.MagnificationType, Type.Optional);
		set(smoothingType, ds, Tag.SmoothingType, Type.Optional);
		set(borderDensity, ds, Tag.BorderDensity, Type.Optional);
		set(emptyImageDensity, ds, Tag.EmptyImageDensity, Type.Optional);
		set(minDensity, ds, Tag.MinDensity, Type.Optional);
		set(maxDensity, ds, Tag.MaxDensity, Type.Optional);
		set(trim, ds, Tag.Trim, Type.Optional);
		set(configurationInformation, ds, Tag.ConfigurationInformation, Type.Optional);
		set(illumination, ds, Tag.Illumination, Type.Optional);
		set(reflectedAmbientLight, ds, Tag.ReflectedAmbientLight, Type.Optional);
	}

	/**
	 * @return the annotationDisplayFormatID
	 */
	public String getAnnotationDisplayFormatID() {
		return annotationDisplayFormatID;
	}

	/**
	 * @param annotationDisplayFormatID
	 *            the annotationDisplayFormatID to set
	 */
	public void setAnnotationDisplayFormatID(String annotationDisplayFormatID) {
		// Written by writeTo and writeToNCreate only; writeToNSet omits this attribute.
		this.annotationDisplayFormatID = annotationDisplayFormatID;
	}

	/**
	 * @return the borderDensity
	 */
	public Density getBorderDensity() {
		return borderDensity;
	}

	/**
	 * @param borderDensity
	 *            the borderDensity to set
	 */
	public void setBorderDensity(Density borderDensity) {
		// Written by all three writers.
		this.borderDensity = borderDensity;
	}

	/**
	 * @return the configurationInformation
	 */
	public ConfigurationInformation getConfigurationInformation() {
		return configurationInformation;
	}

	/**
	 * @param configurationInformation
	 *            the configurationInformation to set
	 */
	public void setConfigurationInformation(
			ConfigurationInformation configurationInformation) {
		// Replaces the parsed object; all three writers send it as Type.Optional.
		this.configurationInformation = configurationInformation;
	}

	/**
	 * @return the emptyImageDensity
	 */
	public Density getEmptyImageDensity() {
		return emptyImageDensity;
	}

	/**
	 * @param emptyImageDensity
	 *            the emptyImageDensity to set
	 */
	public void setEmptyImageDensity(Density emptyImageDensity) {
		this.emptyImageDensity = emptyImageDensity;
	}

	/**
	 * @return the filmOrientation
	 */
	public FilmOrientation getFilmOrientation() {
		return filmOrientation;
	}

	/**
	 * @param filmOrientation
	 *            the filmOrientation to set
	 */
	public void setFilmOrientation(FilmOrientation filmOrientation) {
		// Written by writeTo and writeToNCreate only; writeToNSet omits this attribute.
		this.filmOrientation = filmOrientation;
	}

	/**
	 * @return the filmSizeID
	 */
	public FilmSizeID getFilmSizeID() {
		return filmSizeID;
	}

	/**
	 * @param filmSizeID
	 *            the filmSizeID to set
	 */
	public void setFilmSizeID(FilmSizeID filmSizeID) {
		// Written by writeTo and writeToNCreate only; writeToNSet omits this attribute.
		this.filmSizeID = filmSizeID;
	}

	/**
	 * @return the illumination
	 */
	public Integer getIllumination() {
		return illumination;
	}

	/**
	 * @param illumination
	 *            the illumination to set
	 */
	public void setIllumination(Integer illumination) {
		// Included in writeToNSet as well as in the other two writers.
		this.illumination = illumination;
	}

	/**
	 * @return the imageDisplayFormat
	 */
	public ImageDisplayFormat getImageDisplayFormat() {
		// Returns the parsed object, not the string that the writers emit through dicom().
		return imageDisplayFormat;
	}

	/**
	 * @param imageDisplayFormat
	 *            the imageDisplayFormat to set
	 */
	public void setImageDisplayFormat(ImageDisplayFormat imageDisplayFormat) {
		// With a null value, writeTo and writeToNCreate pass null to set instead of calling
		// dicom(); writeToNSet never writes this field.
		this.imageDisplayFormat = imageDisplayFormat;
	}

	/**
	 * @return the magnificationType
	 */
	public MagnificationType getMagnificationType() {
		return magnificationType;
	}

	/**
	 * @param magnificationType
	 *            the magnificationType to set
	 */
	public void setMagnificationType(MagnificationType magnificationType) {
		// Written by all three writers, including writeToNSet.
		this.magnificationType = magnificationType;
	}

	/**
	 * @return the maxDensity
	 */
	public Integer getMaxDensity() {
		return maxDensity;
	}

	/**
	 * @param maxDensity
	 *            the maxDensity to set
	 */
	public void setMaxDensity(Integer maxDensity) {
		this.maxDensity = maxDensity;
	}

	/**
	 * @return the minDensity
	 */
	public Integer getMinDensity() {
		return minDensity;
	}

	/**
	 * @param minDensity
	 *            the minDensity to set
	 */
	public void setMinDensity(Integer minDensity) {
		this.minDensity = minDensity;
	}

	/**
	 * @return the reflectedAmbientLight
	 */
	public Integer getReflectedAmbientLight() {
		return reflectedAmbientLight;
	}

	/**
	 * @param reflectedAmbientLight
	 *            the reflectedAmbientLight to set
	 */
	public void setReflectedAmbientLight(Integer reflectedAmbientLight) {
		// Included in writeToNSet as well as in the other two writers.
		this.reflectedAmbientLight = reflectedAmbientLight;
	}

	/**
	 * @return the requestedResolutionID
	 */
	public ResolutionID getRequestedResolutionID() {
		return requestedResolutionID;
	}

	/**
	 * @param requestedResolutionID
	 *            the requestedResolutionID to set
	 */
	public void setRequestedResolutionID(ResolutionID requestedResolutionID) {
		// Written by writeTo and writeToNCreate only; writeToNSet omits this attribute.
		this.requestedResolutionID = requestedResolutionID;
	}

	/**
	 * @return the smoothingType
	 */
	public String getSmoothingType() {
		return smoothingType;
	}

	/**
	 * @param smoothingType
	 *            the smoothingType to set
	 */
	public void setSmoothingType(String smoothingType) {
		// Kept as a raw string, unlike magnification type, with no parsing in readFrom and no
		// conversion in the writers.
		this.smoothingType = smoothingType;
	}

	/**
	 * @return the trim
	 */
	public YesNo getTrim() {
		return trim;
	}

	/**
	 * @param trim
	 *            the trim to set
	 */
	public void setTrim(YesNo trim) {
		// Stores the YesNo given; readFrom obtains it from YesNo.get on the Trim string.
		this.trim = trim;
	}

}
