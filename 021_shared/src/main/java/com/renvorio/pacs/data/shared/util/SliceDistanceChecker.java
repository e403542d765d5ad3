package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.tools.DoubleEquals;

import java.util.Arrays;

/**
 * Classifies the gaps between consecutive slice positions as all equal, all multiples of the
 * smallest, or irregular.
 */
public class SliceDistanceChecker
{
  /** Default tolerance below which two slice distances are considered equal. */
  private static final double SLICE_DISTANCE_TOLERANCE = 0.02;
  
  /**
   * Stores the different types of slice distances.
   */
  public enum SliceDistanceType {
    /**
     * All slice distances of the sorted list are identical within a {@link #SLICE_DISTANCE_TOLERANCE tolerance}.
     */
    ALL_EQUAL,
    /**
     * The sorted list contains more than one slice distance, but the slice distances are multiples of the smallest
     * slice distance.
     */
    ALL_MULTIPLE_OF_SMALLEST,
    /**
     * The sorted list contains more than one slice distance and they are not multiples of the smallest slice distance.
     */
    IRREGULAR
  }

  /**
   * Retrieves the different distances between consecutive slice positions.
   * 
   * @param originalSlicePositions
   *          - the slice position list.
   * @param sortedDistances
   *          - An output array which stores the different slice distances in ascending order
   * @param sliceDistanceTolerance
   *          - If the tolerance is NULL, the default value will be used, otherwise it will be used ( sliceDistance1 -
   *          sliceDistance2 < epsilon) to define that two slice distances look like equally.
   * @return the type of the distances ({@link SliceDistanceType}).
   * 
   **/
  public static SliceDistanceType getUniqueSliceDistances( double[] originalSlicePositions,
                                                           double[] sortedDistances,
                                                           Double sliceDistanceTolerance )
  {
    // Keeps zero distances, so two slices at the same position count as their own distance.
    return SliceDistanceChecker.getUniqueSliceDistances( originalSlicePositions, sortedDistances,
                                                         sliceDistanceTolerance, false );
  }
  
  /**
   * Retrieves the different distances between consecutive slice positions.
   * 
   * @param originalSlicePositions
   *          - the slice position list.
   * @param sortedDistances
   *          - An output array which stores the different slice distances in ascending order
   * @param sliceDistanceTolerance
   *          - If the tolerance is NULL, the default value will be used, otherwise it will be used ( sliceDistance1 -
   *          sliceDistance2 < epsilon) to define that two slice distances look like equally.
   * @param isZeroSliceDistanceIgnored
   *          - if two slices have exactly the same position, then the distance is 0. Usually this case causes
   *          incorrectly irregular slices. However there exist some special cases (e.g. chest x-ray) where this
   *          situation is correct. In such cases the distance of 0 is ignored.
   * @return the type of the distances ({@link SliceDistanceType}).
   * 
   **/
  public static SliceDistanceType getUniqueSliceDistances( double[] originalSlicePositions,
                                                           double[] sortedDistances,
                                                           Double sliceDistanceTolerance,
                                                           boolean isZeroSliceDistanceIgnored )
  {
    double tolerance;
    // Null selects the default of 0.02.
    if ( sliceDistanceTolerance == null )
      tolerance = SLICE_DISTANCE_TOLERANCE;
    else
      tolerance = sliceDistanceTolerance;

    // Number of distinct distances stored so far at the front of sortedDistances. That array needs
    // room for up to length - 1 entries. With fewer than two positions it stays 0.
    int distancesFound = 0;

    // The first slice position will be ignored
    for ( int sliceIndex = 1; sliceIndex < originalSlicePositions.length; sliceIndex++ )
    {
      // Signed difference, so descending positions give negative distances, and -5.0 and 5.0 count
      // as different distances.
      double dist = originalSlicePositions[ sliceIndex ] - originalSlicePositions[ sliceIndex - 1 ];

      if ( isZeroSliceDistanceIgnored && DoubleEquals.equals( dist, 0 ) )
        continue;

      int matchingIndex;

      for ( matchingIndex = 0; matchingIndex < distancesFound; matchingIndex++ )
      {
        double error = Math.abs( dist - sortedDistances[ matchingIndex ] );

        // Strict comparison: with tolerance 0.02, distances 5.00 and 5.01 merge, but a difference
        // of exactly 0.02 starts a new entry.
        if ( error < tolerance )
          break;
      }

      if ( matchingIndex == distancesFound ) // no matching found => new entry
      {
        // The first distance seen becomes the stored value for its group; later matches neither
        // replace nor average it.
        sortedDistances[ distancesFound ] = dist;
        distancesFound++;
      }
    }

    // Sorting into ascending order happens inside checkForMultiples.
    return evaluateAndSortDistances( distancesFound, sortedDistances );
  }

  /**
   * Checks the given distances and provides a slice distance type.
   */
  private static SliceDistanceType evaluateAndSortDistances( int distancesFound,
                                                             double[] sortedDistances )
  {
    boolean isMultipleOfSmallest = checkForMultiples( distancesFound, sortedDistances );

    // Several distinct distances that do not all fit a multiple of the smallest.
    if ( !isMultipleOfSmallest && distancesFound > 1 )
      return SliceDistanceType.IRREGULAR;
    
    if ( isMultipleOfSmallest )
      return SliceDistanceType.ALL_MULTIPLE_OF_SMALLEST;

    // Reached only when checkForMultiples returned false and at most one distance was found.
    return SliceDistanceType.ALL_EQUAL;
  }
  
  /**
   * Decides if the distances will be considered as irregular or as ordinary.
   */
  private static boolean checkForMultiples( int numberOfDistances,
                                            double[] sliceDistance )
  {
    // No distance or a single one is not reported as multiples, so the caller returns ALL_EQUAL.
    if( sliceDistance == null
        || sliceDistance.length < numberOfDistances
        || numberOfDistances <= 1 )
      return false;

    // Sorts only the filled prefix in place, which is what makes the output array ascending; later
    // slots are left untouched.
    Arrays.sort( sliceDistance, 0, numberOfDistances );

    // The smallest distance is the one nearest zero: the first after sorting, or the last when
    // all distances are negative or zero (descending slice positions).
    double min = sliceDistance[ numberOfDistances - 1 ] <= 0 ? sliceDistance[ numberOfDistances - 1 ]
                                                           : sliceDistance[ 0 ];
    
    for ( int i = 0; i < numberOfDistances; i++ )
    {
      // Remainder to the nearest multiple of the smallest distance. Example: min 2.5, distance
      // 7.49 gives round(2.996) = 3 and a remainder of -0.01, which passes. Distance 6.0 gives
      // round(2.4) = 2 and a remainder of 1.0, which fails. This check always uses the fixed
      // default tolerance, whatever tolerance was passed in.
      double fraction = sliceDistance[ i ] - Math.round( (sliceDistance[ i ] / min) ) * min;

      if( fraction > SLICE_DISTANCE_TOLERANCE || fraction < -SLICE_DISTANCE_TOLERANCE )
        return false;
    }
    
    return true;
  }

}
