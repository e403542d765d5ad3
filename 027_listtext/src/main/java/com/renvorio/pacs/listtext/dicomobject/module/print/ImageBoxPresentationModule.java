/*
 * Holds an image box's presentation settings and its grayscale and color pixel items, and converts
 * them to and from a dcm4che Attributes dataset. readFrom fills fields from one dataset. Three
 * write methods copy overlapping subsets back out: a full one, one for a grayscale image box and
 * one for a color image box. The grayscale and color methods each omit the other's pixel item and
 * differ in which extra attributes they include. isValid and containsModule return true for any
 * input.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.DecimateCropBehavior;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.Polarity;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageBoxPresentationModule extends AbstractModule {

	private Integer imagePosition;
	private Polarity polarity;
	private MagnificationType magnificationType;
	private String smoothingType;
	private ConfigurationInformation configurationInformation;
	/**
	 * The only floating-point field; it is read with getDouble.
	 */
	private Double requestedImageSize;
	private DecimateCropBehavior requestedDecimateCropBehavior;
	private ImagePixel grayscaleImage;
	private ImagePixel colorImage;
	/**
	 * minDensity, maxDensity and presentationLUT are never filled by readFrom and never written by
	 * writeTo; they reach a dataset only through writeToGrayNSet after a setter call.
	 */
	private Integer minDensity;
	private Integer maxDensity;
	private ReferencedSOP presentationLUT;

	public ImageBoxPresentationModule() {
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

	/**
	 * Each field it reads is overwritten without checking that ds contains the tag; the density
	 * and LUT fields keep whatever their setters gave them.
	 */
	@Override
	public void readFrom(Attributes ds) {
		this.imagePosition = getInteger(ds, Tag.ImageBoxPosition);
		this.polarity = Polarity.get(getString(ds, Tag.Polarity));
		this.magnificationType = MagnificationType.get(getString(ds,
				Tag.MagnificationType));
		this.smoothingType = getString(ds, Tag.SmoothingType);
		// ConfigurationInformation is built with create from the raw string, unlike the get
		// lookups used for the other typed values.
		this.configurationInformation = ConfigurationInformation
				.create(getString(ds, Tag.ConfigurationInformation));
		this.requestedImageSize = getDouble(ds, Tag.RequestedImageSize);
		this.requestedDecimateCropBehavior = DecimateCropBehavior.get(getString(
				ds, Tag.RequestedDecimateCropBehavior));
		// Both pixel sequences are read, each from the first item that dcm4che's getNestedDataset
		// returns for its tag, with true passed to ImagePixel.create.
		this.grayscaleImage = ImagePixel.create(
				ds.getNestedDataset(Tag.BasicGrayscaleImageSequence), true);
		this.colorImage = ImagePixel.create(
				ds.getNestedDataset(Tag.BasicColorImageSequence), true);
	}

	/**
	 * Writes the same nine fields readFrom fills, so the densities and the LUT are left out even
	 * when set.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(imagePosition, ds, Tag.ImageBoxPosition, Type.Optional);
		set(polarity, ds, Tag.Polarity, Type.Optional);
		set(magnificationType, ds, Tag.MagnificationType, Type.Optional);
		set(smoothingType, ds, Tag.SmoothingType, Type.Optional);
		set(configurationInformation, ds, Tag.ConfigurationInformation,
				Type.Optional);
		set(requestedImageSize, ds, Tag.RequestedImageSize, Type.Optional);
		set(requestedDecimateCropBehavior, ds,
				Tag.RequestedDecimateCropBehavior, Type.Optional);
		set(grayscaleImage, ds, Tag.BasicGrayscaleImageSequence, Type.Optional);
		set(colorImage, ds, Tag.BasicColorImageSequence, Type.Optional);
	}

	/**
	 * Writes writeTo's fields except the color image, plus MinDensity, MaxDensity and the
	 * presentation LUT reference.
	 */
	public void writeToGrayNSet(Attributes ds) {
		set(imagePosition, ds, Tag.ImageBoxPosition, Type.Optional);
		set(polarity, ds, Tag.Polarity, Type.Optional);
		set(magnificationType, ds, Tag.MagnificationType, Type.Optional);
		set(smoothingType, ds, Tag.SmoothingType, Type.Optional);
		set(configurationInformation, ds, Tag.ConfigurationInformation,
				Type.Optional);
		set(requestedImageSize, ds, Tag.RequestedImageSize, Type.Optional);
		set(requestedDecimateCropBehavior, ds,
				Tag.RequestedDecimateCropBehavior, Type.Optional);
		set(grayscaleImage, ds, Tag.BasicGrayscaleImageSequence, Type.Optional);
		set(minDensity, ds, Tag.MinDensity, Type.Optional);
		set(maxDensity, ds, Tag.MaxDensity, Type.Optional);
		set(presentationLUT, ds, Tag.ReferencedPresentationLUTSequence, Type.Optional);
	}

	/**
	 * Leaves out configuration information, the grayscale image, both densities and the LUT;
	 * writes the color image with the shared settings.
	 */
	public void writeToColorNSet(Attributes ds) {
		set(imagePosition, ds, Tag.ImageBoxPosition, Type.Optional);
		set(polarity, ds, Tag.Polarity, Type.Optional);
		set(magnificationType, ds, Tag.MagnificationType, Type.Optional);
		set(smoothingType, ds, Tag.SmoothingType, Type.Optional);
		set(requestedImageSize, ds, Tag.RequestedImageSize, Type.Optional);
		set(requestedDecimateCropBehavior, ds,
				Tag.RequestedDecimateCropBehavior, Type.Optional);
		set(colorImage, ds, Tag.BasicColorImageSequence, Type.Optional);
	}
	
	public ImagePixel getColorImage() {
		return colorImage;
	}

	public void setColorImage(ImagePixel colorImage) {
		this.colorImage = colorImage;
	}

	public ConfigurationInformation getConfigurationInformation() {
		return configurationInformation;
	}

	public void setConfigurationInformation(
			ConfigurationInformation configurationInformation) {
		this.configurationInformation = configurationInformation;
	}

	public ImagePixel getGrayscaleImage() {
		return grayscaleImage;
	}

	public void setGrayscaleImage(ImagePixel grayscaleImage) {
		this.grayscaleImage = grayscaleImage;
	}

	public Integer getImagePosition() {
		return imagePosition;
	}

	public void setImagePosition(Integer imagePosition) {
		this.imagePosition = imagePosition;
	}

	public MagnificationType getMagnificationType() {
		return magnificationType;
	}

	public void setMagnificationType(MagnificationType magnificationType) {
		this.magnificationType = magnificationType;
	}

	public Polarity getPolarity() {
		return polarity;
	}

	public void setPolarity(Polarity polarity) {
		this.polarity = polarity;
	}

	public DecimateCropBehavior getRequestedDecimateCropBehavior() {
		return requestedDecimateCropBehavior;
	}

	public void setRequestedDecimateCropBehavior(
			DecimateCropBehavior requestedDecimateCropBehavior) {
		this.requestedDecimateCropBehavior = requestedDecimateCropBehavior;
	}

	public Double getRequestedImageSize() {
		return requestedImageSize;
	}

	public void setRequestedImageSize(Double requestedImageSize) {
		this.requestedImageSize = requestedImageSize;
	}

	public String getSmoothingType() {
		return smoothingType;
	}

	public void setSmoothingType(String smoothingType) {
		this.smoothingType = smoothingType;
	}

	public Integer getMaxDensity() {
		return maxDensity;
	}

	public void setMaxDensity(Integer maxDensity) {
		this.maxDensity = maxDensity;
	}

	public Integer getMinDensity() {
		return minDensity;
	}

	public void setMinDensity(Integer minDensity) {
		this.minDensity = minDensity;
	}

	public ReferencedSOP getPresentationLUT() {
		return presentationLUT;
	}

	public void setPresentationLUT(ReferencedSOP presentationLUT) {
		this.presentationLUT = presentationLUT;
	}
}
