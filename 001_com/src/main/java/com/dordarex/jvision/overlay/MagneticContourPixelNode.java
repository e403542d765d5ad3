package com.dordarex.jvision.overlay;

/**
 * Pixel node of a 2D cost grid with eight directional link costs, an accumulated total cost, a
 * search state and a back-link to the node it was reached from.
 */
public class MagneticContourPixelNode implements Comparable< MagneticContourPixelNode > {
   private int  x, y;

   /**
    * Indexed by the direction constants NORTH..NORTHWEST, so always length 8.
    */
   private double[] linkCosts;
   private double   totalCosts;
   private State    state;

   private MagneticContourPixelNode previousNode;

   public enum State {
      INITIALIZED, ACTIVE, EXPANDED;
   }

   /**
    * Directions run clockwise from NORTH, and getNeighbor assumes y grows downward.
    */
   public static final int NORTH     = 0;
   public static final int NORTHEAST = 1;
   public static final int EAST      = 2;
   public static final int SOUTHEAST = 3;
   public static final int SOUTH     = 4;
   public static final int SOUTHWEST = 5;
   public static final int WEST      = 6;
   public static final int NORTHWEST = 7;

   public MagneticContourPixelNode(int column, int row) {
      super();
      x = column;
      y = row;
      linkCosts = new double[8];
   }

   /**
    * overridden {@link Comparable#compareTo(Object)} in order to compare two {@link MagneticContourPixelNode} element by their total costs
    */
   @Override
   public int compareTo(MagneticContourPixelNode node) {
      // Orders by total costs, consistently in both directions; equal costs are told apart by
      // the pixel position, so the order agrees with equals.
      int result = Double.compare(totalCosts, node.totalCosts);
      if (result == 0)
         result = (x != node.x) ? Integer.compare(x, node.x) : Integer.compare(y, node.y);
      return result;
   }

   /**
    * overridden Java contract via Javadoc {@link Object#equals(Object)}
    */
   @Override
   public boolean equals(Object node) {
      if ((node == null) || (getClass() != node.getClass())) {
         return false;
      }
      // Equality rests on the pixel position.
      MagneticContourPixelNode other = (MagneticContourPixelNode) node;
      return (x == other.x) && (y == other.y);
   }

   /**
    * overridden Java contract via Javadoc {@link Object#hashCode()}
    */
   @Override
   public int hashCode() {
      // Derived from the pixel position, matching equals.
      return 31 * x + y;
   }

   /**
    *
    * @param direction e.g. {@link #NORTH}, {@link #EAST}, {@link #SOUTHWEST},...
    * @param costsMatrix the backing 2D matrix of nodes
    * @return the neighboring element of the costs matrix, or <code>null</code> if it lies outside the matrix
    */
   public MagneticContourPixelNode getNeighbor(int direction, MagneticContourPixelNode[][] costsMatrix) {
      // Stays at -1 for an unknown direction, so the bounds check returns null.
      int x = -1, y = -1;

      if (costsMatrix != null) {
         switch (direction) {
            case NORTH:
               x = this.x;
               y = this.y - 1;
               break;
            case NORTHEAST:
               x = this.x + 1;
               y = this.y - 1;
               break;
            case EAST:
               x = this.x + 1;
               y = this.y;
               break;
            case SOUTHEAST:
               x = this.x + 1;
               y = this.y + 1;
               break;
            case SOUTH:
               x = this.x;
               y = this.y + 1;
               break;
            case SOUTHWEST:
               x = this.x - 1;
               y = this.y + 1;
               break;
            case WEST:
               x = this.x - 1;
               y = this.y;
               break;
            case NORTHWEST:
               x = this.x - 1;
               y = this.y - 1;
               break;
         }
         // The matrix is indexed [column][row], and every column is taken to be as long as column
         // 0.
         if ((x >= 0) && (x < costsMatrix.length) && (y >= 0) && (y < costsMatrix[0].length)) {
            return costsMatrix[x][y];
         }
      }

      return null;
   }

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

   /**
    * @param direction e.g. {@link #NORTH}, {@link #EAST}, {@link #SOUTHWEST},...
    * @return the cost of this {@link MagneticContourPixelNode} in the given <code>direction</code>
    */
   public double getLinkCosts(int direction) {
      // Throws ArrayIndexOutOfBoundsException for a direction outside 0..7.
      return linkCosts[direction];
   }

   /**
    * @param direction e.g. {@link #NORTH}, {@link #EAST}, {@link #SOUTHWEST},...
    * @param costs the cost of this {@link MagneticContourPixelNode} in the given <code>direction</code>
    */
   public void setLinkCosts(int direction, double costs) {
      linkCosts[direction] = costs;
   }

   /**
    * @return the array of {@link #linkCosts}
    */
   double[] getLinkCosts() {
      // Returns the live array, so callers writing into it change this node's costs.
      return linkCosts;
   }

   public void setPreviousNode(final MagneticContourPixelNode previousNode) {
      this.previousNode = previousNode;
   }

   public MagneticContourPixelNode getPreviousNode() {
      return previousNode;
   }

   public void setTotalCosts(double totalCosts) {
      this.totalCosts = totalCosts;
   }

   public double getTotalCosts() {
      return totalCosts;
   }

   public void setState(final State state) {
      this.state = state;
   }

   public State getState() {
      return state;
   }

}
