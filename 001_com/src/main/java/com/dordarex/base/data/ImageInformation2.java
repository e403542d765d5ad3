package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.dicom.Laterality;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.impaxee.tagdictionary.PrivateTagMapper;
import com.renvorio.pacs.impaxee.valuemapping.RealWorldValueMappingFactory;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTShape;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUTFunction;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.listtext.dicomobject.type.LossyImageCompression;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.ILocalizerPlane;
import com.dordarex.jvision.image.LocalizerPlane;
import com.dordarex.jvision.image.PassiveLocalizerPlane;
import com.dordarex.jvision.overlay.PointSequence;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

/**
 * Stores and returns parts of a source image.
 */
public class ImageInformation2 extends AbstractImageInformation implements IImageInformation {

	private static final ALogger log = ALogger.getLogger(ImageInformation2.class);
	enum ImageProperties {
		Signed, Inverse, LossyCompression, RenderInformationAvailable, HasColorLUT, LossyPrefetch
	}

	// lookup table, creating ImageClass from SOP Class UID
	private static final Map<String, ImageClass> sopClassMap = new HashMap<String, IImageInformation.ImageClass>();
	private static final Set<String> lossyTransferSyntaxUIDs = new HashSet<String>();

	// initialize lookup map
	static {
		sopClassMap.put(UID.NuclearMedicineImageStorage, ImageClass.NM);
		sopClassMap.put("1.2.840.10008.5.1.4.1.1.5", ImageClass.NM);

		sopClassMap.put(UID.CTImageStorage, ImageClass.CT);
		sopClassMap.put(UID.EnhancedCTImageStorage, ImageClass.CT);

		sopClassMap.put(UID.PositronEmissionTomographyImageStorage, ImageClass.PT);
		sopClassMap.put(UID.EnhancedPETImageStorage, ImageClass.PT);

		sopClassMap.put(UID.MRImageStorage, ImageClass.MR);
		sopClassMap.put(UID.EnhancedMRImageStorage, ImageClass.MR);
		
		sopClassMap.put(UID.ComputedRadiographyImageStorage, ImageClass.CR);
		sopClassMap.put(UID.DigitalXRayImageStorageForPresentation, ImageClass.CR);
		sopClassMap.put(UID.DigitalXRayImageStorageForProcessing, ImageClass.CR);
		
		sopClassMap.put("1.2.840.10008.5.1.4.1.1.1.2", ImageClass.MG);
		sopClassMap.put("1.2.840.10008.5.1.4.1.1.1.2.1", ImageClass.MG);

		sopClassMap.put(UID.BreastTomosynthesisImageStorage, ImageClass.TOMO);
		
		sopClassMap.put(UID.DigitalIntraOralXRayImageStorageForPresentation, ImageClass.CR);
		sopClassMap.put(UID.DigitalIntraOralXRayImageStorageForProcessing, ImageClass.CR);
		
		sopClassMap.put(UID.XRayAngiographicImageStorage, ImageClass.XA);
		sopClassMap.put(UID.XRayRadiofluoroscopicImageStorage, ImageClass.XA);

		sopClassMap.put(UID.SecondaryCaptureImageStorage, ImageClass.SC);
		sopClassMap.put("1.2.840.10008.5.1.4.1.1.7.4", ImageClass.SC);

		sopClassMap.put("1.2.840.10008.5.1.4.1.1.77.1.5.4", ImageClass.OPT3D);
		
		sopClassMap.put(UID.OphthalmicPhotography8BitImageStorage, ImageClass.OPT2D);
        sopClassMap.put(UID.OphthalmicPhotography16BitImageStorage, ImageClass.OPT2D);

        sopClassMap.put(UID.UltrasoundImageStorage, ImageClass.US);

		sopClassMap.put("1.2.840.10008.5.1.4.1.1.6", ImageClass.US);

		sopClassMap.put(UID.UltrasoundMultiFrameImageStorage, ImageClass.US);

		sopClassMap.put("1.2.840.10008.5.1.4.1.1.3", ImageClass.US);

		sopClassMap.put(UID.EncapsulatedPDFStorage, ImageClass.PDF);
		// Other IOD... They have to be added to the lookup table!!!
		
		// fill lossy compressions
		for (String tsUID : UIDUtilities.getTransferSyntaxUIDs()) {
			if (UIDUtilities.isTransferSyntaxType(tsUID, UIDType.Lossy)) {
				lossyTransferSyntaxUIDs.add(tsUID);
			}
		}
	}

	/**
	 * Always true; the setter below has no effect.
	 */
	public boolean getForceLUT() {
		return true;
	}

	public void setForceLUT(boolean forceLUT) {
	}

	// === non-static part of class ===

	protected Set<ImageProperties> properties = EnumSet.noneOf(ImageProperties.class);

	/**
	 * Local Dicom Object that stores all kind of Dicom data.
	 */
	protected Attributes dcm = null;

	/**
	 * Value for High-Bit (0028,0102) of image
	 */
	private int highBit;

	/**
	 * Value for Bits Stored (0028,0101) of image
	 */
	private int bitsStored;

	/**
	 * SOPInstanceUID is cached because it is used more frequently
	 */
	protected String sopInstanceUID;

	/**
	 * Frame Of Reference UID is cached because it is used more frequently
	 */
	private String frameOfReferenceUID;

	// Image LUTs
	private PaletteColorLUTModule pclmt = null;

	protected PresentationLUT pLUT = null;

	protected ModalityLUT mLUT = null;

	protected IVOILUT vLUT = null;

	private double sliceThickness = Double.NaN;

	private ILocalizerPlane locPlane = null;
	
	private Set<ImageType> imageTypes;
	
	private ImageClass imageClass;

	private List<RealWorldValueMapping> realWorldValueMappings;
	
	private List<UltrasoundRegionSpacing> ultrasoundRegions;

	/**
	 * Encapsulates a Dicom object.
	 * 
	 * @param dcm
	 *            A {@link Attributes} to be parsed.
	 * @param clone
	 *            if true, a copy of the given {@link Attributes} is stored
	 */
	public ImageInformation2(Attributes dcm, boolean clone) {
		if (clone) {
			this.dcm = new Attributes(dcm);
		} else {
			this.dcm = dcm;
		}

		init(true);
	}

	@Override
	public int getTemporalPosition() {
		return dcm.getInt(Tag.TemporalPositionIdentifier, -1);
	}

	@Override
	public void reinit(Attributes ndcm) {
		// Only the same SOP instance may be swapped in; this throws a NullPointerException if the
		// new dataset has no SOP Instance UID.
		if (! ndcm.getString(Tag.SOPInstanceUID).equals(sopInstanceUID)) {
			throw new IllegalArgumentException("Incorrect reinitialisation");
		}

		this.dcm = ndcm;
		// Lossy compression is worked out again from the new dataset; Inverse, Signed and
		// HasColorLUT are not cleared and can only be added.
		properties.remove(ImageProperties.LossyCompression);
		init(false);
	}

	/**
	 * Initialises from the stored Dicom Object. Essential tags are extracted from the Dicom data. Is used by the
	 * constructor and by {@link #reinit(Attributes)}.
	 * 
	 * @param firstInit
	 *            true on the first initialisation, which also sets the SOP instance UID and image class
	 */
	private void init(boolean firstInit) {
		if (dcm == null) {
			return;
		}

		Attributes dataset = dcm;
		// The tags are read from the leaf dataset, while the LUTs in initLUTs and the getters read
		// the whole stored object.
		if (dataset instanceof HierarchicalAttributes) {
			dataset = ((HierarchicalAttributes) dataset).getLeafDicomObject();
		}

		// set sop instance UID key and parse image type (based on sop class)
		if (firstInit) {
			final String sopClass;
			// IObjectInfo supplies both UIDs directly instead of reading them from the tags.
			if (dataset instanceof IObjectInfo) {
				IObjectInfo obj = (IObjectInfo) dataset;
				sopInstanceUID = obj.getSOPInstanceUID();
				sopClass = obj.getSOPClassUID();
			} else {
				sopInstanceUID = dataset.getString(Tag.SOPInstanceUID);
				sopClass = dataset.getString(Tag.SOPClassUID);
			}

			// parse image class
			imageClass = sopClassMap.get(sopClass);
			// SOP classes not in the table become UNKNOWN here, while the static getImageClass
			// returns null for them.
			if (imageClass == null) {
				imageClass = ImageClass.UNKNOWN;
			}
		}

		// parse bits stored (0028,0101) and high bit (0028,0102). In the dicom standard it is described, that high bit
		// is BitsStored-1.
		// If only one of both is present, the other one is derived from it. If they do not fit, high bit is set to
		// BitsStored-1.
		boolean containsRenderInformation = true;
		// On reinit the bit depth is read again only if the first pass found neither Bits Stored
		// nor High Bit; once found, the values are kept and the new dataset's tags are ignored.
		if (firstInit || !properties.contains(ImageProperties.RenderInformationAvailable)) {
			Integer bitsStoredValue = null;
			Integer highBitValue = null;

			if (dataset.containsValue(Tag.BitsStored)) {
				bitsStoredValue = dataset.getInt(Tag.BitsStored, 0);
			}
			if (dataset.containsValue(Tag.HighBit)) {
				highBitValue = dataset.getInt(Tag.HighBit, 0);
			}
			
			if (bitsStoredValue != null) {
				bitsStored = bitsStoredValue;
			}
			if (highBitValue != null) {
				highBit = highBitValue;
			}

			// With neither tag present, no LUTs are built at the end of init and vLUT, pLUT and
			// mLUT keep whatever they held before.
			containsRenderInformation = false;
			if (bitsStoredValue != null || highBitValue != null) {
				properties.add(ImageProperties.RenderInformationAvailable);
				containsRenderInformation = true;

				// Set bits stored according to high bit.
				if (bitsStoredValue == null && highBitValue != null) {
					// Example: only High Bit 11 present gives bitsStored 12.
					this.bitsStored = highBitValue + 1;
					this.highBit = highBitValue;
				}

				// Set high bit according to bits stored.
				if (bitsStoredValue != null && highBitValue == null) {
					// Example: only Bits Stored 12 present gives highBit 11.
					this.highBit = bitsStoredValue - 1;
					this.bitsStored = bitsStoredValue;
				}

				// sometimes the value for high bit is not 1 smaller than value for bits stored. Then we need to correct
				// this.
				if (this.highBit != this.bitsStored - 1) {
					this.highBit = this.bitsStored - 1;
					log.debug("Value for \"high bit\" and \"bits stored\" are equal. Set highBit = bitsStored-1.");
				}
			}
		}

		// (0028,0004) Photometric Interpretation tag
		PhotometricInterpretation photoMetric = PhotometricInterpretation.get(dataset.getString(Tag.PhotometricInterpretation
				));
		PresentationLUTShape shape = null;
		String pLUTShape = dataset.getString(Tag.PresentationLUTShape, null);
		if (pLUTShape != null) {
			shape = PresentationLUTShape.get(pLUTShape);
		}
		boolean inverse = shape == PresentationLUTShape.Inverse;
		// An explicit Presentation LUT Shape overrides the photometric interpretation; MONOCHROME1
		// counts as inverse only when no shape is given.
		if (shape == null) {
			inverse = inverse || photoMetric == PhotometricInterpretation.InverseMonochrome;
		}
		// Inverse is only ever added here, never removed, so on reinit an image that was inverse
		// stays inverse.
		if (inverse) {
			properties.add(ImageProperties.Inverse);
		}
		// Tag (0028,2110)
		String lossyCompression = dataset.getString(Tag.LossyImageCompression);
		// A Lossy Image Compression value that is present and not empty decides on its own; the
		// transfer syntax is checked only when that tag is missing or empty.
		if (lossyCompression != null && !lossyCompression.isEmpty()) {
			if (lossyCompression.equals(LossyImageCompression.LossyCompressed.dicom())) {
				properties.add(ImageProperties.LossyCompression);
			}
		} else {
			// Tag (0002,0010) is Transfer syntax
			final String tsUID = dataset.getString(Tag.TransferSyntaxUID);
			if (tsUID != null && lossyTransferSyntaxUIDs.contains(tsUID)) {
				properties.add(ImageProperties.LossyCompression);
			}
		}
		// (0028,0103) is "Pixel Representation"
		if (dataset.containsValue(Tag.PixelRepresentation)) {
			if (dataset.getInt(Tag.PixelRepresentation, 0) != 0) {
				properties.add(ImageProperties.Signed);
			}
		}
		
		if (containsRenderInformation) {
			initLUTs(photoMetric);
		}
		
		// Cleared so the mappings are rebuilt lazily from the current dataset.
		realWorldValueMappings = null;
		// Recomputed on every init so that reinit picks up the regions of the new dataset.
		ultrasoundRegions = UltrasoundRegionSpacing.create(dataset);
	}

	/**
	 * Initialisation of Window/Level values in s specific order.
	 * 
	 * @param photoMetric
	 *            photometric interpretation
	 */
	protected void initLUTs(PhotometricInterpretation photoMetric) {
		// True color images other than indexed color get a fixed 8-bit window (center 128, width
		// 256) and no presentation or modality LUT, so their samples are shown unmapped.
		if (photoMetric.isColor() && photoMetric != PhotometricInterpretation.IndexedColor) {
			vLUT = VOILUT.create(128.0, 256.0);
			pLUT = null;
			mLUT = null;
		} else {
			// Built from getVOILUTAttributes, which may hand back a changed copy or a small
			// dataset holding only a window, never the stored dataset after a change.
			vLUT = VOILUT.create(getVOILUTAttributes(dcm, this));
			pLUT = PresentationLUT.create(dcm);
			mLUT = ModalityLUT.create(dcm);

			// Palette Color Lookup Table Module
			if (PaletteColorLUTModule.hasLookupTable(dcm)) {
				properties.add(ImageProperties.HasColorLUT);

				// Workaround for reading color images as gray scale images.
				// Indexed color image, window level is proposed via lut-descriptor
				// (0028,1101) = (number of items, first item, bit size)
				if (photoMetric == PhotometricInterpretation.IndexedColor) {
					int[] desc = dcm.getInts(Tag.RedPaletteColorLookupTableDescriptor);
					if (desc != null && desc.length == 3) {
						// Only the red descriptor is read; its first value is the entry count and
						// its second the first mapped input value.
						int number = desc[0];
						
						// A descriptor entry count of 0 stands for 65536 entries, since that count
						// does not fit in the 16-bit value.
						number = (number == 0) ? 65536 : number;
						
						vLUT = VOILUT.create((number - 1 + desc[1]) / 2, number - 1);
					}
				}
			} else if (vLUT == null) {
				// No window and level value is defined via (0028,1050), (0028,1051) or (0028,1052)
				// and no color palette LUT is contain.
				// Then the 'smallest in series' and 'largest in series' can be used.
				vLUT = createMissingWindow(this);
			}
		}
	}

	/**
	 * Coerces the attributes used for the VOI LUT: GE mammography images without VOI LUT Function get a sigmoid
	 * function, Siemens exam protocol images with window 1024/512 get a virtual window of 4096/2500.
	 * 
	 * @param dcm
	 *            the image attributes
	 * @param imageInfo
	 *            the image information
	 * @return the attributes to create the VOI LUT from
	 */
	private static Attributes getVOILUTAttributes(Attributes dcm, IImageInformation imageInfo) {
		// A GE mammography image without VOI LUT Function gets a copy with a sigmoid function; the
		// stored dataset is left unchanged.
		if ("MG".equals(dcm.getString(Tag.Modality)) && StringUtils.startsWith(dcm.getString(Tag.Manufacturer), "GE ")
				&& ! dcm.contains(Tag.VOILUTFunction)) {
			Attributes coercedDcm = new Attributes(dcm);
			coercedDcm.setString(Tag.VOILUTFunction, VR.CS, VOILUTFunction.Sigmoid.dicom());
			return coercedDcm;
		}
		
		// This also calls getImageType, which fills the cached image type set from the dataset on
		// first use.
		if ("Siemens".equalsIgnoreCase(dcm.getString(Tag.Manufacturer)) && 512 == dcm.getDouble(Tag.WindowCenter, 0)
				&& 1024 == dcm.getDouble(Tag.WindowWidth, 0) && imageInfo.getImageType().contains(ImageType.EXAM_PROTOCOL)) {
			// The replacement holds only the window tags, so any other VOI attributes of the image
			// are not used for this case.
			Attributes virtualWL = new Attributes(4);
			virtualWL.setDouble(Tag.WindowCenter, VR.DS, 2500.0);
			virtualWL.setDouble(Tag.WindowWidth, VR.DS, 4096.0);
			return virtualWL;
		}
		return dcm;
	}

	/**
	 * check if Smallest and Largest image pixel values in series are set and smallest is less than largest
	 * 
	 * @param ii
	 *            the image information
	 * @return true if both values are valid
	 */
	private static boolean hasValidPixelMinMaxValues(ImageInformation2 ii) {
		Integer smallestImagePixelValueInSeries = ii.getSmallestImagePixelValueInSeries();
		if (smallestImagePixelValueInSeries == null) {
			return false;
		}
		
		Integer largestImagePixelValueInSeries = ii.getLargestImagePixelValueInSeries();
		if (largestImagePixelValueInSeries == null) {
			return false;
		}
		
		// Equal values are rejected so the derived width is never zero.
		return smallestImagePixelValueInSeries < largestImagePixelValueInSeries;
	}
	
	/**
	 * Creates a missing VOI LUT using (0028,0108)/Smallest Image Pixel Value in Series and
	 * (0028,0109)/Largest Image Pixel Value in Series, or else (0028,0106)/Smallest Image Pixel Value and
	 * (0028,0107)/Largest Image Pixel Value.
	 * 
	 * @param ii
	 *            the image information
	 * @return Suitable VOI LUT or null if no suitable one could be created.
	 */
	protected static IVOILUT createMissingWindow(ImageInformation2 ii) {
		if (hasValidPixelMinMaxValues(ii)) {
			Integer smallestImagePixelValueInSeries = ii.getSmallestImagePixelValueInSeries();
			Integer largestImagePixelValueInSeries = ii.getLargestImagePixelValueInSeries();
			// Center is the midpoint of the range and width is the full range, both taken through
			// the modality rescale. Example: range 0 to 4095 gives center 2047.5 and width 4095
			// before rescale.
			double difference = largestImagePixelValueInSeries - smallestImagePixelValueInSeries;
			double center = dataToLogicalNoLut(smallestImagePixelValueInSeries + difference / 2.0, ii.mLUT,
					ii.getBitsStored());
			double width = dataToLogicalNoLut(Math.abs(difference), ii.mLUT, ii.getBitsStored())
					- dataToLogicalNoLut(0, ii.mLUT, ii.getBitsStored());
			return VOILUT.create(center, width);
		}

		final Attributes dcm = ii.getDataset();
		// Falls back to the per-image minimum and maximum; if both are present but not increasing,
		// it returns null with no RGB default.
		if (dcm.containsValue(Tag.SmallestImagePixelValue) && dcm.containsValue(Tag.LargestImagePixelValue)) {
			int smallestImagePixelValue = dcm.getInt(Tag.SmallestImagePixelValue, 0);
			int largestImagePixelValue = dcm.getInt(Tag.LargestImagePixelValue, 0);
			if (largestImagePixelValue > smallestImagePixelValue) {
				double difference = largestImagePixelValue - smallestImagePixelValue;
				double center = dataToLogicalNoLut(smallestImagePixelValue + difference / 2.0, ii.mLUT,
						ii.getBitsStored());
				double width = dataToLogicalNoLut(Math.abs(difference), ii.mLUT, ii.getBitsStored())
						- dataToLogicalNoLut(0, ii.mLUT, ii.getBitsStored());
				return VOILUT.create(center, width);
			}
		} else {
			// The RGB default applies only when the per-image pair is missing.
			if (ii.getPhotometricInterpretation() == PhotometricInterpretation.RGBColor) {
				return VOILUT.create(128.0, 256.0);
			}
		}

		return null;
	}

	private static IVOILUT createMissingWindowBasedOnData(ImageInformation2 ii, IHistogramProvider provider) {
		if (provider == null) {
			return null;
		}
		else {
			return MissingWindowCreator.createMissingWindowLevels(ii, provider, null);
		}
	}

	private static double dataToLogicalNoLut(double v, ModalityLUT mLUT, int bitsStored) {
		if (mLUT == null) {
			return v;
		} else {
			if (mLUT.getModalityLookupTable() != null && mLUT.getModalityLookupTable().getLookupTable() != null) {
				// With a LUT, the value is scaled by 2^(bitsStored - outputBits). Example:
				// bitsStored 12 and 10 output bits give a factor of 4. When outputBits is larger,
				// the factor is below 1.
				return v * Math.pow(2, bitsStored - mLUT.getModalityLookupTable().getLookupTable().getOutputBits());
			}
			// Without a LUT table, rescale is applied as v * slope + intercept, and each part is
			// skipped when absent. Example: slope 1 and intercept -1024 turn 2048 into 1024.
			double result = v;
			if (mLUT != null && mLUT.getRescaleSlope() != null) {
				result *= mLUT.getRescaleSlope();
			}
			if (mLUT != null && mLUT.getRescaleIntercept() != null) {
				result += mLUT.getRescaleIntercept();
			}
			return result;
		}
	}

	/**
	 * Translates SOP Class UID to internal defined ImageClass. See {@link ImageInformation2} for mapping of common
	 * SOP classes to ImageClass.
	 * 
	 * @param sopClass
	 *            SOP class UID of storage.
	 * @return An entry of {@link ImageClass}, or null if the SOP class is not mapped.
	 */
	public static IImageInformation.ImageClass getImageClass(String sopClass) {
		return ImageInformation2.sopClassMap.get(sopClass);
	}

	/**
	 * @param ii
	 *            the image information
	 * @return true for breast tomosynthesis images and CT images with image type TOMO
	 */
	public static boolean isTomosynthesisImage(IImageInformation ii) {
		return ii.getImageClass() == ImageClass.TOMO
				|| ii.getImageClass() == ImageClass.CT && ii.getImageType().contains(ImageType.TOMO);
	}

	@Override
	public boolean is3D() {
		return false;
	}

	@Override
	public String getFrameOfReferenceUID() {
		if (frameOfReferenceUID == null) {
			frameOfReferenceUID = dcm.getString(Tag.FrameOfReferenceUID, null);
		}
		return frameOfReferenceUID;
	}

	@Override
	public double[] getPixelSpacing() {
		// Ultrasound regions carry their own spacing per region, so a single image-wide value is
		// not returned.
		if (hasImageRegionSpacing()) {
			// for ultrasound regions, the pixel spacing is ambiguous
			return null;
		}
		
		try {
			return dcm.getDoubles(Tag.PixelSpacing);
		} catch (Exception e) {
			log.info("Pixel Spacing could not be parsed");
			try {
				String[] values = dcm.getStrings(Tag.PixelSpacing);
				if (values == null) {
					return null;
				}

				double[] dValues = new double[values.length];
				for (int i = 0; i < dValues.length; i++) {
					// Second try accepts a comma as decimal separator. Example: "0,5" is read as
					// 0.5.
					values[i] = values[i].replace(',', '.');
					dValues[i] = Double.valueOf(values[i]);
				}
				return dValues;
			} catch (Exception e1) {
				log.error("Pixel Spacing could not really be parsed");
				return null;
			}
		}
	}

	@Override
	public int getColumns() {
		return dcm.getInt(Tag.Columns, 0);
	}

	@Override
	public int getRows() {
		return dcm.getInt(Tag.Rows, 0);
	}

	@Override
	public int[] getPixelAspectRatio() {
		if (! dcm.containsValue(Tag.PixelAspectRatio)) {
			return null;
		}
		
		int[] aspect = null;
		try {
			aspect = dcm.getInts(Tag.PixelAspectRatio);
		} catch (Exception e) {
			log.error("Could not parse aspect ratio", e);
		}
		if (aspect != null) {
			// Only a pair with a non-zero first value is returned; any other result becomes null.
			if (aspect.length != 2) {
				aspect = null;
			} else if (aspect[0] == 0) {
				aspect = null;
			}
		}
		return aspect;
	}

	@Override
	public PhotometricInterpretation getPhotometricInterpretation() {
		return PhotometricInterpretation.get(dcm.getString(Tag.PhotometricInterpretation));
	}

	@Override
	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	@Override
	public String getKey() {
		return sopInstanceUID;
	}

	@Override
	public int getFrameNumber() {
		return -1;
	}

	@Override
	public String getSOPClassUID() {
		return dcm.getString(Tag.SOPClassUID);
	}

	@Override
	public String getSeriesInstanceUID() {
		return dcm.getString(Tag.SeriesInstanceUID);
	}

	@Override
	public String getStudyInstanceUID() {
		return dcm.getString(Tag.StudyInstanceUID);
	}

	@Override
	public int getInstanceNumber() {
		try {
			return dcm.getInt(Tag.InstanceNumber, 0);
		} catch (Exception e) {
			log.error("Not parsable value", e);
			// An unparsable instance number gives 1, while a missing one gives 0.
			return 1;
		}
	}

	@Override
	public String[] getPatientOrientation() {
		return dcm.getStrings(Tag.PatientOrientation);
	}

	@Override
	public Set<ImageType> getImageType() {
		if (imageTypes == null) {
			imageTypes = ImageType.get(dcm.getStrings(Tag.ImageType));
		}
		return imageTypes;
	}

	@Override
	public String getModality() {
		return dcm.getString(Tag.Modality);
	}

	@Override
	public String getBodyPartExamined() {
		return dcm.getString(Tag.BodyPartExamined);
	}

	@Override
	public Laterality getImageLaterality() {
		// CR images read Laterality (0020,0060); all other classes read Image Laterality
		// (0020,0062).
		if (imageClass == ImageClass.CR) {
			return Laterality.get(dcm.getString(Tag.Laterality));
		} else {
			return Laterality.get(dcm.getString(Tag.ImageLaterality));
		}
	}

	@Override
	public double[] getImageOrientation() {
		final double[] orientation = dcm.getDoubles(Tag.ImageOrientationPatient);

		if (orientation == null || orientation.length != 6) {
			return null;
		}
		return orientation;
	}

	@Override
	public double[] getImagePosition() {
		return dcm.getDoubles(Tag.ImagePositionPatient);
	}

	@Override
	public Double getSliceLocation() {
		if (dcm.containsValue(Tag.SliceLocation)) {
			return dcm.getDouble(Tag.SliceLocation, 0.0);
		} else {
			return null;
		}
	}

	@Override
	public Double getSliceThickness() {
		if (dcm.containsValue(Tag.SliceThickness)) {
			return dcm.getDouble(Tag.SliceThickness, 0.0);
		}
		// A thickness set from outside is used only while the dataset has none.
		if (! Double.isNaN(sliceThickness)) {
			return sliceThickness;
		}
		return null;
	}

	@Override
	public void setSliceThickness(double thickness) {
		if (dcm.containsValue(Tag.SliceThickness)) {
			log.warn("Setting thickness ignores as present");
			return;
		}

		this.sliceThickness = thickness;
	}

	@Override
	public Double getGantryDetectorTilt() {
		if (dcm.containsValue(Tag.GantryDetectorTilt)) {
			return dcm.getDouble(Tag.GantryDetectorTilt, 0.0);
		} else {
			return null;
		}
	}

	@Override
	public ImageClass getImageClass() {
		return imageClass;
	}

	@Override
	public int getBitsStored() {
		return bitsStored;
	}

	@Override
	public int getHighBit() {
		return highBit;
	}

	@Override
	public Integer getPixelRepresentation() {
		return dcm.getInt(Tag.PixelRepresentation, 0);
	}

	@Override
	public Date getAcquisitionDateTime() {
		// Acquisition Date (0008,0022) combined with Acquisition Time (0008,0032)
		return dcm.getDate(Tag.AcquisitionDateAndTime);
	}

	@Override
	public long getAcquisitionDateTimeMillis() {
		Calendar cal = Calendar.getInstance();
		// Throws if the acquisition date is missing, since getAcquisitionDateTime then returns
		// null.
		cal.setTime(getAcquisitionDateTime());
		return cal.getTimeInMillis();
	}

	@Override
	public Integer getAcquisitionNumber() {
		return dcm.getInt(Tag.AcquisitionNumber, 0);
	}

	@Override
	public Double getTriggerTime() {
		if (dcm.containsValue(Tag.TriggerTime)) {
			return dcm.getDouble(Tag.TriggerTime, 0.0);
		} else {
			return null;
		}
	}

	@Override
	public Double getDiffusionBValue() {
		return PrivateTagMapper.getInstance().getDouble(dcm, Tag.DiffusionBValue);
	}

	@Override
	public String getDerivationDescription() {
		return dcm.getString(Tag.DerivationDescription);
	}

	@Override
	public boolean isInverse() {
		return properties.contains(ImageProperties.Inverse);
	}

	@Override
	public boolean isSigned() {
		return properties.contains(ImageProperties.Signed);
	}

	@Override
	public boolean isLossy() {
		return properties.contains(ImageProperties.LossyCompression);
	}

	@Override
	public String resolveString(int tag) {
		return dcm.getString(tag);
	}

	@Override
	public String[] resolveStrings(int tag) {
		return dcm.getStrings(tag);
	}

	@Override
	public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
		return Dcm4cheUtils.getNestedDataset(tagPath, dcm, false);
	}

	@Override
	public ModalityLUT getModalityLUT() {
		return mLUT;
	}

	@Override
	public IColorLookupTableSource getPaletteColorLUT() {
		if (pclmt == null) {
			pclmt = new PaletteColorLUTModule();
			pclmt.readFrom(dcm);
		}
		return pclmt;
	}

	@Override
	public boolean hasColorPaletteLUT() {
		return properties.contains(ImageProperties.HasColorLUT);
	}

	@Override
	public PresentationLUT getPresentationLUT() {
		return pLUT;
	}

	@Override
	public IVOILUT getVOILUT() {
		return vLUT;
	}
	
	/**
	 * Has no effect; the VOI LUT is only changed by init, setLossyFetching and
	 * getVOILUT(provider).
	 */
	public void setVOILUT(IVOILUT vLUT) {
	}

	@Override
	public IVOILUT getVOILUT(IHistogramProvider provider) {
		// A width-1 window is replaced from the histogram; without a provider it is kept.
		if (vLUT != null && vLUT.hasWindow() && vLUT.getWindowWidth() == 1 && provider != null) {
			// VOI LUT with window width == 1 is not supported
			vLUT = MissingWindowCreator.createMissingWindowLevels(this, provider, 
					MissingWindowCreator.WindowCreationFunction.MinMax);
		}
		
		// The result is stored in vLUT, so later calls, including getVOILUT(), return this
		// computed window.
		if (vLUT == null) {
			vLUT = createMissingWindowBasedOnData(this, provider);
		}
		return vLUT;
	}

	@Override
	public List<RealWorldValueMapping> getRealWorldValueMappings() {
		if (realWorldValueMappings == null) {
			realWorldValueMappings = createRealWorldValueMappings();
		}
		return realWorldValueMappings;
	}
	
	/**
	 * @return list of {@link RealWorldValueMapping} instances, may be empty but not null
	 */
	protected List<RealWorldValueMapping> createRealWorldValueMappings() {
		return RealWorldValueMappingFactory.create(dcm);
	}
	
	@Override
	public boolean hasImageRegionSpacing() {
		return ultrasoundRegions != null && !ultrasoundRegions.isEmpty();
	}

	@Override
	public IImageRegionSpacing getImageRegionSpacing(PointSequence points) {
		// The first region that contains the points wins when regions overlap.
		if (ultrasoundRegions != null) {
			for (UltrasoundRegionSpacing region : ultrasoundRegions) {
				if (region.isInBounds(points)) {
					return region;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public String getStationName() {
		return dcm.getString(Tag.StationName);
	}
	
	@Override
	public double[] getImagerPixelSpacing() {
		return dcm.getDoubles(Tag.ImagerPixelSpacing);
	}
	
	@Override
	public double[] getImagePlanePixelSpacing() {
		return dcm.getDoubles(Tag.ImagePlanePixelSpacing);
	}
	
	@Override
	public Double getEstimatedRadiographicMagnificationFactor() {
		if (dcm.containsValue(Tag.EstimatedRadiographicMagnificationFactor)) {
			return dcm.getDouble(Tag.EstimatedRadiographicMagnificationFactor, 0.0);
		} else {
			return null;
		}
	}

	@Override
	public boolean containsRenderInformation() {
		return properties.contains(ImageProperties.RenderInformationAvailable);
	}


	@Override
	public String getIssuerOfPatientID() {
		return dcm.getString(Tag.IssuerOfPatientID);
	}

	public Date getPatientBirthDate() {
		return Dcm4cheUtils.getDate(Tag.PatientBirthDate, dcm);
	}

	@Override
	public String getPatientID() {
		return dcm.getString(Tag.PatientID);
	}

	public String getPatientName() {
		return dcm.getString(Tag.PatientName);
	}

	public String getPatientSex() {
		return dcm.getString(Tag.PatientSex);
	}

	public void setIssuerOfPatientID(String issuer) {
		throw new UnsupportedOperationException();

	}

	public void setPatientBirthDate(Date birthdate) {
		throw new UnsupportedOperationException();
	}

	public void setPatientID(String id) {
		throw new UnsupportedOperationException();
	}

	public void setPatientName(String name) {
		throw new UnsupportedOperationException();
	}

	public void setPatientSex(String sex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized ILocalizerPlane getLocalizerPlane() {
		if (locPlane == null) {
			try {
				if (imageClass == ImageClass.OPT2D) {
					locPlane = new PassiveLocalizerPlane(this);
				} else {
					locPlane = new LocalizerPlane(this);	
				}
			} catch (LocalizerPlane.IllegalLocalizerData e) {
				log.debug("Incorrect localizer", e);
				return null;
			}
		}
		return locPlane;
	}

	@Override
	public Attributes getDataset() {
		return dcm;
	}

	@Override
	public Attributes getDatasetPerFrame() {
		return dcm;
	}

	@Override
	public double[] getNominalScannedPixelSpacing() {
		return dcm.getDoubles(Tag.NominalScannedPixelSpacing);
	}

	@Override
	public Integer getLargestImagePixelValueInSeries() {
		if (dcm.containsValue(Tag.LargestImagePixelValueInSeries)) {
			return dcm.getInt(Tag.LargestImagePixelValueInSeries, 0);
		} else {
			return null;
		}
	}

	@Override
	public Integer getSmallestImagePixelValueInSeries() {
		if (dcm.containsValue(Tag.SmallestImagePixelValueInSeries)) {
			return dcm.getInt(Tag.SmallestImagePixelValueInSeries, 0);
		} else {
			return null;
		}
	}

	@Override
	public boolean setLossyFetching() {
		double[] spacing = dcm.getDoubles(Tag.PixelSpacing);
		if (spacing != null) {
			// Lossy prefetch is allowed only for square pixels; missing Pixel Spacing or Pixel
			// Aspect Ratio is treated as square.
			if (spacing.length != 2 || spacing[0] != spacing[1]) {
				return false;
			}
		}
		spacing = dcm.getDoubles(Tag.PixelAspectRatio);
		if (spacing != null) {
			if (spacing.length != 2 || spacing[0] != spacing[1]) {
				return false;
			}
		}
		properties.add(ImageProperties.LossyCompression);
		properties.add(ImageProperties.LossyPrefetch);

		// While lossy prefetching, the same fixed 8-bit window as for color images is used and the
		// modality and presentation LUTs are dropped.
		vLUT = VOILUT.create(128.0, 256.0);
		pLUT = null;
		mLUT = null;

		return true;
	}

	@Override
	public boolean isBeingLossyPrefetched() {
		return properties.contains(ImageProperties.LossyPrefetch);
	}

	@Override
	public int getNMVectorValue(int tag, int frameNumber) {
		int[] tagValues = dcm.getInts(tag);
		// Frame numbers index the array from 0; an index out of range or a missing tag gives -1.
		if (tagValues != null && tagValues.length > frameNumber) {
			return tagValues[frameNumber];
		}
		return -1;
	}

	@Override
	public Double getRepetitionTime() {
		if (dcm.containsValue(Tag.RepetitionTime)) {
			return dcm.getDouble(Tag.RepetitionTime, 0.0);
		} else {
			return null;
		}
	}

	@Override
	public Double getInversionTime() {
		if (dcm.containsValue(Tag.InversionTime)) {
			return dcm.getDouble(Tag.InversionTime, 0.0);
		} else {
			return null;
		}
	}

	@Override
	public Double getEchoTime() {
		if (dcm.containsValue(Tag.EchoTime)) {
			return dcm.getDouble(Tag.EchoTime, 0.0);
		} else {
			return null;
		}
	}

}
