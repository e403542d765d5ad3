package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformationProvider;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.IImageStateProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.exception.CloneFailedException;

/**
 * This is the base class to display custom shapes over the image. Ready-to-use
 * implementations can be found in other classes in this package. These shapes
 * can display Text, Rectangles, circles, arrows, and similar.
 * <p>
 * Javadoc from inherited methods will not be shown in methods in this class,
 * because the documentation is used from the interfaces those methods are
 * implementing, so refer to the Interface documentation for additional
 * information about these methods.
 */
public abstract class Overlay
    implements Cloneable, IImageInformationProvider, IImageStateProvider
{
  protected static final ALogger log = ALogger.getLogger(Overlay.class);

  /**
   * normal size
   */
  public static final int SNAP_HANDLE_SIZE = 16;

  /**
   * small size
   */
  public static final int SMALL_SNAP_HANDLE_SIZE = GUI.getScaledDiagnosticInt(7);

  /** Rectangle font size */
  private static final int printFFactor = (int)Config.impaxee.jvision.MAPPING.PrintFontScale.get();

  /**
   * The configured maximum is in points; dividing by 72 converts it to inches so it can be
   * compared with size / dpi.
   */
  private static final double printMaximumFontRealSize = Config.impaxee.jvision.MAPPING.MaximumPrintFontSize.get()/72d;
  private static final int printMaximumFontSize = (int)Config.impaxee.jvision.MAPPING.MaximumPrintFontSize.get();

  /** The label for drawings etc.. */
  public static final String LABEL_DEFAULT = "__JV_DEFAULT__";
  public static final String LABEL_BURN = "__JV_BURN__";
  public static final String LABEL_DELETED = "__JV_DELETED__";
  public static final String LABEL_UNSAVED = "__JV_UNSAVED__";

  /**
   * default minimum size
   */
  protected static final int default_min_size = (int)Config.impaxee.jvision.MAPPING.MinimumSize.get();

  /** Default font and metrics */
  private static final FontSet DEFAULT_FONT = FontSet.getInstance(OverlayFontConfig.displayFont, null);

  public static final int MIN_FONT_SIZE = 10;

  /**
   * Whether this overlay is visible.
   */
  protected boolean visible = true;

  /** The owner of this Overlay. */
  protected View owner;

  /** Rectangle image width */
  protected int width;

  /** Rectangle image height */
  protected int height;

  /**
   * The label for this layer. This field defaults to Overlay.LABEL_UNSAVED.
   * Values are either Overlay.LABEL_BURN for burned-in overlays, or
   * Overlay.LABEL_DELETED/Overlay.LABEL_UNSAVED. You can assign any value.
   * <p>
   * TODO: Actually the best style would be to use enums ...
   */
  protected String layerLabel = LABEL_UNSAVED;

  /** stack of font sets pushed by setFont - the top one is in use */
  private Stack<FontSet> fontSetStack = null;

  /**
   * factor between current and target font size. is -1.0f if not in print
   * context.
   */
  protected float printScalingFactor = -1.0f;

	/**
	 * Calculates a print font size for the mapping and annotation fonts. It
	 * uses the image width divided by a configured factor, limited by the
	 * configured maximum print font size.
	 *
	 * @param bounds the image bounds
	 * @param dpi the resolution factor
	 *
	 * @return the font size
	 */
	public static int calculateFontSize(Rectangle bounds, double dpi)
	{
      // The size is width / factor but never below MIN_FONT_SIZE. For example, with width 2000,
      // factor 50 and dpi 300, the result is 40; 40/300 ≈ 0.13 in, which is compared with max/72.
      int result = Math.max(MIN_FONT_SIZE, bounds.width / printFFactor);
      // If the physical size in inches exceeds the maximum, the maximum in inches is rescaled by
      // dpi.
      if (result / dpi > printMaximumFontRealSize) result = (int)(printMaximumFontRealSize * dpi);
      return result;
	}

  /**
   * Paints the Overlay into given BufferedImageHolder.
   *
   * @param bih the DisplayBitmap to paint on
   */
  public abstract void paint(BufferedImageHolder bih);

  /**
   * Renders a String at the given position using the rendering settings of the
   * Graphics object of the given BufferedImageHolder. Draws the text either as
   * outline font or not depending on the property {@link #isUseOutlineFont()}.
   *
   * @param s the string to render
   * @param bih the target BufferedImageHolder
   * @param x the horizontal position of the String to render
   * @param y the vertical position of the String to render
   */
  public void drawString(String s, BufferedImageHolder bih, int x, int y) {
	  // Goes through drawBytes so both overloads share the choice between outline and plain
	  // rendering.
	  drawBytes(s.toCharArray(), bih, x, y);
  }

  /**
   * Renders a string at the given position using the rendering settings of the
   * Graphics object of the given BufferedImageHolder. Draws the text either as
   * outline font or not depending on the property {@link #isUseOutlineFont()}.
   *
   * @param s the string to render
   * @param bih the target BufferedImageHolder
   * @param x the horizontal position of the String to render
   * @param y the vertical position of the String to render
   */
  public void drawBytes(char[] s, BufferedImageHolder bih, int x, int y) {
	  if (this.isUseOutlineFont()) {
		  getCurrentOutlineFont().drawBytes(s, bih, x, y);
	  } else {
		  // The plain path draws with whatever colour and font the Graphics already has.
		  bih.graphics.drawChars(s, 0, s.length, x, y);
	  }
  }

  /**
   * Renders a String at the given position using the rendering settings of the
   * Graphics object of the given BufferedImageHolder. Draws the text either as
   * outline font or not depending on the property {@link #isUseOutlineFont()}.
   *
   * @param s the string to render
   * @param c the color to use for rendering the string
   * @param bih the target BufferedImageHolder
   * @param x the horizontal position of the String to render
   * @param y the vertical position of the String to render
   */
  public void drawString(String s,
	  Color c,
	  BufferedImageHolder bih,
	  int x,
	  int y) {
	  drawBytes(s.toCharArray(), c, bih, x, y);
  }

  /**
   * Renders a string at the given position using the rendering settings of the
   * Graphics object of the given BufferedImageHolder. Draws the text either as
   * outline font or not depending on the property {@link #isUseOutlineFont()}.
   *
   * @param s the string to render
   * @param c the color to use for rendering the string
   * @param bih the target BufferedImageHolder
   * @param x the horizontal position of the String to render
   * @param y the vertical position of the String to render
   */
  public void drawBytes(char[] s,
	  Color c,
	  BufferedImageHolder bih,
	  int x,
	  int y) {
	  if (this.isUseOutlineFont()) {
		  getCurrentOutlineFont().drawBytes(s, c, bih, x, y);
	  } else {
		  // The plain path leaves the given colour set on the shared Graphics afterwards.
		  bih.graphics.setColor(c);
		  bih.graphics.drawChars(s, 0, s.length, x, y);
	  }
  }

  /**
   * Gets the width of the View.
   *
   * @return the width
   */
  public int getViewWidth() {
    return this.width;
  }

  /**
   * Gets the height of the View.
   *
   * @return the height
   */
  public int getViewHeight() {
    return this.height;
  }

  /**
   * Get the minimum size required to draw the overlay. By default this is the
   * configured minimum size of the mapping.
   *
   * @return the minimum size of this Overlay when drawn
   */
  protected int getMinSize()
  {
    return default_min_size;
  }


  /**
   * Returns the ImageState of the underlying View. The default implementation
   * returns null.
   *
   * @return this drawings ImageState
   */
  @Override
  public IImageState getImageState() {
	return null;
  }

  /**
   * Set the ImageState of the underlying View. The default implementation
   * does nothing.
   *
   * @param imageState the new ImageState
   */
  public void setImageState(IImageState imageState) {
  }

  /**
   * Gets the size of the View in the current associated Graphics. You should
   * expect this to be the size previously passed to setSize(int, int).
   *
   * @return the size
   */
  public Dimension getSize() {
      return new Dimension(this.width, this.height);
  }

  /**
   * Sets the size information of this View for the current associated Graphics
   * and the given ImageState. ImageState can be <B>null</B>.
   *
   * @param width the width of the rectangle
   * @param height the height of the rectangle
   * @param imageState the ImageState
   */
  public void setSize(int width, int height, IImageState imageState) {
    this.width = width;
    this.height = height;
  }


  /**
   * Checks if the view is larger than 800 pixels in both directions while not
   * printing.
   *
   * @return true, if is large size
   */
  protected boolean isLargeSize() {
    // -1 marks a non-print context. The large font variants apply only on screen and only when
    // both sides exceed 800 pixels.
    if (this.printScalingFactor == -1.0f) {
      return this.width > 800 && this.height > 800;
    } else
      return false;
  }

  /**
   * Sets the font for texts used in this overlay. This method exists, because
   * overlays may show text, so if this overlay has any text it will be
   * displayed in the given font. If this overlay does not display any text
   * components it can be completely ignored.
   *
   * @param f the font the text in this overlay is shown in
   * @param g the Graphics
   * @return true, if the font was changed
   */
  public boolean setFont(Font f, Graphics g) {
    // Compares by reference, so an equal but distinct Font instance still pushes a new font set.
    if (getCurrentFontSet().font == f) {
      return false;
    }
    // Each successful setFont pushes onto the stack and must be matched by one resetFont. A call
    // that returns false pushes nothing.
    setNewFontSet(FontSet.getInstance(f, g));
    return true;
  }

  /**
   * Restores the font used before the last setFont.
   *
   * @param oldFont the old font
   * @param g the Graphics
   */
  public void resetFont(Font oldFont, Graphics g) {
    // The arguments are ignored; this only pops the most recent font set.
    resetToOldFontSet();
  }

  /**
   * Sets the print font for the overlay.
   *
   * @param g the Graphics
   * @param bounds the bounds of the target rectangle
   * @param dpi the resolution factor
   */
  public void setPrintFont(Graphics g,
	  Rectangle bounds,
	  double dpi) {
	int fs = Overlay.calculateFontSize(bounds, dpi);
    Font printFont = AwtFontFactory.getFont(
    		OverlayFontConfig.printFName,
    		OverlayFontConfig.printFStyle,
    		fs
      );

    // Adopt the font.
    int oldFontHeight = getCurrentFontSet().font.getSize();
    // The scale factor is set only if the font actually changed. Otherwise it keeps its previous
    // value, possibly -1.
    if(setFont(printFont, g)) {
      // set calculated scale factor
      printScalingFactor = (float)printFont.getSize() / oldFontHeight;
    }

    // set the font size also to the graphics stroke for drawing i.e. M-shapes
    if (g instanceof Graphics2D)
    	((Graphics2D) g).setStroke(new BasicStroke(fs / 8));
  }

  /**
   * Resets the print font to the default font.
   */
  public void resetPrintFont() {
    // Pops one font set and leaves print mode. It assumes exactly one setPrintFont preceded it.
    resetFont(null, null);
    printScalingFactor = -1.0f;
  }

  /**
   * Gets the current FontSet instance.
   *
   * @return the current font set
   */
  private FontSet getCurrentFontSet() {
    if (fontSetStack == null || fontSetStack.isEmpty()) {
      // An empty or absent stack always falls back to the shared default font set, so a lookup
      // never fails.
      return DEFAULT_FONT;
    } else
      return fontSetStack.peek();
  }

  /**
   * Sets the new font set.
   *
   * @param fontSet the new new font set
   */
  private void setNewFontSet(FontSet fontSet) {
    if (fontSetStack == null)
      fontSetStack = new Stack<>();
    fontSetStack.push(fontSet);
  }

  /** Returns the fonts set to the previous font. */
  private void resetToOldFontSet() {
    // Popping an empty stack is a no-op, so surplus resets do no harm.
    if ((fontSetStack != null) && (fontSetStack.size() >= 1))
      fontSetStack.pop();
  }

  /**
   * Gets the current FontMetrics to be used. This method takes the currently
   * set font size into account, if this overlay offers such functionality.
   *
   * @return the current font metrics
   */
  protected FontMetrics getCurrentFontMetrics() {
    return isLargeSize() ? getCurrentFontSet().largeFm : getCurrentFontSet().fm;
  }

  /**
   * Gets the current Font to be used. This method takes the currently set font
   * size into account, if this overlay offers such functionality.
   *
   * @return the current font
   */
  protected Font getCurrentFont() {
    return isLargeSize() ? getCurrentFontSet().largeFont : getCurrentFontSet().font;
  }

  /**
   * Gets the current outline font to be used. This method takes the currently
   * set font size into account, if this overlay offers such functionality.
   *
   * @return the current OutlineFont
   */
  protected OutlineFont getCurrentOutlineFont() {
	return isLargeSize() ? getCurrentFontSet().largeOutlineFont : getCurrentFontSet().outlineFont;
  }

  /**
   * Creates a shallow copy of this Overlay.
   *
   * @return a copy of this Overlay
   */
  @Override
public Overlay clone()
  {
	  try
	  {
		  // A shallow copy: the clone shares the font set stack and the owner with the original.
		  return (Overlay)super.clone();
	  }
	  catch (CloneNotSupportedException e)
	  {
		  throw new CloneFailedException("Cloning overlay failed", e);
	  }
  }

  /**
   * Implementation depends on the font chosen for the drawing.
   *
   * @return The height of the font used for this overlay by default.
   */
  public int getFontHeight() {
    return getCurrentFontMetrics().getHeight();
  }

  /**
   * Defines the size of the handles that are drawn for an overlay if it is
   * selected.
   *
   * @return the size of the handles for this Overlay
   */
  public int getSnapHandleSize() {
    return Overlay.SNAP_HANDLE_SIZE;
  }

  public void setOwner(View owner) {
    this.owner = owner;
  }

  public View getView() {
      return this.owner;
   }

  /**
   * To allow seeking for ImageInformation by other components, this method will
   * return the associated image information.
   *
   * @return the ImageInformation, or <code>null</code> if no information is
   *         available at the moment.
   */
  @Override
public IImageInformation getImageInformation() {
    return this.owner == null ? null : this.owner.getImageInformation();
  }

  /**
   * Called when the Overlay is added to a View. The View becomes the owner if
   * no owner is set yet.
   *
   * @param ownerView the View that has added this Overlay
   */
  public void presentationObjectAdded(View ownerView)
  {
    // The first view to add this overlay keeps ownership; later additions do not replace it.
    if (this.owner == null)
      setOwner(ownerView);
  }

  /**
   * Called when a Presentation Object is removed from the given View.
   *
   * @param view the View that has removed this Overlay
   */
  public void presentationObjectRemoved(View view)
  {
    // Clears the owner no matter which view removed it.
    setOwner(null);
  }

  /**
   * Resets the cached values by marking the image state of the owner as
   * updated.
   */
  public void resetCachedValues()
  {
    if (owner != null)
    {
      // Assumes the owner always has an image state.
      owner.getImageState().updated();
    }
  }

  /**
   * Get the label of this layer.
   * <p>
   * TODO: Actually the best style would be to use enums ...
   *
   * @return The layer label.
   */
  public String getLayerLabel() {
      return layerLabel;
  }


  /**
   * Set the label of this layer.
   * <p>
   * TODO: Actually the best style would be to use enums ...
   *
   * @param layerLabel the new layer label
   */
  public void setLayerLabel(String layerLabel) {
      this.layerLabel = layerLabel;
  }

  /**
   * Returns true if this is a newly created ROI that has not been saved.
   *
   * @return false by default
   */
  public boolean isUnsavedROI()
  {
    return false;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean intersects(Rectangle r)
  {
    return false;
  }

	/**
	 * Returns whether this overlay should be captured as ARGB instead of
	 * indexed color.
	 *
	 * @return by default this method always returns false.
	 */
	public boolean captureAsRGB() {
		return false;
	}
	
	/**
	 * Tells whether the text should be drawn using an outline font or not. The
	 * implementation by default returns true, but it can be overridden by sub
	 * classes.
	 * 
	 * @return true, if the text should be drawn using an outline font, else false
	 */
	protected boolean isUseOutlineFont() {
		return true;
	}
	
    /**
     * Filter the overlays of the given list
     * based on their type.
     */
    @SuppressWarnings("unchecked")
    public static <U extends Overlay> List<U> filter(Class<U> clazz, List<Overlay> overlays)
    {
      List<U> result = new ArrayList<U>();
      for(Overlay overlay : overlays)
      {
        if(clazz.isInstance(overlay))
        {
          // isInstance guarantees the cast is safe. Null entries are skipped because isInstance is
          // false for them.
          result.add((U) overlay);
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    public static <U extends Overlay> U find(Class<U> clazz, List<Overlay> overlays)
    {
      for(Overlay overlay : overlays)
      {
        if(clazz.isInstance(overlay))
        {
          // Returns the first match in list order, or null if none exists.
          return (U) overlay;
        }
      }
      return null;
    }
}
