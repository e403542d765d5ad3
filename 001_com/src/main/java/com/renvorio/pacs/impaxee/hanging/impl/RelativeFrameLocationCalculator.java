/*
 * Works out, for each run of frames in a container, how far every frame lies along the stack from
 * a reference frame, and fills in missing slice thickness from those distances.
 * calculateRelativeFrameLocations chooses single-run or per-run processing. The per-run helper
 * measures from 3D image positions, or falls back to slice location values. An instance wrapping
 * the result derives the spacing between neighbouring frames. Null means no usable distances: an
 * empty container, missing image information, only localizer or scout frames, identical positions,
 * or neither source available.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.IFrameContainer;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;

class RelativeFrameLocationCalculator {
	private static final ALogger LOGGER = ALogger
			.getLogger(RelativeFrameLocationCalculator.class);
	private final double[][] relativeFrameLocations;

	private RelativeFrameLocationCalculator(double[][] relativeFrameLocations) {
		this.relativeFrameLocations = relativeFrameLocations;
	}

	static double[][] calculateRelativeFrameLocations(IFrameContainer fods) {
		IFrameObjectData[][] frames = fods.getFrames();
		int frameCount = IFrameContainer.getTotalFrameCount(frames);
		if (frameCount == 0) {
			return null;
		}

		// True when the total frame count equals the run count times the first run's length, for
		// example 30 frames in 3 runs with 10 in the first. Such data is measured from run 0 only.
		boolean isRegular4D = frameCount == frames.length * frames[0].length;

		double[][] relativeFrameLocations = calculateAbsoluteDistances(frames, isRegular4D);
		if (relativeFrameLocations != null) {
			IFrameObjectData fod = fods.getOneObject();
			// The one object from getOneObject decides for all frames; thickness is filled in only
			// when that object has none.
			if (fod.getImageInformation().getSliceThickness() == null) {
				RelativeFrameLocationCalculator calculator = new RelativeFrameLocationCalculator(relativeFrameLocations);

				for (int j = 0; j < frames.length; j++) {
					for (int i = 0; i < frames[j].length - 1; i++) {
						IFrameObjectData fod2 = frames[j][i];
						// Regular 4D data has a single row of distances, so every run reads row 0.
						fod2.getImageInformation().setSliceThickness(calculator.getSliceDistance(isRegular4D ? 0 : j, i));
					}
				}
			}
		}

		return relativeFrameLocations;
	}

	/**
	 * Spacing at a frame is the gap to its only neighbour for the first and last frames, otherwise
	 * the mean of both gaps. For example, locations 0, 2, 5 give (2 + 3) / 2 = 2.5 at frame 1. The
	 * run needs at least two locations.
	 */
	private double getSliceDistance(int run, int frame) {
		if (frame == 0) {
			return Math.abs(relativeFrameLocations[run][0] - relativeFrameLocations[run][1]);
		} else if (frame == relativeFrameLocations[run].length - 1) {
			return Math.abs(relativeFrameLocations[run][frame - 1] - relativeFrameLocations[run][frame]);
		} else {
			return (Math.abs(relativeFrameLocations[run][frame] - relativeFrameLocations[run][frame - 1])
					+ Math.abs(relativeFrameLocations[run][frame] - relativeFrameLocations[run][frame + 1])) / 2;
		}
	}

	private static double[][] calculateAbsoluteDistances(IFrameObjectData[][] frames, boolean isRegular4D) {
		double[][] relativeFrameLocations;
		// A single run and regular data are both measured from frames[0] only; otherwise each run
		// is measured separately, and one failing run makes the whole result null.
		if (frames.length == 1 || isRegular4D) {
			double[] singleRunRelativeFrameLocations = calculateAbsoluteDistances(frames[0]);
			if (singleRunRelativeFrameLocations == null) {
				relativeFrameLocations = null;
			} else {
				relativeFrameLocations = new double[][] { singleRunRelativeFrameLocations };
			}
		} else {
			relativeFrameLocations = calculateAbsoluteDistances4D(frames);
		}
		return relativeFrameLocations;
	}

	private static double[] calculateAbsoluteDistances(IFrameObjectData[] fods) {
	    // Image position is preferred and is used only if every frame has a position with 3
	    // elements. Missing image information on any frame returns null at once.
	    boolean useImagePosition = true;
	    boolean useSliceLocation = false;

	    for (int i = 0; i < fods.length; i++) {
	        IImageInformation imageInfo = fods[i].getImageInformation();
			if (imageInfo == null) {
	            return null;
	        }
	        double[] imagePosition = imageInfo.getImagePosition();
	        if (imagePosition == null || imagePosition.length != 3) {
	            useImagePosition = false;
	            break;
	        }
	    }

	    if (!useImagePosition) {
	        useSliceLocation = true;

	        // The slice location fallback applies only if every frame's DICOM object contains a
	        // value for the tag tested here.
	        for (int i = 0; i < fods.length; i++) {
				if (!fods[i].getDicomObject().containsValue(0x00201041)) {
	                useSliceLocation = false;
	                break;
	            }
	        }
	    }

	    double[] rd = new double[fods.length];
	    double minrd = Double.MAX_VALUE;

		if (useImagePosition) {
			boolean allPositionsSame = true;
			int j;
			// The reference is the first frame that is neither a localizer nor of type SCOUT.
			// Distances are Euclidean from its position, so positions (0,0,0), (0,0,3) and (0,4,3)
			// give 0, 3 and 5.
			for (j = 0; j < fods.length; j++) {
				if (!fods[j].getImageInformation().isLocalizer() && !fods[j].getImageInformation().getImageType().contains(ImageType.SCOUT)) {
					break;
				}
			}
			if (j == fods.length) {
				return null; // only localizer/scout images found => nothing to do
			}
			double[] start = fods[j].getImageInformation().getImagePosition();

			for (int i = 0; i < fods.length; i++) {
				IFrameObjectData od = fods[i];
				double[] v = od.getImageInformation().getImagePosition();
				rd[i] = Math.sqrt(  (v[0]-start[0])*(v[0] - start[0])
					       		  + (v[1]-start[1])*(v[1] - start[1])
					       		  + (v[2]-start[2])*(v[2] - start[2])
					    );
				
				if (!DoubleEquals.equals(rd[i], 0.0)) {
					allPositionsSame = false;
				}
			}
			
			// When every distance is zero within DoubleEquals tolerance, the stack has no extent
			// and null is returned.
			if (allPositionsSame) {
				rd = null;
			}

	        return rd;
	    }

	    // use slice location
	    if (useSliceLocation) {
	        try {
	            // Any exception while reading slice locations makes the method return null. The
	            // values are then shifted so the smallest becomes 0; for example, -10, -5 and 0
	            // become 0, 5 and 10.
	            for (int i = 0; i < fods.length; i++) {
	                IFrameObjectData od = fods[i];
	                rd[i] = od.getImageInformation().getSliceLocation();

	                if (rd[i] < minrd){
	                    minrd = rd[i];
	                }
	            }

	        } catch (Exception e) {
	            LOGGER.warn("Slice location not available.", e);
	            return null;
	        }
	    }

	    if (useSliceLocation) {
	        for (int i = 0; i < fods.length; i++) {
	            rd[i] -= minrd;
	        }

	        return rd;
	    }

	    return null;
	}

	/**
	 * Each run is measured on its own with its own reference frame, so rows may differ in length.
	 */
	private static double[][] calculateAbsoluteDistances4D(IFrameObjectData[][] fods) {
		double result[][] = new double[fods.length][];
		int i = 0;
        for (IFrameObjectData[] frames : fods) {
            result[i] = calculateAbsoluteDistances(frames);
            if (result[i] == null) {
                return null;
            }
            i++;
        }
 		
		return result;
	}
}
