package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.dicomobject.module.ps.TextObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.HorizontalJustification;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.dordarex.jvision.info.IImageState;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.vecmath.Vector2d;

public class TextOverlay extends PresentationObject implements
		ITextObjectContainer, ITransformableOverlay {

	/**
	 * Default text color
	 */
	private final static Color colText = OverlayConfig.mappingColor;

	/**
	 * Used to determine whether coloured handles need to be added to text overlays.
	 */
	private static final boolean IS_ON_COLOR_MONITOR = ComponentFactory.instance.isOnColorMonitor();
	private static final int COLOR_CHOOSER_INDEX = 2;

	private static final Image SMALL_GRAPHICS_FOR_FONT_METRICS = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
	private static final String NEW_LINE = "\n";
	/**
	 * Keys are font metric heights, values are point sizes; filled once in the static block and
	 * only read afterwards.
	 */
	private static SortedMap<Integer, Integer> fontSizeMap = new TreeMap<Integer, Integer>();
	private static int MIN_FONT_HEIGHT;
	static {
		Graphics g = SMALL_GRAPHICS_FOR_FONT_METRICS.getGraphics();
		int maxFontSize = 251;
		// Builds a lookup from rendered line height in pixels to the smallest point size producing
		// it. Later sizes overwrite earlier ones with the same height, so each height maps to the
		// largest size from 1 to 250 that produces it.
		for (int fontSize = 1; fontSize < maxFontSize; ++fontSize) {
			Font font = OverlayFontConfig.displayFont.deriveFont((float) fontSize);
			g.setFont(font);
			fontSizeMap.put(g.getFontMetrics().getHeight(), Integer.valueOf(fontSize));
		}
		g.dispose();

		// Fills gaps between the smallest and largest measured height with the nearest smaller
		// height's size, so any height in that range resolves to a font size. The largest height
		// is excluded from the loop but is already present from the first pass.
		int minHeight = fontSizeMap.firstKey().intValue();
		int maxHeight = fontSizeMap.lastKey().intValue();
		int previousSize = 1;
		for (int i = minHeight; i < maxHeight; i++) {
			if (fontSizeMap.containsKey(i)) {
				previousSize = fontSizeMap.get(i).intValue();
			} else {
				fontSizeMap.put(i, previousSize);
			}
		}
		g = SMALL_GRAPHICS_FOR_FONT_METRICS.getGraphics();
		Font font = OverlayFontConfig.displayFont.deriveFont(10f);
		g.setFont(font);
		// Height of the display font at size 10; updateFont uses it to decide whether an unmapped
		// height is too small or too large.
		MIN_FONT_HEIGHT = g.getFontMetrics().getHeight();
		g.dispose();
	};

	/**
	 * Anchor point in image coordinates
	 */
	private double[] m;
	/**
	 * Offset of reference point relative to handle MUL[0];
	 */
	private double refOffsx, refOffsy;
	/**
	 * Top left corner of the text area in screen coordinates
	 */
	protected int xo, yo;
	/**
	 * Width and height text area in screen coordinates
	 */
	protected int w, h;
	/**
	 * The JTextArea object delivers the text to overlay and the layout,
	 * actually we use only text and alignment.
	 * All coordinates are respective top left corner.
	 */
	private JTextArea ta;
	/**
	 * Text fields won't be used by the JTextArea but are shown below the
	 * editable text.
	 */
	private String[] nonEditable;
	private boolean taLock = false;
	private HorizontalJustification alignment = HorizontalJustification.Left;
	private boolean initWidth = false;
	private double ixs, iys;
	private double hscx, hscy;
	private boolean manuallyHidden = false;
	/**
     * Indicates, whether the text overlay is scaled, i.e. if its size
     * is related to diagnostic units.
     */
    private boolean isScaled = false;
	private FontMetrics fontMetrics;
	private Font currentFont;
	private double[] pendingInitialSize = null;
	private double[] initialSize;

	/**
	 * Create empty instance.
	 */
	public TextOverlay() {
		super("Text");
		m = new double[2];
		m[0] = m[1] = 0.0;
	}

	/**
	 * Create instance from persistent DICOM data.
	 */
	public TextOverlay(double mx, double my, double xs, double ys, String text,
			String ne, AnnotationUnits spacing, boolean select,
			HorizontalJustification align, PresentationObject parent) {
		this();
		m[0] = mx;
		m[1] = my;
		setSpacing(spacing);
		if (parent != null) {
			// this indicates, that the anchor point is given in screen
			// coordinates
			width = parent.width;
			height = parent.height;
			setImageState(parent.getImageState());
			double[] imgCoo = toImage(new double[] { mx, my });
			m[0] = imgCoo[0];
			m[1] = imgCoo[1];
		}
		if (align == null)
			align = HorizontalJustification.Left;
		alignment = align;
		switch (align) {
		case Center:
			refOffsx = xs / 2;
			refOffsy = ys / 2;
			break;
		case Right:
			refOffsx = xs;
			refOffsy = ys;
			break;
		case Left: // they're both zero
		default:
			break;
		}
		if (text == null)
			text = "";
		// Only when no non-editable text is given does everything after the first line break
		// become non-editable; the first line is trimmed and kept as the editable text.
		if (ne == null && text.indexOf(NEW_LINE) >= 0) {
			// search for first line break and maybe use the rest of the text as
			// non-editable text
			ne = text.substring(text.indexOf(NEW_LINE) + 1, text.length());
			text = text.substring(0, text.indexOf(NEW_LINE)).trim();
		}
		nonEditable = splitList(ne);
		int th = getFontHeight();
		// With a missing width or height the box is estimated from the text. Example: font height
		// 12, two non-editable lines and a 30 character editable line give ys = 12*2 + 24 = 48, xs
		// capped at 20, so xs = 20 * (12*2/3) = 160.
		if (xs == 0 || ys == 0) { // guess w and h by using the text
			// automatic height: Number of lines of the stored editable
			// text plus the number of non-editable strings plus two for some
			// extra room
			ys = th * nonEditable.length + th * 2;
			xs = maxLengthOf(text);
			if (xs > 20)
				xs = 20;
			for (int i = 0; i < nonEditable.length; ++i) {
				if (nonEditable[i].length() > xs)
					xs = nonEditable[i].length();
			}
			// The factor th * 2 / 3 is integer arithmetic, so a font height of 13 gives 8, not
			// 8.67.
			xs *= th * 2 / 3;
		}
        // For pixel units the larger value is always taken as the width.
        if (spacing == AnnotationUnits.Pixel && xs < ys) {
            // swap values to adjust obsolete text overlays containing
            // width information in the height attribute.
            double temp = xs;
            xs = ys;
            ys = temp;
        }
		initTextArea(text, select);
		// Display units are fractions of the view; they are kept in ixs and iys and applied in
		// toScreen once the view size is known.
		if (spacing == AnnotationUnits.Display) {
			ixs = xs; // save intial display size for rescale
			iys = ys;
			initWidth = true;
		} else {
			/*
			 * Store the width and height. The left upper corner MUL
			 * (position in image) will be converted
			 */
			ta.setSize(new Dimension((int) xs, (int) ys));
		}
		makeHandles();
	}

	/**
	 * Create text overlay interactively at position mx,my.
	 */
	public TextOverlay(double mx, double my, double xs, double ys, String text,
			AnnotationUnits spacing, boolean select,
			HorizontalJustification align) {
		this(mx, my, xs, ys, text, null, spacing, select, align, null);
		// Only pixel sized boxes with a nonzero height are scaled; the size is kept pending until
		// the first screen conversion, since screen coordinates are not known yet.
		if (Math.abs(ys) > 0.001 && spacing == AnnotationUnits.Pixel) {
			isScaled = true;
			pendingInitialSize = new double[] {xs, ys};
		}
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing,
			boolean isSolid, boolean inverted) {
		int xs = 100, ys = 100;
		String text = "";
		String ne = "";
		super.initPlacement(x, y, spacing, false, inverted);
		nonEditable = splitList(ne);
		initTextArea(text, true);
		ta.setSize(xs, ys);
		makeHandles();
	}

	@Override
	public boolean isROI() {
		return true;
	}

	/**
	 * Return the number of characters of the longest line.
	 */
	private int maxLengthOf(String s) {
		// Scans line by line; the text after the last break is measured separately after the loop.
		if (s == null)
			return 0;
		int p = 0;
		int np = 0, maxl = 0, last;
		do {
			last = np;
			np = s.indexOf('\n', p);
			if (np - p > maxl)
				maxl = np - p;
			p = np + 1;
		} while (np > 0);
		maxl = Math.max(maxl, s.substring(last, s.length()).length());
		return maxl;
	}

	/**
	 * Returns an empty array for null or empty input; otherwise n breaks give n+1 entries,
	 * including empty ones for a trailing break.
	 */
	protected static String[] splitList(String s) {
		if (s == null || s.length() == 0) {
            return new String[0];
        }
		List<String> v = new ArrayList<String>();
		int po = -1;
		for (int p; (p = s.indexOf('\n', po + 1)) >= 0; po = p)
			v.add(s.substring(po + 1, p));
		v.add(s.substring(po + 1, s.length()));
		return v.toArray(new String[v.size()]);
	};

	/**
	 * Set the non-editable text lines at once
	 */
	public void setNonEditable(String s) {
		nonEditable = splitList(s);
	}

	boolean hasNonEditableText() {
		return nonEditable == null? false: nonEditable.length > 0;
	}

	/**
	 * Return the "manually hidden" flag.
	 */
	protected boolean isManuallyHidden() {
		return manuallyHidden;
	}

	/**
	 * Set the "manually hidden" flag.
	 */
	public void setManuallyHidden(boolean hide) {
		manuallyHidden = hide;
	}

	/**
	 * Derive the screen height of the overlay from the pending initial size
	 * (if any) and update the font accordingly.
	 */
	private void updateHeight() {
		// Consumes the pending initial size once: its height is converted to screen pixels,
		// relative to the converted origin so translation cancels out.
		if (pendingInitialSize != null) {
			double[] origin = toScreen(new double[] { 0, 0 });
			double[] screenCoords = toScreen(pendingInitialSize);
			h = (int) (screenCoords[1] - origin[1] + 0.5);
			updateFont();
			// For non-editable overlays the original image size is kept so storeROI can write it
			// back unchanged rather than a size recomputed from the rounded screen height.
			if (!isEditable()) {
	            initialSize = pendingInitialSize;
	        }
			pendingInitialSize = null;
		}
	}

	/**
	 * Add a text area and use its properties for drawing.
	 */
	protected void initTextArea(String t, boolean select) {
		ta = new JTextArea();
		ta.setText(t);
		ta.setBorder(null);
		ta.setFont(getCurrentFont());
		ta.setAlignmentX((float) 0.5);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setOpaque(false);
		ta.setForeground(objCol);
		ta.setCaretColor(OverlayConfig.mappingColor);
		if (select) {
			ta.setSelectionStart(0);
			// Selection end is length - 1, so the last character stays unselected; an empty text
			// gives -1.
			ta.setSelectionEnd(t.length() - 1);
		}
		ta.setBackground(new Color(0, 0, 0, 0));
		ta.addCaretListener(new CaretListener());
	}

	protected void makeHandles() {
		// The third handle, the color chooser, only exists on color monitors; code touching
		// COLOR_CHOOSER_INDEX must check IS_ON_COLOR_MONITOR first.
		handles = new PresentationHandle[IS_ON_COLOR_MONITOR? 3 : 2];
		translationHandleIndex = 0;
		/*
		 * the center of the text area (where the red handle is put) is a good
		 * distance from the anchor point to allow methods for polygonal
		 * entities to work.
		 */
		handles[0] = new OutlinedTranslationHandle(xo, yo);
		handles[1] = new PresentationHandle((int) (m[0] + w), (int) m[1] + h);
		if (IS_ON_COLOR_MONITOR) {
			handles[COLOR_CHOOSER_INDEX] = new ColorChooserHandle(this, (int)
					m[0], (int) m[1]);
		}
	}

	@Override
	protected void toScreen() {
		// Display unit sizes below 1 are fractions of the view and are applied only once the view
		// has a real size.
		if (initWidth && width > 1 && height > 1 && ixs < 1 && iys < 1) {
			Dimension dim = new Dimension((int) (ixs * width),
									(int) (iys * height));
			ta.setSize(dim);
		}
		// Must run before the width and height are used below, since it may set h and the font.
		updateHeight();
		double[] ms = new double[] { m[0], m[1] };
		ms = toScreen(ms); // convert the anchor point to screen
		double[] o = new double[] { m[0], m[1] };
		o = toScreen(o);
		double[] org = new double[] { 0, 0 };
		org = toScreen(org); // anchor point shifted to 0,0
		double[] corr = new double[] { refOffsx, refOffsy };
		corr = toScreen(corr); // anchor point shifted back by corr
		// Shifts the anchor by the screen length of the reference offset, using the difference to
		// the converted origin so only the scale matters.
		o[0] += Math.abs(corr[0] - org[0]);
		int lineWidth = 0, max = 0;
		for (int i = 0; i < nonEditable.length; ++i) {
			lineWidth = getFontMetrics().stringWidth(nonEditable[i]);
			if (lineWidth > max) {
				max = lineWidth;
			}
		}
		// Width is the wider of the widest non-editable line and the widest editable line plus one
		// pixel.
		w = max;

        String text = ta.getText();
        int oi;
        int lf = -1;
        char[] tb = text.toCharArray();
        do { // look for longest line
            oi = lf + 1;
            lf = text.indexOf('\n', oi);
            if (lf < 0) {
                lf = text.length();
            }
            w = Math.max(w, 1 + ta.getFontMetrics(ta.getFont()).charsWidth(tb, oi, lf - oi));
        } while (lf < text.length());
		if (w < 0) {
            w = 0;
        }
        int hBoundary = ta.getPreferredSize().height +
		nonEditable.length * getFontMetrics().getHeight();
		// A height of zero means no size was given; it is derived from the line count and the
		// current font.
		if (h == 0) {
		    h = getCurrentFontMetrics().getHeight() * getLineCount();
	        updateFont();
		}
		Font font = currentFont;
		ta.setBounds(xo, yo, w, hBoundary);
		switch (alignment) {
		case Left: // left: leftmost side at anchor point
		{
			xo = (int) o[0];
			yo = (int) o[1];
		}
			break;
		case Center: // center: anchor point at horizontal middle
		{
			xo = (int) o[0] - w / 2;
			yo = (int) o[1];
		}
			break;
		// Right alignment has no break and falls into default, which only breaks.
		case Right: // right: anchor point will be at right side
		{
			xo = (int) o[0] - w;
			yo = (int) o[1];
		}
		default:
		    break;
		}
		ta.setFont(font);
		ta.setText(ta.getText());
		ta.setBorder(null);
		if (!taLock) {
			ta.setBounds(xo, yo, w, hBoundary);
		}
		// The translation handle sits at the center of the text box; hscx and hscy keep its offset
		// from the anchor so a drag can move the anchor by the same amount.
		handles[0].setPosition(xo + w / 2, yo + h / 2);
		hscx = xo + w / 2 - ms[0];
		hscy = yo + h / 2 - ms[1]; // distance between anchor point and handle
		bounds.x = xo - PresentationHandle.HANDLE_SIZE;
		bounds.y = yo - PresentationHandle.HANDLE_SIZE;
		bounds.width = w + 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = h + 2 * PresentationHandle.HANDLE_SIZE;
		handles[1].setPosition((int) (ms[0] + w), (int) (ms[1] + h));
		if (IS_ON_COLOR_MONITOR) {
			handles[COLOR_CHOOSER_INDEX].setPosition((int) ms[0] + w, (int) ms[1]);
		}
	}

	/**
	 * Font size is limited to one twelfth of the view height, rounded; a view 600 pixels high
	 * allows size 50.
	 */
	private int getMaximumFontSize() {
	    return (int) Math.rint(height/12.0);
	}

	private FontMetrics getFontMetrics() {
	    return (fontMetrics != null) ? fontMetrics : getCurrentFontMetrics();
	}

	/**
	 * Scaled overlays pick the font size from the box height per line, then clamp it to between 10
	 * and the view maximum; other overlays instead set h from the current font.
	 */
	private void updateFont() {
	    if (isScaled) {
	        int fontHeight = (int) Math.rint(h/(double) getLineCount());
	        Integer fontSize = fontSizeMap.get(Integer.valueOf(fontHeight));
	        if (fontSize == null) {
	            // Heights outside the table map to the smallest or largest known size depending on
	            // which side of MIN_FONT_HEIGHT they fall.
	            if (fontHeight < MIN_FONT_HEIGHT) {
	                fontSize = fontSizeMap.get(fontSizeMap.firstKey());
	            }
	            else {
	                fontSize = fontSizeMap.get(fontSizeMap.lastKey());
	            }
	        }
	        int maxFontSize = getMaximumFontSize();
	        if (fontSize.intValue() > maxFontSize) {
	            fontSize = maxFontSize;
	        }
	        else if (fontSize.intValue() < 10) {
	            fontSize = 10;
	        }
		    FontMetrics fm = getFontMetrics();
	        Font font = fm.getFont().deriveFont(fontSize.floatValue());
	        // Metrics are recomputed only when the size actually changes, using the shared
	        // off-screen image.
	        if (fontMetrics == null || fontMetrics.getFont().getSize() != fontSize.intValue()) {
		        Graphics g = SMALL_GRAPHICS_FOR_FONT_METRICS.getGraphics();
		        g.setFont(font);
		        fontMetrics = g.getFontMetrics();
		        g.dispose();
	        }
	        currentFont = font;
	    }
	    else {
	        currentFont = getCurrentFont();
	        h = getCurrentFontMetrics().getHeight() * getLineCount();
	    }
	}

	private int getLineCount() {
		return Math.max(splitList(ta.getText()).length, 1) +
		    (nonEditable == null ? 0 : nonEditable.length);
	}

	/**
	 * This method is called when the size of the view is changed
	 * e.g. by rotating a monitor. As the text info is related to the
	 * font height, which itself depends on the size of the graphics
	 * component, we need to set the new image size, recalculate the
	 * best font size and update the cached font metric.
	 */
	@Override
	public void setSize(int wi, int hi, IImageState is) {
	    // A font update is only needed when both old and new view heights are nonzero and differ.
	    boolean isFontUpdateRequired = (height != 0) && (hi != 0) && (height != hi);
	    if (isScaled && isFontUpdateRequired) {
		    // adjust the height of this overlay
	        // as it's related to diagnostic units in this case.
	        h = (int) Math.rint((double) (h * hi) / height);
	    }
	    super.setSize(wi, hi, is);
	    if (isFontUpdateRequired) {
	        updateFont();
	    }
	}

	@Override
	public void paintShape(BufferedImageHolder bi) {
		Font f = currentFont;
		bi.graphics.setFont(f);
		// The metrics of the actual paint Graphics replace the cached ones before toScreen, so
		// layout uses the real font size.
		fontMetrics = bi.graphics.getFontMetrics(f);
		// Recalc the bounding rectangle. This can't be done in toScreen(),
		// since Graphics might not be available, and we wouldn't know the actual fontsize.
		toScreen();
		OutlineFont outlineFont = OutlineFontFactory.createOutlineFont(f, bi.graphics.getFontMetrics(f));
		if (isSelected() && getView().getMouseHandler().isEditingTextROI()) {
			if (GuiUtil.isOnColorMonitor()) {
				if (w == 0) {
					w = 100;
				}
				// Paint text overlays in a translucent boss when in text editing mode to differentiate
				//  it from other overlays (only on colour viewports)
				bi.graphics.setColor(Color.lightGray);
				if (bi.graphics.getComposite() instanceof AlphaComposite) {
					bi.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f));
				}
				int rectangleWidth = w + 4;
				if (getCompanionOwner() == null) {
					// this is not a text overlay for an angles overlay.  Make a larger rectangle to account for
					//  the colour chooser handle to the right of the text overlay
					rectangleWidth += 8;
				}
				bi.graphics.fillRect(xo - 2, yo - 2, rectangleWidth, h + 4);
				bi.graphics.setPaintMode();
			}
		}
		if (!taLock) {
			if (isUseOutlineFont()) {
				Graphics tag = new GraphicsWrapper(bi, xo, yo, w, h, 0);
				setSelectedTextColor(bi, tag);
				tag.dispose();
			}
			else {
				// The clip height leaves out the non-editable lines, which are drawn separately
				// below.
				Graphics tag = bi.graphics.create(xo, yo, w, h - nonEditable.length * bi.graphics.getFontMetrics().getHeight());
				setSelectedTextColor(bi, tag);
				tag.dispose();
			}
		}
		if (nonEditable.length > 0) { // print the non-editable strings directly under the
			// editable text
			bi.graphics.setColor(objCol);
			int lh = bi.graphics.getFontMetrics().getHeight();
			// Non-editable lines start below the editable text's preferred height, each advanced
			// by one line height to reach its baseline.
			int yPos = yo + ta.getPreferredSize().height;
			for (int i = 0; i < nonEditable.length; ++i) {
				yPos += lh;
				if (isUseOutlineFont()) {
					outlineFont.drawBytes(nonEditable[i].toCharArray(), objCol, bi, xo, yPos);
				}
				else {
					bi.graphics.drawString(nonEditable[i], xo, yPos);
				}
			}
			bi.graphics.setColor(colText);
		}
		// Restores the graphics font to the default overlay font for later painting.
		bi.graphics.setFont(getCurrentFontMetrics().getFont());
	}

	private void setSelectedTextColor(BufferedImageHolder bi,
			Graphics graphics) {
	    if (isColorUserDefined()) {
	    	bi.graphics.setColor(objCol);
	    	ta.setForeground(objCol);
	    }
	    else {
	    	bi.graphics.setColor(colText);
	    }
		ta.paint(graphics);
	}

	@Override
	protected void handleDragged(int hind, double[] coords) {
		super.handleDragged(hind, coords);
		// Drags whose handle lies outside the view are ignored after the base class has seen them.
		if (super.isHandleOutsideView(coords)) {
            return;
        }
		initWidth = false; // after a drag the initial size does not make sense
		// any more
		handleInteraction(hind, coords);
		setSaved(false);
	}

	/**
	 * Clamps a top left corner so the whole bounds stay inside the view; if the bounds are wider
	 * than the view, the corner ends up negative.
	 */
	private void checkInsideView(double[] newTopLeft) {
		if (newTopLeft[0] < 0) {
            newTopLeft[0] = 0;
		} else if (newTopLeft[0] + bounds.width > width) {
            newTopLeft[0] = width - bounds.width;
        }
		if (newTopLeft[1] < 0) {
            newTopLeft[1] = 0;
		} else if (newTopLeft[1] + bounds.height > height) {
            newTopLeft[1] = height - bounds.height;
        }
    }

	private double[] checkScalingHandleInsideView(double[] bottomRight) {
	    double[] result = bottomRight;
	    if (result[0] < 0) {
            result[0] = 0;
        }
	    else if (result[0] > width) {
            result[0] = width;
        }

	    if (result[1] < 0) {
            result[1] = 0;
        }
	    else if (result[1] > height) {
            result[1] = height;
        }
        return result;
    }

	@Override
	protected void handleInteraction(int hind, double[] coords) {
		switch (hind) {
		// Moving keeps the handle's offset from the anchor, so the anchor moves with the handle.
		case 0: // only move when inside view
		{
			double[] s = toScreen(coords);
			s[0] -= hscx;
			s[1] -= hscy;
			checkInsideView(s);
			m = toImage(s);
			toScreen();
		}
			break;

		case 1:
		{
		    // Resizing by the handle makes the overlay scaled from then on.
		    if (!isScaled) {
		        isScaled = true;
		    }
			double[] s = toScreen(coords);
			s = checkScalingHandleInsideView(s);
			int oldXCoord = bounds.x+bounds.width;
			int oldYCoord = bounds.y + bounds.height;
			double xDifference = s[0] - oldXCoord;
			double yDifference = s[1] - oldYCoord;
			if (h + (int) yDifference > 0) {
			    int newTextOverlayHeight = h + (int) yDifference;
				int fontHeight = (int) Math.rint(newTextOverlayHeight/(double) getLineCount());
			    Integer fontSize = fontSizeMap.get(Integer.valueOf(fontHeight));
		    	// A resize that would need a font size outside the table, below 10 or above the
		    	// view maximum is dropped, leaving the box unchanged.
		    	if (fontSize == null || fontSize.intValue() < 10
		    	        || fontSize.intValue() > getMaximumFontSize()) {
			    	return;
		    	}
		        w += (int) xDifference;
		        h = newTextOverlayHeight;
		        updateFont();
				handles[1].setPosition((int) s[0], (int) s[1]);
				toScreen();
			}
		}
			break;
		default:
		    break;
		}
	}

	@Override
    public void mouseReleased() {
		// A release on the color chooser handle opens a modal dialog; the handle index is reset
		// afterwards so the next release does not open it again.
		if (activeHandleIndex == COLOR_CHOOSER_INDEX) {
			JColorChooser colorChooser = new JColorChooser();
			JDialog dialog = JColorChooser.createDialog(
				getView().getVisView(),
				Messages.getString("TextOverlay.ChooseTextColor"), //$NON-NLS-1$,
				true, // modal
				colorChooser,
				new ColorChooserOkAction(colorChooser),
				new ColorChooserCancelAction(colorChooser));
				ComponentFactory.instance.centerOnOwner(dialog);
				dialog.setVisible(true);
				// Reset activeHandleIndex
				activeHandleIndex = -1;
		}
 		super.mouseReleased();
	}

	/**
	 * Return the Java TextArea, but do NOT reset the text, because that could
	 * trigger a caretChange event.
	 */
	public JTextArea getTextArea() {
		return ta;
	}

	public JTextArea startEdit() {
		lockTextArea();
		Rectangle b = ta.getBounds();
		// The text area is shifted by one pixel while editing; stopEditing shifts it back.
		b.x++;
		b.y++;
		if (b.width == 0) {
            b.width = 50;
        }
		// An empty text gets a space so the area has a height and can take the caret.
		if (ta.getText().length() == 0) {
            ta.setText(" ");
        }
		ta.setBounds(b);
		ta.setVisible(true);
		ta.requestFocusInWindow();
		shapeChanged = true;
		select(true);
		setSaved(false);
		return ta;
	}

	public JTextArea stopEditing() {
		ta.transferFocus();
		unlockTextArea();
		Rectangle b = ta.getBounds();
		b.x--;
		b.y--;
		ta.setBounds(b);
		// Surrounding whitespace, including the space added by startEdit, is removed when editing
		// ends.
		ta.setText(ta.getText().trim());
		shapeChanged = true;
		select(false);
		return ta;
	}

	public void lockTextArea() {
		taLock = true;
	}

	@Override
	public boolean matchDiscardCriteria() {
		return !visible || (height < getMinSize() && width < getMinSize());
	}

	public void unlockTextArea() {
		taLock = false;
		toScreen();
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		handleDragged(0, coords);
		/*
		 * Return -1 in order to indicate, this is the last point. This call is
		 * done when starting the editing of text, and thus must stop the
		 * creation of new ROIs
		 */
		return -1;
	}

	@Override
	public TextObject storeROI() {
		// Applies any pending initial size first so w, h and initialSize are current.
		updateHeight();
		StringBuilder sb = new StringBuilder(1000);
		sb.append(ta.getText());
		for (int i = 0; i < nonEditable.length; ++i) {
			sb.append(NEW_LINE);
			sb.append(nonEditable[i]);
		}
		TextObject to = new TextObject();
		// Only editable overlays store their id.
		if (isEditable()) {
		    to.setDordarexROIID(Integer.toString(id));
		}
		to.setAnchorPointAnnotationUnits(spacingType);

		if (isScaled) {
			float[] topLeftCorner = new float[] { (float) m[0], (float) m[1] };
			to.setBoundingBoxTopLeftHandCorner(topLeftCorner);
			double dimension[];
            if (initialSize != null &&
					!isEditable()) { // If editable, initialSize may already be outdated
                Vector2d horizontal = OverlayTransformationUtils.getNormalizedHorizontalOrientationVector(this);
                Vector2d vertical = OverlayTransformationUtils.getNormalizedVerticalOrientationVector(this);
                // Project the initial size onto the current orientation.
                dimension = new double[] {horizontal.x * initialSize[0] + vertical.x * initialSize[1],
                                   horizontal.y * initialSize[0] + vertical.y * initialSize[1]};
            }
            else {
                double origin[] = toImage(0, 0);
                dimension = toImage(w, h);
                dimension[0] -= origin[0];
                dimension[1] -= origin[1];
            }
			float[] bottomRightCorner = new float[] { topLeftCorner[0] +
			        (float) dimension[0], topLeftCorner[1] +
			        (float) dimension[1] };
			to.setBoundingBoxBottomRightHandCorner(bottomRightCorner);
			to.setBoundingBoxAnnotationUnits(AnnotationUnits.Pixel);
			to.setScaleTextToBoundingBox(YN.Yes);
		}
		to.setBoundingBoxTextHorizontalJustification(alignment);
		to.setAnchorPointVisiblity(YN.No);
		// The anchor x includes the horizontal reference offset from the justification; the y
		// offset is not added.
		to.setAnchorPoint(new float[] { (float) (m[0] + refOffsx),
		        (float) m[1] });
		to.setUnformattedTextValue(sb.toString());
		return to;
	}

	@Override
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
			po = (PresentationObject) clone();
	        // we don't want to clone this, since that
	        // would set the cloned overlay as the parent
	        // of the angle lines overlay
			if (getCompanions() != null && getCompanions()[0]
	                instanceof ArrowOverlay) {
				Overlay[] bk = ownedCompanions;
				ownedCompanions = new Overlay[0];
				super.cloneReferences(po);
				ownedCompanions = bk;
			}
			else {
			    super.cloneReferences(po);
			}
			TextOverlay to = (TextOverlay) po;
			// The clone drops the cached metrics so it recomputes them when painted.
			to.fontMetrics = null;
			to.setClonedParameters(ReferencedObjectsCloning.clone(m),
			                       ReferencedObjectsCloning.clone(ta),
			                       ReferencedObjectsCloning.clone(nonEditable));
		} catch (Exception e) {
			log.error("clone error", e);
		}
		return (po);
	}

	/**
	 * Set the local referenced objects which have been cloned
	 */
	public void setClonedParameters(double[] m, JTextArea ta, String[] nonEditable) {
		this.m = m;
		this.ta = ta;
		this.nonEditable = nonEditable;
		// The cloned text area needs its own listener bound to the clone.
		ta.addCaretListener(new CaretListener());
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay,
			IOverlayPointModifier modifier) {
		TextOverlay other = (TextOverlay) baseOverlay;
		m = modifier.convert(other.m);
	}

	public void setAnchor(double x, double y) {
		double newAnchorImage[] = {x,y};
		double newAnchorScreen[] = toScreen(newAnchorImage);
		// The new anchor is clamped using the overlay's current bounds size.
		checkInsideView(newAnchorScreen);
		newAnchorImage = toImage(newAnchorScreen);
		m[0] = newAnchorImage[0];
	    m[1] = newAnchorImage[1];
		toScreen();
	}

	/**
	 * Resizes the text area while editing so that it follows its preferred size.
	 */
	class CaretListener implements javax.swing.event.CaretListener {

		@Override
		public void caretUpdate(CaretEvent e) {
			int widthInc = getMaxCharWidth();
			// Only resizes while editing is locked in, and only when the preferred size differs
			// from the current one by more than one character width.
			if (taLock) {
				if (ta.getPreferredSize().height != ta.getSize().height
						|| (ta.getPreferredSize().width != ta.getSize().width -
								widthInc
										&& ta.getPreferredSize().width != 0)) {
					switch (alignment) {
					case Left: // keep left side (leftmost side at anchor
						// point)
					{
						Dimension size = ta.getPreferredSize();
						size.width += widthInc;
						ta.setSize(size);
					}
						break;
					case Center: // keep center (anchor point at horizontal
						// middle)
					{
						Rectangle bnds = ta.getBounds();
						Dimension size = ta.getPreferredSize();
						bnds.x += (bnds.width - size.width) / 2;
						bnds.width = size.width + widthInc;
						bnds.height = size.height;
						ta.setBounds(bnds);
					}
						break;
					// Right alignment has no break and falls into default, which only breaks.
					case Right: // keep right side (anchor point at rightmost
						// side)
					{
						Rectangle bnds = ta.getBounds();
						Dimension size = ta.getPreferredSize();
						bnds.x = bnds.x + bnds.width - size.width;
						bnds.width = size.width + widthInc;
						bnds.height = size.height;
						ta.setBounds(bnds);
					}
					default:
					    break;
					}
				}
			}
		}
	}

	private int getMaxCharWidth() {
		if (ta.getFont() != null && ta.getGraphics() != null) {
			return (int) (ta.getFontMetrics(ta.getFont()).
					getMaxCharBounds(ta.getGraphics()).getWidth() + 0.5);
		}
		// Without a font or a displayed Graphics a fixed scaled width of 15 is used.
		return GUI.getScaledDiagnosticInt(15);
	}

	@Override
	public boolean retainEditModeAfterCompletion() {
		return true;
	}

	private class ColorChooserOkAction implements ActionListener {

		private JColorChooser colorChooser;

		public ColorChooserOkAction(JColorChooser colorChooser) {
			this.colorChooser = colorChooser;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// This compares references, so a chosen color equal to the default but a different
			// instance is still applied.
			if (colorChooser.getColor() != colText) {
				Color selectedColor = colorChooser.getColor();
				setColor(selectedColor);
				SyncablePresentationObject companionOwner = getCompanionOwner();
				if (companionOwner != null) {
					companionOwner.setColor(selectedColor);
					Overlay[] companions = companionOwner.getCompanions();
					if (companions != null) {
						for (Overlay companion : companions) {
							if (companion instanceof PresentationObject) {
								((PresentationObject) companion).setColor(selectedColor);
							}
						}
					}
				}
				owner.invalidate();
				owner.repaint();
			}
		}
	}

	private class ColorChooserCancelAction implements ActionListener {

		private JColorChooser colorChooser;

		public ColorChooserCancelAction(JColorChooser colorChooser) {
			this.colorChooser = colorChooser;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Cancel resets the chooser to the current overlay color and changes nothing else.
			colorChooser.setColor(objCol);
		}
	};

	@Override
	public boolean intersects(Rectangle rect) {
		return getBoundingBox().intersects(rect);
	}
}
