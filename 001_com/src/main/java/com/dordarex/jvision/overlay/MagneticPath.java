/*
 * Keeps a magnetic contour as a seed point plus segments stored newest first: addSegment pushes to
 * the head, so removeLastSegment undoes the most recent segment and returns its start point, or
 * null when empty. getNextSegment and getPreviousSegment walk the list by identity and wrap around
 * at its ends, and removeSegment looks up the neighbour before removing.
 */
package com.dordarex.jvision.overlay;

import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;

public class MagneticPath {

   private Point seedPoint;
   private LinkedList<MagneticPathSegment> segments;
   
   public MagneticPath(Point seedPoint) {
      super();
      this.seedPoint = seedPoint;
      segments = new LinkedList<MagneticPathSegment>();
   }
   
   public Point getSeedPoint() {
      return seedPoint;
   }
   
   void setSeedPoint(Point seedPoint) {
      this.seedPoint = seedPoint;
   }
   
   public LinkedList<MagneticPathSegment> getSegments() {
      return segments;
   }
   
   void setSegments(LinkedList<MagneticPathSegment> segments) {
      this.segments = segments;
   }
   
   public void addSegment(MagneticPathSegment pathSegment) {
      if (pathSegment != null) {
         segments.addFirst(pathSegment);
      }
   }
   
   /**
    * indexOf yields -1 when oldSegment is absent, and add then throws IndexOutOfBoundsException;
    * otherwise the new segment takes oldSegment's index, landing just ahead of it on the newer
    * side.
    */
   void insertSegmentAfter(MagneticPathSegment oldSegment, MagneticPathSegment segmentToInsert) {
      int index = segments.indexOf(oldSegment);
      segments.add(index, segmentToInsert);
   }
   
   /**
    * removes given <code>pathSegment</code>
    * @param pathSegment
    * @return the <code>MagneticPathSegment</code> PRECEDING the removed <code>MagneticPathSegment</code>
    */
   public MagneticPathSegment removeSegment(MagneticPathSegment pathSegment) {
      MagneticPathSegment lastSegment = getPreviousSegment(pathSegment);
      segments.remove(pathSegment);
      return lastSegment;
   }
   
   public Point removeLastSegment() {
      if (!segments.isEmpty()) {
         MagneticPathSegment pathSegment = segments.removeFirst();
         return pathSegment.getStartPoint();
      } else {
         return null;
      }
   }
   
   public MagneticPathSegment getNextSegment(MagneticPathSegment pathSegment) {
      Iterator<MagneticPathSegment> iterator = segments.iterator();
      // getLast throws NoSuchElementException on an empty list. Seeding with the tail makes the
      // head (newest) wrap to the oldest; any other match returns the element just before it, the
      // next newer segment.
      MagneticPathSegment next = segments.getLast();
      
      while (iterator.hasNext()) {
         MagneticPathSegment segment = iterator.next();
         if (segment == pathSegment) {
            return next;
         }
         next = segment;
      }
      return null;
   }
   
   MagneticPathSegment getPreviousSegment(MagneticPathSegment pathSegment) {
      Iterator<MagneticPathSegment> iterator = segments.iterator();
      
      while (iterator.hasNext()) {
         MagneticPathSegment segment = iterator.next();
         if (segment == pathSegment) {
            // The element after a match is the next older segment; the tail wraps around to the
            // head.
            if (iterator.hasNext()) {
               return iterator.next();
            } else {
               return segments.getFirst();
            }
         }
      }
      return null;
   }
}
