/*
 * Models one displayed-area selection of a presentation state: its two corners, size mode, pixel
 * spacing, aspect ratio, magnification and referenced images, plus two private attributes under
 * the "DORDAREX" creator string. Instances are built either with the public constructor and
 * setters, or from a dataset item through create, which returns null unless both corners are
 * present. createList applies create to each item of a sequence. toDataset writes the fields into
 * a fresh Attributes, and the top-left getter supplies {1, 1} whenever that corner is unset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * See {@link DisplayedAreaModule}
 */
public class DisplayedArea extends AbstractDatasetSource implements IDisplayedArea {

	/**
	 * Fallback top-left corner returned by getDisplayedAreaTopLeftHandCorner when none is stored;
	 * this one static array is shared by every instance, so callers must not modify what the
	 * getter returns.
	 */
	private static final int[] fixTopRightPoint = new int[] { 1, 1 };

	/**
	 * <p>
	 * Build a DisplayedArea by calling {@link #DisplayedArea()} and set the
	 * properties with visible setter like {@link #setDisplayedAreaTopLeftHandCorner(int[])}.<br>
	 * Or use {@link #create(Attributes)} to read the DisplayedArea from a Dataset.
	 * </p>
	 */
	public DisplayedArea() {
		// Only the referenced-image map is set up here, so the corners, size mode and optional
		// values stay null until their setters run; the LinkedHashMap makes values() iterate
		// images in insertion order.
		referencedImages = new LinkedHashMap<>();
	}

	@Override
	public String toString() {

		// Reads both corner fields directly rather than through the getter, so both corners must
		// have been set or read before this is called.
		final StringBuilder ret = new StringBuilder(
				"DisplayedArea: TopLeftHandCorner: [" + displayedAreaTopLeftHandCorner[0] + ", "
						+ displayedAreaTopLeftHandCorner[1] + "], BottomRightHandCorner: ["
						+ displayedAreaBottomRightHandCorner[0] + ", " + displayedAreaBottomRightHandCorner[1]
						+ "], PresentationPixelSpacing: [");

		if (presentationPixelSpacing == null) {
			ret.append("null");
		} else {
			// Each value is followed by a space, so a spacing of {0.5, 0.5} prints as "[0.5 0.5
			// ]".
			for (int i = 0; i < presentationPixelSpacing.length; i++) {
				ret.append(presentationPixelSpacing[i] + " ");
			}
		}

		ret.append("], PresentationPixelAspectRatio: [");

		if (presentationPixelAspectRatio == null) {
			ret.append("null");
		} else {
			for (int i = 0; i < presentationPixelAspectRatio.length; i++) {
				ret.append(presentationPixelAspectRatio[i] + " ");
			}
		}

		ret.append("], PresentationPixelMagnificationRatio: " + presentationPixelMagnificationRatio
				+ ", PresentationSizeMode: " + presentationSizeMode);

		// The two private attributes appear only when set, printed with Arrays.toString, e.g. ",
		// FreeRotationDisplayedArea: [10, 20, 300, 400]".
		if (freeRotationDisplayedArea != null) {
			ret.append(", FreeRotationDisplayedArea: ").append(Arrays.toString(freeRotationDisplayedArea));
		}

		if (displayedArea3D != null) {
			ret.append(", DisplayedArea3D: ").append(Arrays.toString(displayedArea3D));
		}

		return ret.toString();

	}

	/**
	 * @param ds not null
	 */
	private DisplayedArea(final Attributes ds) {
		// create has already checked both corners, so only the remaining attributes may be absent
		// from the item.
		referencedImages = ReferencedImage.createMap(ds, Tag.ReferencedImageSequence);
		displayedAreaTopLeftHandCorner = getIntegers(ds, Tag.DisplayedAreaTopLeftHandCorner);
		displayedAreaBottomRightHandCorner = getIntegers(ds, Tag.DisplayedAreaBottomRightHandCorner);
		// The size mode is held as text in the dataset and mapped to a PresentationSizeMode by its
		// get lookup.
		presentationSizeMode = PresentationSizeMode.get(getString(ds, Tag.PresentationSizeMode));
		presentationPixelSpacing = getDoubles(ds, Tag.PresentationPixelSpacing);
		presentationPixelAspectRatio = getIntegers(ds, Tag.PresentationPixelAspectRatio);
		presentationPixelMagnificationRatio = getFloat(ds, Tag.PresentationPixelMagnificationRatio);
		// private DORDAREX attributes
		freeRotationDisplayedArea = getIntegers(ds, 0x00290021, "DORDAREX");
		// Private attributes are looked up by tag together with their private-creator string, and
		// they are the same two tags that toDataset writes back.
		displayedArea3D = getDoubles(ds, 0x00290022, "DORDAREX");
	}

	/**
	 * Builds a new dataset item from the fields and passes each attribute's requirement type to
	 * the inherited set; the top-left corner goes through its getter, so an unset corner is
	 * written as {1, 1}.
	 */
	public Attributes toDataset() {
		final Attributes ds = new Attributes();
		set(referencedImages.values(), ds, Tag.ReferencedImageSequence, Type.ConditionalMandatory);
		set(getDisplayedAreaTopLeftHandCorner(), ds, Tag.DisplayedAreaTopLeftHandCorner, Type.Mandatory);
		set(displayedAreaBottomRightHandCorner, ds, Tag.DisplayedAreaBottomRightHandCorner, Type.Mandatory);
		set(presentationSizeMode, ds, Tag.PresentationSizeMode, Type.Mandatory);
		set(presentationPixelSpacing, ds, Tag.PresentationPixelSpacing, Type.ConditionalMandatory);
		set(presentationPixelAspectRatio, ds, Tag.PresentationPixelAspectRatio, Type.ConditionalMandatory);
		set(presentationPixelMagnificationRatio, ds, Tag.PresentationPixelMagnificationRatio,
				Type.ConditionalMandatory);
		set(freeRotationDisplayedArea, ds, 0x00290021, "DORDAREX");
		set(displayedArea3D, ds, 0x00290022, "DORDAREX");
		return ds;
	}

	/**
	 * Will return null if
	 * <code>{@link Tag#DisplayedAreaTopLeftHandCorner} or {@link Tag#DisplayedAreaBottomRightHandCorner} is missing</code>
	 * .
	 * 
	 * @param ds
	 * @return a new DisplayedArea or null.
	 */
	public static DisplayedArea create(final Attributes ds) {
		// A null item yields null rather than an exception.
		if (ds == null)
			return null;
		// Both corners are required; every other attribute may be missing.
		if (ds.contains(Tag.DisplayedAreaTopLeftHandCorner) && ds.contains(Tag.DisplayedAreaBottomRightHandCorner))
			return new DisplayedArea(ds);
		else
			return null;
	}

	/**
	 * Returns an empty list when the sequence is absent, and drops items that lack either corner,
	 * so a three-item sequence with one incomplete item yields two entries; ds itself must not be
	 * null.
	 */
	public static List<DisplayedArea> createList(final Attributes ds, final int tag) {
		final List<DisplayedArea> l = new ArrayList<>();
		final Sequence de = ds.getSequence(tag);
		if (de == null)
			return l;
		for (int i = 0; i < de.size(); i++) {
			final DisplayedArea e = DisplayedArea.create(de.get(i));
			if (e != null) {
				l.add(e);
			}
		}
		return l;
	}

	// Type1C
	private Map<String, ReferencedImage> referencedImages;
	// Type1
	private int[] displayedAreaTopLeftHandCorner;
	// Type1
	private int[] displayedAreaBottomRightHandCorner;
	// Type1
	private PresentationSizeMode presentationSizeMode;
	// Type 1C
	private double[] presentationPixelSpacing;
	// Type 1C
	private int[] presentationPixelAspectRatio;
	// Type 1C
	private Float presentationPixelMagnificationRatio;

	/**
	 * Four integers in the order left, top, right, bottom, as setFreeRotationDisplayedArea stores
	 * them.
	 */
	private int[] freeRotationDisplayedArea;

	/**
	 * Six values: top-left x, y, z followed by bottom-right x, y, z, in the order
	 * set3DDisplayedArea takes them.
	 */
	private double[] displayedArea3D;

	@Override
	public Map<String, ReferencedImage> referencedImages() {
		return referencedImages;
	}

	@Override
	public int[] getDisplayedAreaBottomRightHandCorner() {
		return displayedAreaBottomRightHandCorner;
	}

	/**
	 * Falls back to the shared {1, 1} array when no top-left corner is stored; the bottom-right
	 * getter has no such fallback and may return null.
	 */
	@Override
	public int[] getDisplayedAreaTopLeftHandCorner() {
		if (displayedAreaTopLeftHandCorner == null)
			return fixTopRightPoint;
		else
			return displayedAreaTopLeftHandCorner;
	}

	@Override
	public int[] getPresentationPixelAspectRatio() {
		return presentationPixelAspectRatio;
	}

	@Override
	public Float getPresentationPixelMagnificationRatio() {
		return presentationPixelMagnificationRatio;
	}

	@Override
	public double[] getPresentationPixelSpacing() {
		return presentationPixelSpacing;
	}

	@Override
	public PresentationSizeMode getPresentationSizeMode() {
		return presentationSizeMode;
	}

	/**
	 * Unlike the other getters, the two private attributes are returned through the inherited
	 * copyArray.
	 */
	@Override
	public int[] getFreeRotationDisplayedArea() {
		return copyArray(freeRotationDisplayedArea);
	}

	@Override
	public double[] get3DDisplayedArea() {
		return copyArray(displayedArea3D);
	}

	public void setPresentationSizeMode(final PresentationSizeMode presentationSizeMode) {
		this.presentationSizeMode = presentationSizeMode;
	}

	public void setDisplayedAreaBottomRightHandCorner(final int[] displayedAreaBottomRightHandCorner) {
		this.displayedAreaBottomRightHandCorner = displayedAreaBottomRightHandCorner;
	}

	public void setDisplayedAreaTopLeftHandCorner(final int[] displayedAreaTopLeftHandCorner) {
		this.displayedAreaTopLeftHandCorner = displayedAreaTopLeftHandCorner;
	}

	public void setPresentationPixelAspectRatio(final int[] presentationPixelAspectRatio) {
		this.presentationPixelAspectRatio = presentationPixelAspectRatio;
	}

	public void setPresentationPixelMagnificationRatio(final Float presentationPixelMagnificationRatio) {
		this.presentationPixelMagnificationRatio = presentationPixelMagnificationRatio;
	}

	public void setPresentationPixelSpacing(final double[] presentationPixelSpacing) {
		this.presentationPixelSpacing = presentationPixelSpacing;
	}

	public void setFreeRotationDisplayedArea(final int left, final int top, final int right, final int bottom) {
		this.freeRotationDisplayedArea = new int[] { left, top, right, bottom };
	}

	public void set3DDisplayedArea(final double topLeftX, final double topLeftY, final double topLeftZ,
			final double bottomRightX, final double bottomRightY, final double bottomRightZ) {
		this.displayedArea3D = new double[] { topLeftX, topLeftY, topLeftZ, bottomRightX, bottomRightY, bottomRightZ };
	}

	/**
	 * Compares the stored fields rather than the getters' results and leaves referenced images
	 * out; array fields go through the inherited match or Arrays.equals, and the size mode is
	 * compared by reference.
	 */
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof DisplayedArea))
			return false;
		final DisplayedArea da = (DisplayedArea) o;
		if (!match(displayedAreaBottomRightHandCorner, da.displayedAreaBottomRightHandCorner))
			return false;
		if (!match(displayedAreaTopLeftHandCorner, da.displayedAreaTopLeftHandCorner))
			return false;
		if (!match(presentationPixelAspectRatio, da.presentationPixelAspectRatio))
			return false;
		if (!match(presentationPixelMagnificationRatio, da.presentationPixelMagnificationRatio))
			return false;
		if (!match(presentationPixelSpacing, da.presentationPixelSpacing))
			return false;
		if (presentationSizeMode != da.presentationSizeMode)
			return false;
		if (!Arrays.equals(freeRotationDisplayedArea, da.freeRotationDisplayedArea))
			return false;
		if (!Arrays.equals(displayedArea3D, da.displayedArea3D))
			return false;

		return true;
	}

	/**
	 * The hash is computed by commons-lang reflection over this object's fields.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
