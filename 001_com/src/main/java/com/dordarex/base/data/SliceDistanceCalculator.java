/*
 * Finds the slices of one series that form a usable stack, appends them to extractedFrames in
 * stacking order, and returns each kept slice's distance from the first kept slice. Frames of
 * image class NM are ordered by frame number and spaced by SpacingBetweenSlices. Other frames
 * first wait for multi-frame headers to load. Scouts and slices tilted away from the middle slice
 * are then dropped, and the rest are sorted along the stack. Near-duplicates and outlying end
 * slices are removed before the distances are measured. Null means no distances were computed, and
 * every other failure surfaces as SortingException.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.dcm4che3.data.Tag;

public class SliceDistanceCalculator
{

	private static final ALogger LOGGER = ALogger.getLogger(SliceDistanceCalculator.class);
	/**
	 * Gap between neighbouring sorted origins below which the later slice counts as a duplicate.
	 */
	private static final double MINIMUM_SLICE_DISTANCE = 0.01;

	/**
	 * Maximum difference per component when comparing plane normals of slices for parallelity.
	 */
	public static final double VOLUME_ORIENTATION_DIFFERENCE = 2e-6;

	/**
	 * Rethrows SortingException unchanged and wraps any other exception, such as an index error on
	 * an empty array, so callers handle one checked type.
	 */
	public static double[] getSliceDistances(final IFrameObjectData[] origFrames, final List<IFrameObjectData> extractedFrames) throws SortingException
	{
		try
		{
			return SliceDistanceCalculator.getSliceDistancesImpl(origFrames, extractedFrames);
		}
		catch (final SortingException e)
		{
			throw e;
		}
		catch (final Exception e)
		{
			throw new SortingException(e);
		}
	}

	private static double[] getSliceDistancesImpl(final IFrameObjectData[] origFrames, final List<IFrameObjectData> extractedFrames) throws SortingException
	{
		// The first frame decides the path for the whole array.
		if (origFrames[0].getImageInformation().getImageClass() == IImageInformation.ImageClass.NM)
		{
			return SliceDistanceCalculator.handleNMMultiFrame(origFrames, extractedFrames);
		}

		SliceDistanceCalculator.checkEnhancedCTMR(origFrames);

		final List<IFrameObjectData> sortableImagePosition = new ArrayList<IFrameObjectData>(origFrames.length);
		final List<IFrameObjectData> sortableSliceLocation = new ArrayList<IFrameObjectData>(origFrames.length);
		// A lone frame is kept even if it is a localizer, so a single-image series still gets a
		// position.
		final boolean removeScout = origFrames.length > 1;

		/*
		 * To suppress bogus slices whose slice orientation differs from that of the majority of the slices thus ruining this series, use the normal vector
		 * from the slice with the "central" index
		 */
		final Vector3d normalOfMiddleSlice = origFrames[origFrames.length / 2].getImageInformation().getPlaneNormalUV();

		for (final IFrameObjectData fod : origFrames)
		{
			final IImageInformation ii = fod.getImageInformation();
			if (removeScout && ii.isLocalizer())
			{
				SliceDistanceCalculator.LOGGER.info("Skipping scout image: {}", ii.getSOPInstanceUID());
			}
			else
			{
				final Vector3d normal = ii.getPlaneNormalUV();
				// Frames without a normal are kept; any component differing from the middle
				// slice's normal by more than 2e-6 rejects the frame.
				if (normal == null || SliceDistanceCalculator.almostEqual(normalOfMiddleSlice, normal))
				{
					// A frame can land in both lists, and one with neither attribute lands in
					// none.
					if (ii.getImagePosition() != null)
					{
						sortableImagePosition.add(fod);
					}
					if (ii.getSliceLocation() != null)
					{
						sortableSliceLocation.add(fod);
					}
				}
				else
				{
					SliceDistanceCalculator.LOGGER.info("Skipping slice with different orientation: {}", ii.getSOPInstanceUID());
				}
			}
		}

		boolean sortBySliceLocation = false;
		// Reached whenever no frame survived with either attribute, whether through scout removal,
		// orientation or missing values.
		if (sortableImagePosition.isEmpty() && sortableSliceLocation.isEmpty())
		{
			throw new SortingException("All image frames are localizers");
		}
		else
		{
			// Ties go to image position, since slice location must win by a strict majority.
			sortBySliceLocation = sortableSliceLocation.size() > sortableImagePosition.size();
		}
		if (sortBySliceLocation)
		{
			throw new SortingException("Sorting slices by slice location not supported");
		}
		SliceDistanceCalculator.LOGGER.info("Sorting slices by image position...");

		// Nothing is added to extractedFrames here, and the check also guarantees the get(2) below
		// has an element.
		if (sortableImagePosition.size() <= 2)
		{
			// done here
			return null;
		}

		// Sorting by squared distance from the origin farthest from the coordinate origin orders
		// slices from that end: origins at z=0, 5, 10 give ref z=10 and order 10, 5, 0.
		final Point3d refPoint = SliceDistanceCalculator.findExtremalImageOrigin(sortableImagePosition);
		SliceDistanceCalculator.ImgPositionComparator ipc = new SliceDistanceCalculator.ImgPositionComparator(refPoint);
		Collections.sort(sortableImagePosition, ipc);

		// Direction is taken from slice 0 to slice 2, with u and v from slice 0.
		IImageInformation ipi1 = sortableImagePosition.get(0).getImageInformation();
		final IImageInformation ipi2 = sortableImagePosition.get(2).getImageInformation();

		final Vector3d u = ipi1.getVectorU();
		final Vector3d v = ipi1.getVectorV();
		final Vector3d w = ipi2.getVectorOrigin();
		w.sub(ipi1.getVectorOrigin());
		// A zero-length vector cannot be normalized, so the direction check is skipped and the
		// current order kept.
		if (u.length() != 0 && v.length() != 0 && w.length() != 0)
		{
			u.normalize();
			v.normalize();
			w.normalize();
			final Vector3d n = new Vector3d();
			n.cross(u, v);
			final double a = n.dot(w);
			// A negative dot product means the order runs against u×v: with u=(1,0,0), v=(0,1,0),
			// n=(0,0,1) and order 10, 5, 0, w=(0,0,-1) gives a=-1, so the comparator is inverted
			// and the order becomes 0, 5, 10.
			if (a < 0)
			{
				SliceDistanceCalculator.LOGGER.warn("FLIP ORDER");
				ipc.invertOrdering();
				Collections.sort(sortableImagePosition, ipc);
			}
		}

		int numOfDuplicatedSlices = 0;
		double lastD = 0.0;
		double lastLastD = 0.0;
		double firstDistance = 0.0;
		double lastDistance = 0.0;
		double interiorDistance = 0.0;

		// After a removal i is decremented, so slice i is next compared with the new neighbour;
		// size() shrinks with each removal.
		for (int i = 0; i < sortableImagePosition.size() - 1; i++)
		{
			final IImageInformation ii0 = sortableImagePosition.get(i).getImageInformation();
			final IImageInformation ii1 = sortableImagePosition.get(i + 1).getImageInformation();
			final Vector3d v0 = ii0.getVectorOrigin();
			final Vector3d v1 = ii1.getVectorOrigin();
			v1.sub(v0);
			final double d = v1.length();
			if (i == 0)
			{
				firstDistance = d;
			}
			else if (i == sortableImagePosition.size() - 2)
			{
				lastDistance = d;
			}
			else
			{
				interiorDistance = d;
			}
			// The second rule needs two earlier kept gaps, since lastLastD starts at 0: gaps 5, 5,
			// 0.3 drop the third slice because 0.3 is below both 0.5 limits.
			if (d < SliceDistanceCalculator.MINIMUM_SLICE_DISTANCE
					|| (lastD != 0.0 && d < 0.1 * lastD && d < 0.1 * lastLastD))
			{
				sortableImagePosition.remove(i + 1);
				i--;
				numOfDuplicatedSlices++;
				SliceDistanceCalculator.LOGGER.warn("(almost) duplicate slice!");
			}
			else
			{
				lastLastD = lastD;
				lastD = d;
			}
		}
		// Both limits must hold, counted against the slices left: 11 duplicates with 40 remaining
		// throws, but 10 duplicates never does.
		if (numOfDuplicatedSlices > 0.2 * sortableImagePosition.size() && numOfDuplicatedSlices > 10)
		{
			// too many duplicate slices
			throw new SortingException("Multiple duplicate slices, possible mixed-up series.");
		}

		/*
		 * Remove first or last slice if its distance to its neighbor is bigger than 3 times the interior slice distance
		 */
		if (interiorDistance > 0.0 && lastDistance > 3.0 * interiorDistance)
		{
			// interiorDistance is the last interior gap measured and stays 0 below four slices;
			// gaps 5, 5, 5, 20 drop the last slice because 20 > 15.
			SliceDistanceCalculator.LOGGER.warn("slice sequence ends with outlier, removed");
			sortableImagePosition.remove(sortableImagePosition.size() - 1);
		}
		if (interiorDistance > 0.0 && firstDistance > 3.0 * interiorDistance)
		{
			SliceDistanceCalculator.LOGGER.warn("slice sequence starts with outlier, removed");
			sortableImagePosition.remove(0);
		}

		// Appends, so any frames already in the list stay ahead of these.
		extractedFrames.addAll(sortableImagePosition);

		//
		// Compute the distance of each slice from the first one
		//
		final double[] origPos = new double[extractedFrames.size()];
		// Distances are straight-line lengths from the first origin, so they are never negative.
		final Point3d point0 = extractedFrames.get(0).getImageInformation().getPointOrigin();
		origPos[0] = 0.0;
		final Vector3d vector = new Vector3d();
		for (int i = 1; i < extractedFrames.size(); i++)
		{
			final IImageInformation ii1 = extractedFrames.get(i).getImageInformation();
			vector.sub(point0, ii1.getPointOrigin());
			origPos[i] = vector.length();
		}

		return origPos;
	}

	/**
	 * Absolute per-component tolerance: (0,0,1) against (0,0,0.999999) matches, against
	 * (0,0.00001,1) does not.
	 */
	public static boolean almostEqual(final Tuple3d a, final Tuple3d b)
	{
		return Math.abs(a.x - b.x) <= SliceDistanceCalculator.VOLUME_ORIENTATION_DIFFERENCE
				&& Math.abs(a.y - b.y) <= SliceDistanceCalculator.VOLUME_ORIENTATION_DIFFERENCE
				&& Math.abs(a.z - b.z) <= SliceDistanceCalculator.VOLUME_ORIENTATION_DIFFERENCE;
	}

	/**
	 * Orders frames by squared distance of their origin from refPoint; inv is 1 or -1 and flips
	 * the result.
	 */
	private static class ImgPositionComparator implements Comparator<IFrameObjectData>
	{
		private int inv;
		private Point3d refPoint;

		ImgPositionComparator(final Point3d refPoint)
		{
			this.refPoint = refPoint;
			inv = 1;
		}

		@Override
		public int compare(final IFrameObjectData o1, final IFrameObjectData o2)
		{
			final Vector3d v = new Vector3d();
			v.sub(refPoint, o1.getImageInformation().getPointOrigin());
			final double l1 = v.lengthSquared();
			v.sub(refPoint, o2.getImageInformation().getPointOrigin());
			final double l2 = v.lengthSquared();
			return inv * Double.compare(l1, l2);
		}

		void invertOrdering()
		{
			inv = -inv;
		}
	}

	/**
	 * Ascending frame number, used only for NM frames.
	 */
	private static class FrameSorter implements Comparator<IFrameObjectData>
	{

		@Override
		public int compare(final IFrameObjectData o1, final IFrameObjectData o2)
		{
			return Integer.compare(o1.getFrameNumber(), o2.getFrameNumber());
		}
	}

	/**
	 * Constructors are private, so only this class creates the exception.
	 */
	public static class SortingException extends Exception
	{

		private SortingException(final String message)
		{
			super(message);
		}

		private SortingException(final Throwable cause)
		{
			super(cause);
		}

	}

	/**
	 * Starting at -1 makes the first frame win even at the coordinate origin, and ties keep the
	 * earlier frame; an empty list gives null.
	 */
	private static Point3d findExtremalImageOrigin(final List<IFrameObjectData> frames)
	{
		Point3d result = null;
		double maxDistanceSquared = -1;

		for (final IFrameObjectData frame : frames)
		{
			final Point3d pt = frame.getImageInformation().getPointOrigin();

			final double distanceSquared = pt.x * pt.x + pt.y * pt.y + pt.z * pt.z;
			if (distanceSquared > maxDistanceSquared)
			{
				maxDistanceSquared = distanceSquared;
				result = pt;
			}
		}

		return result;
	}

	/**
	 * Null is returned when the frames come from more than one main image, when no accepted image
	 * type is present, or when spacing is missing; in the last case extractedFrames has already
	 * been filled.
	 */
	private static double[] handleNMMultiFrame(final IFrameObjectData[] origFrames, final List<IFrameObjectData> extractedFrames)
	{
		final Set<IImageObjectData> objects = new HashSet<IImageObjectData>();
		for (final IFrameObjectData fod : origFrames)
		{
			objects.add(fod.getMainFrame());
		}
		if (objects.size() != 1)
		{
			SliceDistanceCalculator.LOGGER.error("Images without position can be only NM Multiframes");
			return null;
		}

		final Set<ImageType> NM_TYPES = new HashSet<ImageType>();
		NM_TYPES.add(ImageType.RECON_TOMO);
		NM_TYPES.add(ImageType.RECON_GATED_TOMO);
		NM_TYPES.add(ImageType.RECON_TOMO_GATED);

		final IImageObjectData image = objects.iterator().next();
		// Leaves only the accepted types that the image also carries.
		NM_TYPES.retainAll(image.getImageInformation().getImageType());
		if (NM_TYPES.isEmpty())
		{
			SliceDistanceCalculator.LOGGER.error("Only RECON TOMO, RECON GATED TOMO, and RECON TOMO GATED are supported");
			return null;
		}

		extractedFrames.addAll(Arrays.asList(origFrames));
		Collections.sort(extractedFrames, new FrameSorter());

		// The spacing comes from the first frame's dataset and defaults to 0 when absent.
		double spacing = origFrames[0].getImageInformation().getDataset().getDouble(Tag.SpacingBetweenSlices, 0.0);
		if (spacing == 0.0)
		{
			SliceDistanceCalculator.LOGGER.error("Missing spacing between slices in NM");
			return null;
		}

		// Negative spacing reverses the frame order and uses its magnitude: -2.5 with frames 1, 2,
		// 3 gives order 3, 2, 1 at 0, 2.5, 5.0.
		if (spacing < 0.0)
		{
			Collections.reverse(extractedFrames);
			spacing = -spacing;
		}

		final double[] positions = new double[origFrames.length];
		double location = 0.0;

		for (int i = 0; i < positions.length; i++)
		{
			positions[i] = location;
			location += spacing;
		}
		return positions;
	}

	/**
	 * When the first frame's main image holds several frames, blocks until the header of each
	 * distinct main image is initialised, polling every 200 ms after raising each pending image's
	 * fetch priority.
	 */
	private static void checkEnhancedCTMR(final IFrameObjectData[] origFrames)
	{
		if (origFrames[0].getMainFrame().getFrameCount() > 1)
		{
			final HashSet<IImageObjectData> instances = new HashSet<>();
			for (final IFrameObjectData el : origFrames)
			{
				instances.add(el.getMainFrame());
			}
			// Images whose header is already loaded need no wait.
			instances.removeIf((i) -> i.isHeaderInitialised());
			if (!instances.isEmpty())
			{
				SliceDistanceCalculator.LOGGER.info("Waiting for enhanced CT/MR instances");
				for (final IImageObjectData image : instances)
				{
					DataManager.getInstance().getFetcher().changeToHigherPriority(image, (byte) 0);
				}
				do
				{
					try
					{
						Thread.sleep(200);
					}
					catch (final InterruptedException e)
					{
					}
					instances.removeIf((i) -> i.isHeaderInitialised());
				}
				while (instances.size() > 0);
				SliceDistanceCalculator.LOGGER.info("Waiting finished");
			}
		}
	}
}
