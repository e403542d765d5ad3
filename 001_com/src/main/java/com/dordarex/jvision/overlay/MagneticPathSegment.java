package com.dordarex.jvision.overlay;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A start point plus an optional list of points along the path.
 */
public class MagneticPathSegment {

   private Point startPoint;
   private List<Point> pathPoints;

   public MagneticPathSegment(Point start) {
      super();
      // This constructor leaves pathPoints null, so setPathPoints later does nothing.
      startPoint = start;
   }

   public MagneticPathSegment(Point start, List<Point> pathPoints) {
      super();
      startPoint = start;
      // Copies the given list, so later changes to the caller's list do not reach this segment. A
      // null list throws.
      this.pathPoints = new ArrayList<Point>(pathPoints.size());
      this.pathPoints.addAll(pathPoints);
   }

   public Point getStartPoint() {
      return startPoint;
   }

   public List<Point> getPathPoints() {
      return pathPoints;
   }

   /**
    * Replaces the content of the backing {@link List} of {@link #pathPoints} with the given <code>pathPoints</code>,
    * regardless of whether there were already some {@link Point}s in it before or not. Does nothing if this
    * segment has no backing list.
    * @param pathPoints
    */
   public void setPathPoints(List<Point> pathPoints) {
      if (this.pathPoints != null) {
         // The list is reused rather than replaced, so anyone holding getPathPoints sees the new
         // content.
         this.pathPoints.clear();
         this.pathPoints.addAll(pathPoints);
      }
   }

}
