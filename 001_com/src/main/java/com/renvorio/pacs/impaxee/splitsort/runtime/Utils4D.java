package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.CrossStudyDisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.FrameObjectDataComparator;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformation.ImageClass;
import com.dordarex.util.expressions.BooleanExpression;
import com.dordarex.util.expressions.IEvaluableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class Utils4D {

	private static final ALogger LOGGER = ALogger.getLogger(Utils4D.class);
	
	private static final double MAX_4D_EPSILON = 0.1;
	private static final double MAX_4D_ORIENTATION_EPSILON = 0.001;
	private static final Set<String> MODALITIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("CT", "MR", "PT")));
	
	public enum SplitBy {
		TEMPORAL_INDEX,
		IN_SERIES_BY_TIME,
		IN_SERIES_BY_SPACE,
		MERGED
	};
	
	/**
	 * Compares only the first frame of each series plus the frame count. Both series need equal
	 * length, image class, frame of reference, an origin within 0.1 and orientation cosines within
	 * 0.001 each.
	 */
	private static boolean matchIn4D(IFrameObjectData[] first, IFrameObjectData[] second) {
		if(first.length != second.length)
			return false;
		IImageInformation firstI = first[0].getImageInformation(),
						  secondI = second[0].getImageInformation();
		if(firstI.getImageClass() != secondI.getImageClass() || !Objects.equals(firstI.getFrameOfReferenceUID(), secondI.getFrameOfReferenceUID()))
			return false;
		
		Point3d origin = firstI.getPointOrigin(), lastOrigin = secondI.getPointOrigin();
		// Slices don't track properly in 3D space
		if(origin == null || lastOrigin == null || !origin.epsilonEquals(lastOrigin, MAX_4D_EPSILON)) {
			return false;
		}
		
		double[] orientation = firstI.getImageOrientation(),
				 orientation2 = secondI.getImageOrientation();
		if(!almostEqual(orientation, orientation2, MAX_4D_ORIENTATION_EPSILON)) {
			return false;
		}
		
		return true;
	}

	private static boolean almostEqual(double[] array1, double[] array2, double epsilon) {
		// Missing orientation on either side never counts as a match.
		if((array1 == null) || (array2 == null)) {
			return false;
		}
		if(array1.length != array2.length) {
			return false;
		}
		for(int i = 0;i < array1.length;i++) {
			if(Math.abs(array1[i] - array2[i]) > epsilon) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Takes a 4D array of data and tries to determine the fastest way 
	 * to split out the temporal variable. Returns null if the series
	 * has to be manually checked in a giant outer loop
	 * @param input input series
	 * @return how to best extract the 4D information from the series
	 */
	public static SplitBy fast4DSplitDetector(IFrameObjectData[] input) {
		if(!MODALITIES.contains(input[0].getModality())) // not supported
			return null;
		IFrameObjectData first = input[1], // skip first image, sometimes informative info
						 second = input[2],
						 last = input[input.length -2];
		if(first.getImageInformation().getImageClass() == ImageClass.MR) {
			int temporalCount   = first.getImageInformation().getDataset().getInt(Tag.NumberOfTemporalPositions, 1),
				t1 = first.getImageInformation().getTemporalPosition(),
				t2 = second.getImageInformation().getTemporalPosition(),
				tL = last.getImageInformation().getTemporalPosition();
			if(temporalCount > 1 && t1 > 0 && t2 > 0 && tL > 1)
				return SplitBy.TEMPORAL_INDEX;
		}

		Point3d p1 = first.getImageInformation().getPointOrigin(), 
				p2 = second.getImageInformation().getPointOrigin(),
				pLast = last.getImageInformation().getPointOrigin();
		
		if(p1 == null || p2 == null || pLast == null)
			return null;
		
		// Some modalities already have several "settled points" before the 4D part starts,
		// don't pick these up as false positives. So if second position is same as the first, it's a 4D
		if(p1.epsilonEquals(p2, MAX_4D_EPSILON))
			return SplitBy.IN_SERIES_BY_TIME;
			
		// Uses 1.8 instead of 2 to give some leeway
		if((p1.distance(p2) * input.length) > (1.8 * p1.distance(pLast)))
			return SplitBy.IN_SERIES_BY_SPACE;
		else
			return null;
	}
	
	private static BooleanExpression condition4DMerge = new BooleanExpression(Config.impaxee.jvision.SORTSPLIT.merge4DCondition.get());
	private static boolean mergeDiffusionSeries = Config.impaxee.jvision.SORTSPLIT.mergeDiffusionImages.get(),
			mergeOtherSeries = Config.impaxee.jvision.SORTSPLIT.mergeOtherImages.get();
	
	/**
	 * Tries to merge multiple series in 4D 
	 * @param fodsList
	 * @return A List of {@link FrameContainer}s, merged where possible
	 */
	public static List<FrameContainer> handle4DMerge(List<IFrameObjectData[]> fodsList, Collection<String> modalities) {
		// Mutates the caller's collection: afterwards it holds only CT, MR and PT.
		modalities.retainAll(MODALITIES);
		
		// Without 4D support, or when neither the generic merge nor (for MR) diffusion merge can
		// apply, each series goes out unchanged in input order.
		if(!Config.impaxee.jvision.SEQPANEL.D4Support.get() || ((!mergeOtherSeries || modalities.isEmpty()) && (!mergeDiffusionSeries || !modalities.contains("MR")))) {
			List<FrameContainer> containers = new ArrayList<>(fodsList.size());
			for(IFrameObjectData[] frames : fodsList) {
				containers.add(new FrameContainer(frames));
			}
			return containers;
		}
		
		// Sort the list so that candidates for merging are next to each other
		Collections.sort(fodsList, new Pre4DSorter());
		
		List<FrameContainer> result = new ArrayList<>();
		
		IFrameObjectData[] lastCandidate = null;
		List<IFrameObjectData[]> together = new ArrayList<>();
		// Walks the sorted list, grouping consecutive series that match the group's first series
		// in 4D. Any break (non-matching series, a series of five frames or fewer, or a
		// non-CT/MR/PT class) flushes the current group before continuing.
		for(IFrameObjectData[] fod : fodsList) {
			ImageClass clazz = fod[0].getImageInformation().getImageClass();
			if(clazz == ImageClass.CT || 
					clazz == ImageClass.MR ||
					clazz == ImageClass.PT) {
				
				if(fod.length <= 5) { // too few frames to be merged
					processMergedSeries(lastCandidate, together, result);
					together.clear();
					lastCandidate = null;
					
					result.add(new FrameContainer(fod));
					continue;
				}
				
				if(lastCandidate == null) { // No candidate yet
					lastCandidate = fod;
				} else if(matchIn4D(fod, lastCandidate)) {
					together.add(fod); // Added
				} else {
					processMergedSeries(lastCandidate, together, result);
					
					// Reset
					together.clear();
					lastCandidate = fod;
				}
			} else {
				processMergedSeries(lastCandidate, together, result);
				
				// Reset
				together.clear();
				lastCandidate = null;
				
				// Cannot be part of a 4D group ever
				result.add(new FrameContainer(fod));
			}
		}
		
		// Flushes the last open group after the loop ends.
		processMergedSeries(lastCandidate, together, result);
		
		return result;
	}

	private static void processMergedSeries(IFrameObjectData[] candidate, List<IFrameObjectData[]> mergedSeries, List<FrameContainer> result) {
		if(mergedSeries.isEmpty()) {
			if(candidate != null) {
				result.add(new FrameContainer(candidate)); // nothing to merge, skip out
			}
		} else {
			// Puts the group's first series back at the front, so the group is complete and in its
			// sorted order.
			if(candidate != null)
				mergedSeries.add(0, candidate); // potentially add element
			
			// loop in case we have to split a group into second one
			while(mergedSeries.size() > 1) {
				mergedSeries = tryToMergeSeries(mergedSeries, result);
			}
			if(mergedSeries.size() == 1) { // Add the one leftover element
				result.add(new FrameContainer(mergedSeries.get(0)));
			}
		}
	}
	/**
	 * Tries to merge series together
	 * Series that could not be merged are returned
	 * @param mergedSeries
	 * @param result
	 * @return the series left over
	 */
	private static List<IFrameObjectData[]> tryToMergeSeries(List<IFrameObjectData[]> mergedSeries, List<FrameContainer> result) {
		List<IFrameObjectData[]> leftOver = new ArrayList<>();
		
		// Drops series from the end until the remainder passes the merge test. Removed series keep
		// their relative order in leftOver because each is inserted at the front.
		while(mergedSeries.size() >= 2) {
			if(shouldMergeSeriesTo4D(mergedSeries)) {
				mergedSeries.sort(new ComparatorAdapter(new CrossStudyDisplaySetComparator())); // Sort them again
				result.add(new FrameContainer(mergedSeries, SplitBy.MERGED));
				break;
			} else {
				leftOver.add(0, mergedSeries.remove(mergedSeries.size()-1)); // Move entry in bench
			}
		}
		// A single series left unmerged is emitted by itself.
		if(mergedSeries.size() == 1) {
			result.add(new FrameContainer(mergedSeries.get(0)));
		}
		return leftOver;
	}
	
	/**
	 * Tries to find out whether a set of series should be merged together to 4D
	 * @param together A {@link List} of {@link IFrameObjectData} items in the same {@link ImageClass}
	 */
	private static boolean shouldMergeSeriesTo4D(List<IFrameObjectData[]> together) {
		IFrameObjectData frame = together.get(0)[0]; // first frame
		
		// The diffusion route merges only when every series has a distinct b value. Collecting
		// stops at an ADC/eADC image, so a group holding one ends up with fewer values than series
		// and is not merged this way.
		if(frame.getImageInformation().getImageClass() == ImageClass.MR && mergeDiffusionSeries) { // Merge DTI data into 4D
			Set<Double> diffusionValues = new HashSet<>();
			
			for(IFrameObjectData[] frames : together) {
				if(frames[0].getImageInformation().getDiffusionBValue() != null) {
					diffusionValues.add(frames[0].getImageInformation().getDiffusionBValue()); // Might be unique
				}
				
				// Stop collecting b values at an ADC or eADC image
				Set<ImageType> types = frames[0].getImageInformation().getImageType();
				if(types.contains(ImageType.EADC) || types.contains(ImageType.ADC)) {				
					break;
				}
			}
			if(diffusionValues.size() == together.size()) { // They're all unique b values, probably DTI, Merge!
				// sort them like this
				together.sort((frames1, frames2) -> {
					return Double.compare(frames1[0].getImageInformation().getDiffusionBValue(), frames2[0].getImageInformation().getDiffusionBValue());
				});
			
				return true;
			}
		}
		
		// Other frames, use custom configurable logic
		if(mergeOtherSeries) {
			// Every series, judged by its first frame, must satisfy the configured condition. The
			// group size is visible to it through a pseudo tag.
			for(IFrameObjectData[] frames : together) {
				if(!condition4DMerge.evaluate(new DS4DEvaluable(frames[0], together.size()))) {
					return false;
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Lets display-set comparators order raw frame arrays by wrapping each array as a display set.
	 */
	private static class ComparatorAdapter implements Comparator<IFrameObjectData[]> {

		private Comparator<IDisplaySet> comparator;
		
		public ComparatorAdapter(Comparator<IDisplaySet> comparator) {
			this.comparator = comparator;
		}

		@Override
		public int compare(IFrameObjectData[] o1, IFrameObjectData[] o2) {
			return comparator.compare(new SortableDisplaySet(o1), new SortableDisplaySet(o2));
		}
		
	}
	
	private static class DS4DEvaluable implements IEvaluableData {

		private final IFrameObjectData frame;
		private final int runs;
		public DS4DEvaluable(IFrameObjectData frame, int runs) {
			this.frame = frame;
			this.runs = runs;
		}

		@Override
		public String resolveString(int tag) {
			// Pseudo tag answered locally with the group size. All other tags go to the frame.
			if(tag == -65521) // pseudo tag for the number of runs
				return Integer.toString(runs);
			return frame.resolveString(tag);
		}

		@Override
		public String[] resolveStrings(int tag) {
			return frame.resolveStrings(tag);
		}

		@Override
		public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
			return frame.resolveStringEnhanced(tagPath, tag);
		}
		
	}
	
	/*
	 * Splitting and sorting algorithms used elsewhere
	 */
	
	/**
	 * Splits a series with the "moving in time" algorithm.
	 * Assumes {@link SplitBy#IN_SERIES_BY_TIME}
	 * @param input input series
	 * @return split series, otherwise returns input array wrapped in another
	 */
	public static IFrameObjectData[][] splitSeriesInTime(IFrameObjectData[] input) {
		// Assumes consecutive 
		
		Point3d p1 = input[0].getImageInformation().getPointOrigin();
		int i = 0;
		Point3d p;
		do {
			i++; // skip first element, it's already processed as p1
			p = input[i].getImageInformation().getPointOrigin();
		} while (p1 != null && p != null && p1.epsilonEquals(p, MAX_4D_EPSILON) && i < input.length - 1);
		
		// Reaching the last index means every frame up to it kept the same position; that, or a
		// missing origin, is treated as a single run and returned unsplit.
		if(i == input.length - 1 || p1 == null || p == null) // input may contain only one run, or inconsistent information
			return packFrameArray(input);
		
		// The loop stops at the first frame whose origin differs from input[0], so i equals the
		// number of time points at the first slice position. Example: 60 frames with 3 repeats per
		// position gives i = 3, runCounts 3, oneRun 20.
		int runCounts = i; // first index after first run is the amount of runs
		if(input.length % runCounts != 0) // input series is an input error
			return packFrameArray(input);
		
		int oneRun = input.length / runCounts;
		
		IFrameObjectData[][] result = new IFrameObjectData[runCounts][];
		for(int j = 0;j < runCounts;j++) {
			result[j] = new IFrameObjectData[oneRun];
		}
		i = 0;
		
		Point3d currentPosition = null;
		try {
			// Input order is slice-major (all times for one position, then the next position), so
			// time is the inner loop. Every time point must sit within MAX_4D_EPSILON of the
			// time-0 frame at that position, or the whole input is returned unsplit.
			for(int space = 0;space < oneRun;space++) {
				for(int time = 0;time < runCounts;time++) {
					result[time][space] = input[i];
					if(time == 0) {
						currentPosition = input[i].getImageInformation().getPointOrigin();
					} else if(currentPosition == null || !currentPosition.epsilonEquals(input[i].getImageInformation().getPointOrigin(), MAX_4D_EPSILON)) {
						LOGGER.warn("Position mismatch in 4D series:{}", input[0].getParent().getSeriesInstanceUID());
						return packFrameArray(input);
					}
					i++;
				}
			}
		} catch(NullPointerException e) { // Not all have a 3D position
			LOGGER.debug("Not all have 3D position", e);
			return packFrameArray(input);
		}
		
		return result;
	}
	
	/**
	 * Splits a series by the temporal position of its frames.
	 * Assumes {@link SplitBy#TEMPORAL_INDEX}
	 * @param input input series
	 * @return split series, ordered by temporal position
	 */
	public static IFrameObjectData[][] splitSortSeriesByTemporalIndex(IFrameObjectData[] input){
		// Frames with equal temporal position form one group. HashMap order is arbitrary, so the
		// groups are sorted by temporal position at the end, using each group's first frame.
		Map<Integer, List<IFrameObjectData>> splitMap = new HashMap<>();
		for(IFrameObjectData frame : input) {
			splitMap.putIfAbsent(frame.getImageInformation().getTemporalPosition(), new ArrayList<>());
			List<IFrameObjectData> list = splitMap.get(frame.getImageInformation().getTemporalPosition());
			list.add(frame);
		}	
		IFrameObjectData[][] result = new IFrameObjectData[splitMap.size()][];
		int i = 0;
		for(List<IFrameObjectData> frames : splitMap.values()) {
			/* Sort the groups internally */
			
			SortField f = new SortField();
			f.setTag(Tag.InstanceNumber);
			f.setIsDescending(false);
			
			SortField f1 = new SortField();
			f1.setTag(-65535); // secondary pseudo tag sort key
			f1.setIsDescending(false);
			// Orders frames within a group by instance number, then by the pseudo tag as a
			// tie-breaker.
			Collections.sort(frames, new FrameObjectDataComparator(Arrays.asList(f, f1)));

			result[i] = frames.toArray(new IFrameObjectData[frames.size()]);
			i++;
		}

		Arrays.sort(result, (o1, o2) -> Integer.compare(o1[0].getImageInformation().getTemporalPosition(), o2[0].getImageInformation().getTemporalPosition()));
		
		return result;
	}
	
	/**
	 * Splits a series with the "moving in space" algorithm.
	 * Assumes {@link SplitBy#IN_SERIES_BY_SPACE}
	 * @param input input series
	 * @return split series, otherwise returns input array wrapped in another
	 */
	public static IFrameObjectData[][] splitSeriesInSpace(IFrameObjectData[] input){
		// Assumes consecutive 
		
		Point3d p1 = input[0].getImageInformation().getPointOrigin();
		int i = 0;
		Point3d p;
		do {
			i++; // skip first element, it's already processed as p1
			p = input[i].getImageInformation().getPointOrigin();
		} while (p1 != null && p != null && !p1.epsilonEquals(p, MAX_4D_EPSILON) && i < input.length - 1);
		
		if(i == input.length - 1 || p1 == null || p == null) // input may contain only one run, or inconsistent information
			return packFrameArray(input);
		
		// The loop stops at the first frame back at input[0]'s position, so i is the number of
		// slices in one sweep. Example: 60 frames sweeping 20 positions gives oneRun 20 and
		// runCounts 3.
		int oneRun = i; // index of the first repeated position is the length of one run
		if(input.length % oneRun != 0) // input series is an input error
			return packFrameArray(input);
		
		int runCounts = input.length / oneRun;		
		
		IFrameObjectData[][] result = new IFrameObjectData[runCounts][];
		i = 0;
		
		Point3d[] firstRun = new Point3d[oneRun];
		try {
			// Input order is time-major (a full sweep per time point). Each later sweep must
			// repeat the first sweep's positions slot for slot, or the input is returned unsplit.
			for(int time = 0;time < runCounts;time++) {
				result[time] = new IFrameObjectData[oneRun];
				for(int space = 0;space < oneRun;space++) {
					result[time][space] = input[i];
					if(time == 0) {
						firstRun[space] = input[i].getImageInformation().getPointOrigin();
					} else if(!firstRun[space].epsilonEquals(input[i].getImageInformation().getPointOrigin(), MAX_4D_EPSILON)) {
						LOGGER.warn("Position mismatch in 4D series:{}", input[0].getParent().getSeriesInstanceUID());
						return packFrameArray(input);
					}
					i++;
				}
			}
		} catch(NullPointerException e) { // Not all have a 3D position
			LOGGER.debug("Not all have 3D position", e);
			return packFrameArray(input);
		}
		
		return result;
	}
	
	private static IFrameObjectData[][] packFrameArray(IFrameObjectData[] input) {
		return new IFrameObjectData[][] {input};
	}
}
