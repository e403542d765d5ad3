/*
 * Builds the list of pixel-size interpretations an image supports, and picks the default one,
 * which is the last entry in that list. generateSpacingDefs always starts with a 1×1 pixel entry.
 * It then adds at most one millimetre entry, chosen from the image's pixel spacing, imager
 * spacing, magnification estimate, modality and image class. Each entry holds the X and Y sizes
 * plus a Unit whose text labels how the size was derived.
 */
package com.dordarex.jvision.image.fithandler;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class SpacingDef {

	/**
	 * Units tagged with a display label. Constants built with a comment read "mm (comment)", and
	 * those without one use their own name.
	 */
	public static enum Unit {
		mm,
		pix,
		vox(""),
		mm_aprox(Messages.getString("PIXELSIZE_APPROX")),
		mm_man(Messages.getString("PIXELSIZE_MANUAL_CALIBRATION")),
		mm_prj(Messages.getString("PIXELSIZE_PROJECTIVE_SPACING")),
		mm_est(Messages.getString("PIXELSIZE_PROJECTIVE_SPACING") + "/" + Messages.getString("PIXELSIZE_ESTIMATED")),
		mm_pres(Messages.getString("PIXELSIZE_PRESENTATION")),
		mm_pdf(Messages.getString("PIXELSIZE_PDF"));
		
		private String text;
		private String main;
		private String comment;
		
		/**
		 * A non-empty comment yields the text "mm (comment)" with the main part "mm". An empty
		 * one, as for vox, leaves all three parts empty.
		 */
		private Unit(String comment) {
			if( comment.length() == 0 ) {
				this.text = "";
				this.main = "";
				this.comment = "";
			} else {
				text = "mm (" + comment + ")";
				main = "mm";
				this.comment = comment;
			}
		}
		
		/**
		 * Without a comment, the constant name serves as both the text and the main part, and
		 * commentPart returns null.
		 */
		private Unit() {
			text = name();
			main = name();
			this.comment = null;
		}
		
		/**
		 * True for every constant except pix and vox, including all the labelled mm variants.
		 */
		public boolean isMM() {
			return this != Unit.pix && this != Unit.vox;
		}
		
		@Override
		public String toString() {
			return text;
		}
		
		public String mainPart() {
			return main;
		}
		
		public String commentPart() {
			return comment;
		}
	};
	
	private double dataPixelSizeX;
	private double dataPixelSizeY;
	private boolean projectiveSpacing;
	private Unit sizeUnit = null;

	public SpacingDef() {
		super();
		this.dataPixelSizeY = 0.0;
		this.dataPixelSizeX = 0.0;
		this.projectiveSpacing = false;
	}
	
	@Override
	public String toString() {
		// Falls back to an empty string while no unit has been set.
		if(sizeUnit != null) {
			return sizeUnit.toString();
		}else {
			return "";
		}
	}
	
	/**
	 * Returns null when the image has neither imager nor image plane spacing.
	 */
	private static SpacingDef getImagerPixelSpacing(IImageInformation ii) {
		SpacingDef sd_proj = new SpacingDef();
		if (ImageDef.hasProjectiveSpacing(ii)) {
			sd_proj.setSizeUnit(Unit.mm);
			
			if (ImageDef.hasEstimation(ii)) {
				sd_proj.setSizeUnit(Unit.mm_est);
				double mag = ii.getEstimatedRadiographicMagnificationFactor();
				if(mag == 0.0) {
					// just in case some dirty data passes through we have an "optimistic" fallback
					mag = 1.0;
				}
				// Spacing arrays hold the row spacing first, so index 1 becomes X and index 0
				// becomes Y. For example, imager spacing [0.2, 0.1] with magnification 1.25 gives
				// X = 0.08 and Y = 0.16.
				sd_proj.setDataPixelSizeX(ii.getImagerPixelSpacing()[1] / mag);
				sd_proj.setDataPixelSizeY(ii.getImagerPixelSpacing()[0] / mag);
			} else {
				sd_proj.setSizeUnit(Unit.mm_prj);
				double spacing[] = ii.getImagerPixelSpacing();
				if (spacing != null && spacing.length > 1) {
					sd_proj.setDataPixelSizeX(spacing[1]);
					sd_proj.setDataPixelSizeY(spacing[0]);
				}
			}
			return sd_proj;
		} else if(ImageDef.hasImagePlanePixelSpacing(ii)) {
			// without projective spacing use the image plane pixel spacing as is
			double q = 1;
			sd_proj.setSizeUnit(Unit.mm_prj);
			sd_proj.setDataPixelSizeX(ii.getImagePlanePixelSpacing()[1] * q);
			sd_proj.setDataPixelSizeY(ii.getImagePlanePixelSpacing()[0] * q);
			
			return sd_proj;
		}
		
		return null;
	}
	
	/**
	 * Accepts only a two-element array whose first value is non-zero; the second value is not
	 * checked.
	 */
	private static boolean hasPixelSpacing(double pixelSpacing[]) {
		return pixelSpacing != null && pixelSpacing.length == 2 && pixelSpacing[0] != 0.0;
	}
	
	/**
	 * Returns the default spacing definition, i.e. the last one generated.
	 * The more to the end the more important.
	 */
	public static SpacingDef getDefaultSpacingDef(IImageInformation ii) {
		List<SpacingDef> allSpacingDefs = generateSpacingDefs(ii);
		// The pixel entry is always present, so the list is never empty and the last index is
		// valid.
		return allSpacingDefs.get(allSpacingDefs.size()-1);
	}
	
	public static List<SpacingDef> generateSpacingDefs(IImageInformation ii) {
		List<SpacingDef> v = new ArrayList<>(3);

		// The pixel entry goes first, so any millimetre entry added after it becomes the default.
		SpacingDef sd_pix = new SpacingDef();
		sd_pix.setSizeUnit(Unit.pix);
		sd_pix.setDataPixelSizeX(1);
		sd_pix.setDataPixelSizeY(1);
		v.add(sd_pix);
		
		double pixelSpacing[] = ii.getPixelSpacing();
		boolean hasPixelSpacing = hasPixelSpacing(pixelSpacing);
		
		boolean hasImagerPixelSpacing = ImageDef.hasProjectiveSpacing(ii);
		
		if (!hasPixelSpacing) {
			SpacingDef sd_proj = getImagerPixelSpacing(ii);
			if(sd_proj != null) {
				v.add(sd_proj);
			}
		} 
		
		// has_pixel_spacing
		else {
			SpacingDef sd_mm = new SpacingDef();
			sd_mm.setSizeUnit(Unit.mm);
			sd_mm.setDataPixelSizeX(pixelSpacing[1]);
			sd_mm.setDataPixelSizeY(pixelSpacing[0]);

			// For projective modalities, the label records where the size came from. Imager
			// spacing is used when it equals the pixel spacing exactly or carries a magnification
			// estimate. Otherwise the pixel spacing is kept and marked approximate. Without usable
			// imager spacing, the pixel spacing is marked projective.
			if (ImageDef.isProjectiveModality(ii)) {
				SpacingDef sd_proj = getImagerPixelSpacing(ii);
				if(hasImagerPixelSpacing && sd_proj != null) {
					if (Arrays.equals(ii.getPixelSpacing(), ii.getImagerPixelSpacing())) {
						v.add(sd_proj);
					} else {
						if(sd_proj.getSizeUnit() == Unit.mm_est) {
							v.add(sd_proj);
						}else {
							sd_mm.setSizeUnit(Unit.mm_aprox);
							v.add(sd_mm);
						}
					}
				} else {
					sd_mm.setSizeUnit(Unit.mm_prj);
					v.add(sd_mm);
				}
			} else if (ii.getImageClass() == IImageInformation.ImageClass.PDF) {
				sd_mm.setSizeUnit(Unit.mm_pdf);
				v.add(sd_mm);
			} else {
				// For example, a non-projective, non-PDF image with pixel spacing [0.5, 0.4]
				// yields [pix, mm 0.4×0.5], which makes mm the default.
				v.add(sd_mm);
			}
		}
		
		// For 3D ophthalmic images, unless the configuration asks for millimetres, the pixel entry
		// is moved to the end so that it becomes the default.
		if (ii.getImageClass() == IImageInformation.ImageClass.OPT3D && !Config.impaxee.jvision.DISPLAY.Display3DOpthalmoImagesInMM.get()) {
			
			v.remove(sd_pix);
			v.add(sd_pix);
		}
		
		return v;
	}
	
	/**
	 * Returns the data pixel size in Y.
	 * This is the vertical length of a pixel with regard to the
	 * real world coordinate system.
	 * @return pixel size in Y
	 */
	public double getDataPixelSizeY() {
		return dataPixelSizeY;
	}
	
	/**
	 * Returns the data pixel size in X.
	 * This is the horizontal length of a pixel with regard to the
	 * real world coordinate system.
	 * @return pixel size in X
	 */
	public double getDataPixelSizeX() {
		return dataPixelSizeX;
	}

	public boolean isProjectiveSpacing() {
		return projectiveSpacing;
	}

	public void setProjectiveSpacing(boolean projectiveSpacing) {
		this.projectiveSpacing = projectiveSpacing;
	}
	
	public double getAspectRatio() {
		// Pixel width over pixel height; sizes of 0.4 by 0.5 give 0.8.
		return dataPixelSizeX / dataPixelSizeY;
	}

	public Unit getSizeUnit() {
		return sizeUnit;
	}

	public void setSizeUnit(Unit sizeUnit) {
		this.sizeUnit = sizeUnit;
	}
	
	public void setDataPixelSizeX(double dataPixelSizeX) {
		this.dataPixelSizeX = dataPixelSizeX;
	}

	public void setDataPixelSizeY(double dataPixelSizeY) {
		this.dataPixelSizeY = dataPixelSizeY;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SpacingDef)) {
			return false;
		}
		SpacingDef sd = (SpacingDef) obj;
		// Sizes are compared exactly with ==, and units by identity.
		return   sd.getDataPixelSizeX() == this.getDataPixelSizeX()
			&&   sd.getDataPixelSizeY() == this.getDataPixelSizeY()
			&&   sd.getSizeUnit() == this.getSizeUnit()
			&&   sd.isProjectiveSpacing() == this.isProjectiveSpacing();
	}
	
	/**
	 * Are {@link SpacingDef}s equally sized, i.e. do they show the images at same size.
	 */
	public boolean hasEqualSizing(SpacingDef other) {
		
		// Both instances need a non-null unit here. Only the mm-versus-pixel distinction counts,
		// so mm and mm_aprox entries with the same sizes have equal sizing.
		if( sizeUnit.isMM() != other.getSizeUnit().isMM() ) {
			// one is in pix, other in mm
			return false;
		}
		// Unlike equals, sizes are compared through DoubleEquals rather than ==.
		return 	 DoubleEquals.equals(other.getDataPixelSizeX(), this.getDataPixelSizeX())
			&&   DoubleEquals.equals(other.getDataPixelSizeY(), this.getDataPixelSizeY());
	}
	
	@Override
	public int hashCode() {
		// Hashes all instance fields by reflection, which are the same four fields that equals
		// compares.
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
