/*
 * Shows one display set as a label in the series palette: a header drawn by SeqLabelMapping, then
 * a thumbnail token, a frame-count box, a monitor-layout preview and status icons. The constructor
 * wires the label to the display set's load count, its study state and mouse and drag gestures.
 * relayout, run by every setSize and setBounds overload, resizes the mapping and recomputes
 * headerHeight, preferredHeight and the symbol rectangles. paint reads those values. Token images
 * are cached per frame in tokens and replaced by raw-data-container tokens until a final token
 * exists. cleanUp must run before the label is discarded so its listeners are detached.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.imagednd.ImageDragAndDropManager;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetStatusIcon;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.iconprovider.DisplaySetIconProviderFactory;
import com.renvorio.pacs.impaxee.iconprovider.IDisplaySetIconProvider;
import com.renvorio.pacs.impaxee.keyimages.KeyImageDisplaySetExpansion;
import com.renvorio.pacs.impaxee.sessions.ISessionDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.runtime.IDisplaySetContainerRuntime;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.IStudyStatusListener;
import com.dordarex.base.data.RawDataContainerTokenCreator;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;
import com.dordarex.base.data.TokenOwner;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorLabel;
import com.dordarex.jvision.dnd.SeqTransferable;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.LytMainVariable;
import com.dordarex.jvision.vis.layout.LytScreen;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JViewport;

/**
 * Swing label that is also the token, object, load-count, drag-gesture and study-status listener
 * for its own display set, so every callback lands here and usually ends in repaint.
 */
public class DisplaySetLabel extends MultiMonitorLabel implements TokenListener, IObjectListener,
		IDisplaySet.ILoadCountListener, DragGestureListener, IStudyStatusListener {

	/**
	 * Default size for token, in case a smaller value 
	 * has been specified.
	 */
	private static final int DEFAULT_TOKEN_SIZE = 64;

	private static final ALogger log = ALogger.getLogger(DisplaySetLabel.class);

	/**
	 * Token edge length in pixels, read from configuration and scaled; the token is drawn as a
	 * square of this size below the header.
	 */
	public final static int tokenSize = GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.SEQPANEL.TokenSize.get());
	/**
	 * Package-visible value taken from the configured font size; it is not read anywhere in this
	 * class.
	 */
	final static int infoHeight = (int) Config.impaxee.jvision.SEQPANEL.FontSize.get();

	/**
	 * Read once at class load; when false, init builds no tooltip and paint never sets one.
	 */
	private static final boolean showTooltips = Config.impaxee.jvision.SEQLABEL.ShowTooltips.get();

	/**
	 * Color and monochrome monitors get different grays, chosen once at class load.
	 */
	private static final Color HIGHLIGHT_COLOR = GuiUtil.isOnColorMonitor() ? new Color(0xA7B0C1) : new Color(0xB4B4B4);
	private static final Color BORDER_COLOR = GuiUtil.isOnColorMonitor() ? new Color(0x7D8491) : new Color(0x8C8C8C);

	private static final PIcon ICON_DIAG = IAIconFactory.DEFAULT_FACTORY.loadIcon("606_okay.svg");
	private static final PIcon ICON_PR = IAIconFactory.DEFAULT_FACTORY.loadIcon("neutral_presstate_hr.svg");
	private static final PIcon ICON_SEEN = IAIconFactory.DEFAULT_FACTORY.loadIcon("seqlabel_seen.svg");
	private static final PIcon ICON_SEQ_NOTSAVED = IAIconFactory.DEFAULT_FACTORY.loadIcon("seqlabel_notsaved.svg");
	private static final PIcon ICON_LOSSY = IAIconFactory.DEFAULT_FACTORY.loadIcon("jpeglossy.svg");
	private static final PIcon ICON_SECCAPTURE = IAIconFactory.DEFAULT_FACTORY.loadIcon("seqlabel_secondarycapture.svg");
	private static final PIcon ICON_4D = IAIconFactory.DEFAULT_FACTORY.loadIcon("4d.svg");

	/**
	 * Lower bounds used by getImageWidth, one per palette orientation.
	 */
	private static final int MINIMUM_WIDTH = GUI.getScaledDiagnosticInt(350);
	private static final int MINIMUM_WIDTH_HORIZONTAL = GUI.getScaledDiagnosticInt(145);
	private static final int ICON_OFFSET = 2;
	// vertical correction applied to the 4D and status icons to align them with the other icons
	private static final int VERTICAL_QUADRATIC_ICON_OFFSET = 6;

	// image count colors
	private static final Color VERY_DARK_GRAY = new Color(40, 35, 10);

	// image count
	private static final int IMAGE_COUNT_PADDING = GUI.getScaledDiagnosticInt(3);
	/**
	 * Gap between the token's right edge and the frame-count text; see the worked example in
	 * paint.
	 */
	private static final int IMAGE_COUNT_OFFSET = GUI.getScaledDiagnosticInt(5);

	// remove symbol
	private static final int REMOVE_SYMBOL_PADDING = IMAGE_COUNT_PADDING;
	/**
	 * Edge length of the remove symbol; the collapse and expand symbols reuse it, so all three
	 * squares are the same size.
	 */
	private static final int REMOVE_SYMBOL_DIM = GUI.getScaledDiagnosticInt(13);

	// collapse symbol
	private static final int COLLAPSE_SYMBOL_PADDING = GUI.getScaledDiagnosticInt(3);
	private static final int COLLAPSE_SYMBOL_DIM = REMOVE_SYMBOL_DIM;
	private static final int EXPAND_SYMBOL_PADDING = REMOVE_SYMBOL_PADDING;
	private static final int EXPAND_SYMBOL_DIM = REMOVE_SYMBOL_DIM;

	// gray
	private static final Color darkBackgroundColor = new Color(30, 30, 30);
	/**
	 * Foreground used for the expand symbol of display sets that hold only key images, so that
	 * symbol never shows the hover colors.
	 */
	private static final Color cMono = new Color(154, 154, 154);

	/**
	 * Font for the frame count, the prior label and screen numbers; built from the mapping font
	 * settings and scaled.
	 */
	private static final Font MAPPING_FONT = AwtFontFactory
			.getFont(Config.impaxee.jvision.MAPPING.DisplayFontFace.get(),
					(int) Config.impaxee.jvision.MAPPING.DisplayFontStyle.get(),
					GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.MAPPING.DisplayFontSize.get()));

	/**
	 * Enum valueOf on the configured string, so an unknown name throws IllegalArgumentException
	 * and class initialization fails.
	 */
	private static final FastDisplaySetReplaceMode REPLACE_MODE = FastDisplaySetReplaceMode.valueOf(Config.impaxee.jvision.SEQPANEL.FastDisplaySetReplace.get());

	/**
	 * Set to null by cleanUp; objectFinished checks for that, but most other methods dereference
	 * it unguarded.
	 */
	private IDisplaySet displaySet;
	/**
	 * Set from outside via setIsActive; when true, paint draws the dashed last-modified border
	 * around the token.
	 */
	private boolean isActive;
	/**
	 * Reset to the token square (0, 0, tokenSize, tokenSize) on every active paint, so changes
	 * made through getLastModRect do not last past the next paint.
	 */
	private Rectangle lastModRect = new Rectangle(0, 0, tokenSize, tokenSize);
	private DragSource dndSource;

	/**
	 * Returned by the getHeight override and used as the fill height in paint, so the label
	 * reports this value, not its real bounds height.
	 */
	private int preferredHeight;

	/**
	 * Zero means no parent width was given; paint then compares the mapping width with getWidth.
	 */
	private int parentWidth = 0;
	
	/**
	 * Static fields initialize in textual order, so this must stay below MAPPING_FONT,
	 * HIGHLIGHT_COLOR and the image-count constants that createBufferedImage reads.
	 */
	private static final BufferedImage BUFFERED_IMAGE = createBufferedImage();

	/**
	 * A mapping of <code>IFrameObjectData</code> to <code>TToken</code>, used
	 * to paint the token of a series.
	 * @invariant there is only one TToken corresponding to one TokenData!
	 *            otherwise, erroneous repaints (and flickering as a result)
	 *            might occur
	 */
	private Map<TokenOwner, TToken> tokens;

	/**
	 * The mapping fields are contained here.
	 */
	private SeqLabelMapping mapping;

	/**
	 * Height of the mapping header above the token.
	 */
	private int headerHeight;

	/**
	 * The mouse listener handling clicks on and hovering over the symbols.
	 */
	private PrivateMouseListener privateMouseListener;

	/**
	 * Square symbolizing the removal of a display set.
	 */
	private Rectangle removeSymbolBounds;
	/**
	 * Collapse and expand bounds are built from the same coordinates in updateHeight, so both
	 * symbols occupy one square and paint chooses which to draw.
	 */
	private Rectangle collapseSymbolBounds;
	private Rectangle expandSymbolBounds;

	/**
	 * True if the mouse cursor is over the remove symbol (for
	 * symbol highlighting).
	 */
	private boolean isMouseOverRemoveSymbol;
	/**
	 * Hover flags are updated by checkMousePositionInsideSymbols and by mousePressed; paint uses
	 * them to swap the symbol's foreground and background.
	 */
	private boolean isMouseOverCollapseSymbol;
	private boolean isMouseOverExpandSymbol;

	/**
	 * Computed once in the constructor from the study's presentation-state container; it is not
	 * refreshed afterwards.
	 */
	private boolean hasPR;

	/** Session display sets cannot be deleted by the user. */
	private boolean isDeletableByUser;

	/**
	 * HTML built once in init from the mapping rows; it becomes the tooltip only once the painted
	 * mapping is wider than the available width.
	 */
	private String tooltip;

	/**
	 * Only non-empty display sets get a mapping, a load-count listener, mouse listeners, a study
	 * listener and a hasPR value; an empty set gets only the drag source.
	 */
	DisplaySetLabel(IDisplaySet displaySet) {
		super();
		this.displaySet = displaySet;
		// Session display sets cannot be removed, which hides the remove symbol in paint and
		// blocks removal in mouseReleased.
		this.isDeletableByUser = !(displaySet instanceof ISessionDisplaySet);

		// The drag source is created before the emptiness check, so even empty display sets can be
		// dragged.
		createDragSource();

		// init must come after the mapping is assigned, because it calls updateContent and
		// updateHeight on it.
		if (displaySet.isNotEmpty()) {
			this.mapping = new SeqLabelMapping(new DisplaySetEvaluable(displaySet));
			displaySet.addLoadCountListener(this);
			privateMouseListener = new PrivateMouseListener();
			addMouseListener(privateMouseListener);
			addMouseMotionListener(privateMouseListener);
			init();

			// For series with derived images, loading of the visible token's image is requested at
			// construction rather than waiting for postGUIInit.
			if (displaySet.getOneObject().getParent().containsDerivedImages()) {
				updateTokens();
			}
		}

		// listen to study state changes
		if (displaySet.isNotEmpty()) {
			// Registers for studyStateChanged so that the diagnosed and seen icons repaint when
			// the study changes; removeListeners undoes this.
			getStudyDataOfFirstFrame().addListener(this);
			ISeriesData seriesData = displaySet.getOneObject().getParent();
			FramePresentationStateProviderContainer container = seriesData.getParent().getFramePresentationStateProviderContainer();
			// Checks whether any external presentation state references this series, which decides
			// whether the presentation-state icon is painted.
			hasPR = container.isSeriesReferencedByExtPresState(seriesData.getSeriesInstanceUID());
		}
	}

	/**
	 * Builds the hatched image that marks this display set inside layouts painted as a single
	 * cell; it has exactly the size of the frame-count box, which is also the size passed for each
	 * monitor preview.
	 */
	private static BufferedImage createBufferedImage() {
		BufferedImage bufferedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		
		g2d.setFont(MAPPING_FONT);
		// A 1x1 scratch image exists only to get font metrics; "0000" is the widest count the box
		// is sized for, the same string paint measures.
		Rectangle2D maxBounds = g2d.getFontMetrics().getStringBounds("0000", g2d);
		int maxHeight = (int) maxBounds.getHeight();
		int maxLength = (int) maxBounds.getWidth();
		
		int widthRectImageCount = maxLength + IMAGE_COUNT_PADDING * 2;
		int heightRectImageCount = maxHeight + IMAGE_COUNT_PADDING * 2;
		
		// The scratch graphics is replaced; the real image is the count box size, for example 28 x
		// 14 text bounds plus 2 x 3 padding gives 34 x 20.
		bufferedImage = new BufferedImage(widthRectImageCount, heightRectImageCount, BufferedImage.TYPE_INT_RGB);
		g2d = bufferedImage.createGraphics();

		// The loop bound is width times height, far more than needed; any line starting beyond
		// both edges simply draws outside the image.
		int iterations = widthRectImageCount * heightRectImageCount;
		g2d.setColor(HIGHLIGHT_COLOR);
		// Each step draws a 3-pixel diagonal from (0, i) to (i, 0), so parallel stripes appear
		// every 8 pixels across the image.
		for (int i = 0; i < iterations; i += 8) {
			g2d.setStroke(new BasicStroke(3));
			g2d.drawLine(0, i, i, 0);
		}
		
		return bufferedImage;
	}

	/**
	 * Updates the preferred height according to the current size
	 * of the mapping field.
	 */
	private void updateHeight() {
		// Header height is the mapping's expected height plus 2, so updateContent must run before
		// this call; every symbol and the token are placed below it.
		headerHeight = 2 + mapping.getExpectedHeight();

		// Example with header 42 and a scale of one: remove symbol at (3, 45) with size 13; the
		// collapse/expand square sits below it at (3, 61) with size 13.
		removeSymbolBounds = new Rectangle(REMOVE_SYMBOL_PADDING, headerHeight + REMOVE_SYMBOL_PADDING, REMOVE_SYMBOL_DIM, REMOVE_SYMBOL_DIM);
		collapseSymbolBounds = new Rectangle(COLLAPSE_SYMBOL_PADDING, headerHeight + REMOVE_SYMBOL_PADDING + COLLAPSE_SYMBOL_PADDING
				+ REMOVE_SYMBOL_DIM, COLLAPSE_SYMBOL_DIM, COLLAPSE_SYMBOL_DIM);
		expandSymbolBounds = new Rectangle(EXPAND_SYMBOL_PADDING, headerHeight + REMOVE_SYMBOL_PADDING + COLLAPSE_SYMBOL_PADDING
				+ REMOVE_SYMBOL_DIM, EXPAND_SYMBOL_DIM, EXPAND_SYMBOL_DIM);

		// check if palette orientation needs more height
		Modes.PaletteOrientation orientation = JVision2.getMainFrame().getPaletteOrientation();
		// In a horizontal palette the label is at least as tall as the commander width minus a
		// scaled 60 pixels, so it can be taller than header plus token.
		if (orientation.isHorizontal()) {
			preferredHeight = Math.max(tokenSize + headerHeight, (LytMainVariable.getCommanderWidth(orientation) - GUI.getScaledDiagnosticInt(60)));
		} else {
			preferredHeight = tokenSize + headerHeight;
		}
	}

	/**
	 * Called after the label is in the component tree, because getVisibleToken depends on finding
	 * an enclosing viewport; registering on the main frame makes objectFinished fire when that
	 * image arrives.
	 */
	void postGUIInit() {

		int visibleToken = getVisibleToken();
		IFrameObjectData[] frames = displaySet.getObjects();

		// Frames that have already started loading get no listener from here; updateTokens covers
		// those through setRawDataContainerToken.
		if (!frames[visibleToken].isStartedBeingLoaded()) {
			frames[visibleToken].getMainFrame().addListener(this);
		}

	}

	/**
	 * Runs only from the constructor, after the mapping is created; a null mapping leaves only the
	 * hand cursor set.
	 */
	private void init() {
		setCursor(new Cursor(Cursor.HAND_CURSOR));

		if (mapping != null) {
			mapping.updateContent(true, false);
			updateHeight();
			// Each mapping row becomes one HTML line, joined with br tags.
			if(DisplaySetLabel.showTooltips) {
				StringBuilder buffer = new StringBuilder(256);
				buffer.append("<html>");
				for (String line : mapping.getMappingRowsAsStrings()) {
					buffer.append(line).append("<br>");
				}
				buffer.append("</html>");
				tooltip = buffer.toString();
			}
		}
	}

	/**
	 * Asks every registered icon provider for this display set and keeps the non-null answers in
	 * provider order; paint draws only the first one.
	 */
	private List<PIcon> initDisplaySetIcons() {
		List<PIcon> icons = new ArrayList<PIcon>();

		for (IDisplaySetIconProvider provider : DisplaySetIconProviderFactory.getInstance().getDisplaySetIconProviders()) {
			PIcon icon = provider.getIcon(getDisplaySet());
			if (icon != null) {
				icons.add(icon);
			}
		}

		return icons;
	}

	/**
	 * Creates the source object
	 */
	private void createDragSource() {
		dndSource = new DragSource();
		// Only link actions are offered; the recognizer calls dragGestureRecognized on this label.
		dndSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK, this);
	}

	public Rectangle getLastModRect() {
		return lastModRect;
	}

	/**
	 * Width is the larger of the token size and the minimum for the current orientation, so with a
	 * scale of one a vertical palette reports 350.
	 */
	public int getImageWidth() {
		return Math.max(tokenSize, (JVision2.getMainFrame().getPaletteOrientation().isHorizontal() ? MINIMUM_WIDTH_HORIZONTAL
				: MINIMUM_WIDTH));
	}

	public IDisplaySet getDisplaySet() {
		return displaySet;
	}

	public void notifyLoadCountChange() {
		repaint();
	}

	/**
	 * Index into displaySet.getObjects of the frame used as the token; outside a viewport it is
	 * always 0.
	 */
	private int getVisibleToken() {

		// inside a viewport, use the middle image of larger display sets as token
		// unless the first image is configured to be used
		if (findViewport() != null) {
			IFrameObjectData[] frames = displaySet.getObjects();
			// Example: 7 frames inside a viewport with the first-image option off gives index 3; 2
			// frames gives 0 because at least 3 are needed.
			if (frames.length > 2 && !(Boolean) Config.impaxee.jvision.SEQLABEL.UseFirstImagesForTokens.get()) {
				return frames.length / 2;
			}
		}
		return 0;
	}

	/**
	 * Walks up the parent chain and returns the nearest JViewport, or null when the label is not
	 * inside a scroll pane.
	 */
	private JViewport findViewport() {
		Container parent = getParent();
		while (parent != null) {
			if (parent instanceof JViewport) {
				return (JViewport) parent;
			}

			parent = parent.getParent();
		}

		return null;
	}

	/**
	 * Paint order is background, token, count box with monitor preview, symbols, last-modified
	 * border, icons, then the mapping header and super.paint; later items draw over earlier ones.
	 */
	public void paint(Graphics g1) {
		// Invisible labels, or labels without a visible parent, paint nothing at all, not even the
		// background.
		if (!isVisible() || getParent() == null || !getParent().isVisible()) {
			return;
		}

		int w = getBounds().width;
		Color currentMappingColor = getCurrentMappingColor();
		Graphics2D g = (Graphics2D) g1;
		// A display set still loading gets a black background, a loaded one dark gray; the fill
		// covers preferredHeight, not the bounds height.
		if (displaySet.isBeingLoaded()) {
			g.setColor(Color.black);
		} else {
			g.setColor(darkBackgroundColor);
		}
		g.fillRect(0, 0, w, preferredHeight);
		if (getParent() == null) {
			return;
		}
						
		Object oldHint = null;
		// Tokens are drawn scaled when the configured size differs from 64, so bilinear
		// interpolation is switched on and undone further below.
		if (tokenSize != DEFAULT_TOKEN_SIZE) {
			oldHint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		
		Composite oldComposite = null;

		// Once loading has finished, everything until the composite is restored at the end is
		// drawn at 35% opacity; the mapping header painted afterwards is fully opaque.
		if (!displaySet.isBeingLoaded()) {
			oldComposite = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
		}
		
		// getTToken may swap the cached token for a raw-data-container token before it is drawn.
		TToken tk = getTToken();
		tk.getTokenData().paintToken(g, 0, headerHeight, tokenSize, tokenSize, this); // embedded scales
	
		// Example with a scale of one and token 64: text starts at x = 64 + 3 + 5 = 72, the box at
		// 69, and the box top is 5 below the header.
		int xOffsetImageCount = tokenSize + IMAGE_COUNT_PADDING + IMAGE_COUNT_OFFSET;
		int yOffsetImageCount = headerHeight + IMAGE_COUNT_OFFSET;

		String s = Integer.toString(displaySet.getTotalFrameCount());

		g.setFont(MAPPING_FONT);
		Rectangle2D bounds = g.getFontMetrics().getStringBounds(s, g);
		int height = (int) bounds.getHeight();
		int length = (int) bounds.getWidth();

		// The box is always sized for four digits, so its size does not change with the frame
		// count; shorter counts are centered using offsetToCentered.
		Rectangle2D maxBounds = g.getFontMetrics().getStringBounds("0000", g);
		int maxHeight = (int) maxBounds.getHeight();
		int maxLength = (int) maxBounds.getWidth();

		// A display set shown in the image area gets a dark fill, a second inner rectangle and the
		// monitor preview next to the box.
		boolean displayed = displaySet.isDisplayedInImageArea();
		if (displayed) {
			g.setColor(VERY_DARK_GRAY);
		} else {
			g.setColor(Color.BLACK);
		}

		int widthRectImageCount = maxLength + IMAGE_COUNT_PADDING * 2;
		int heightRectImageCount = maxHeight + IMAGE_COUNT_PADDING * 2;

		int xRectImageCount = xOffsetImageCount - IMAGE_COUNT_PADDING;
		int yRectImageCount = yOffsetImageCount - IMAGE_COUNT_PADDING;
		int xEndPosition = xRectImageCount + widthRectImageCount;
		int xShift = 0;
		// Keeps the box inside the label: with box x 69, width 34 and label width 100, the end is
		// 103, xShift is 5 and the box moves to 64; the text moves with it.
		if (xEndPosition > w) {
			xShift = xEndPosition - w + 2;
			xRectImageCount -= xShift;
		}
		g.fillRect(xRectImageCount, yRectImageCount, widthRectImageCount, heightRectImageCount);

		// Centers the count inside the four-digit width, e.g. text 14 wide in a 28 wide box gives
		// an offset of 7.
		int offsetToCentered = (maxLength - length) / 2;
		g.setColor(currentMappingColor);
		g.drawString(s, xOffsetImageCount + offsetToCentered - xShift, yOffsetImageCount + height - g.getFontMetrics().getDescent());
		g.drawRect(xRectImageCount, yRectImageCount, widthRectImageCount, heightRectImageCount);
		if (displayed) {
			int xPos = xRectImageCount;
			int yPos = yRectImageCount;
			g.drawRect(xPos + GUI.getScaledInt(2), yPos + GUI.getScaledInt(2), widthRectImageCount - GUI.getScaledInt(4), heightRectImageCount
					- GUI.getScaledInt(4));
			
			// The monitor preview goes below the box in a horizontal palette and to its right
			// otherwise.
			if (JVision2.getMainFrame().getPaletteOrientation().isHorizontal()) {
				yPos += heightRectImageCount + GUI.getScaledInt(4);
			} else {
				xPos += widthRectImageCount + GUI.getScaledInt(8);
			}
			
			paintMonitorImage(g, xPos, yPos, widthRectImageCount, heightRectImageCount);
		}

		// remove symbol
		if (isDeletableByUser) {
			// Hovering inverts the symbol colors: black on the mapping color instead of the
			// mapping color on black.
			if (isMouseOverRemoveSymbol) {
				paintRemoveSymbol(g, Color.BLACK, currentMappingColor);
			} else {
				paintRemoveSymbol(g, currentMappingColor, Color.BLACK);
			}
		}

		// collapse / expand symbols
		IDisplaySetContainerRuntime dscRuntime = DisplaySetUtils.getDisplaySetContainerRuntime(displaySet);
		// No container runtime means no collapse or expand symbol is drawn.
		if (dscRuntime != null) {
			boolean isCollapsable = dscRuntime.isDisplaySetCollapsable(displaySet);
			if (isCollapsable || dscRuntime.isDisplaySetExpandable(displaySet)) {
				// Key-image-only sets always show a gray expand symbol that ignores hover, before
				// the collapsed check is reached.
				if (dscRuntime.hasOnlyKeyImages(displaySet)) {
					paintExpandSymbol(g, cMono, Color.BLACK);
				} else if (dscRuntime.isDisplaySetCollapsed(displaySet)) {
					// A collapsed set shows the collapse symbol only if it can be expanded; an
					// expanded set shows the expand symbol only if it can be collapsed.
					if (dscRuntime.isDisplaySetExpandable(displaySet)) {
						if (isMouseOverCollapseSymbol) {
							paintCollapseSymbol(g, Color.BLACK, currentMappingColor);
						} else {
							paintCollapseSymbol(g, currentMappingColor, Color.BLACK);
						}
					}
				} else {
					if (isCollapsable) {
						if (isMouseOverExpandSymbol) {
							paintExpandSymbol(g, Color.BLACK, currentMappingColor);
						} else {
							paintExpandSymbol(g, currentMappingColor, Color.BLACK);
						}
					}
				}
			}
		}

		// Restores the interpolation hint only under the same condition that changed it; a null
		// old hint means none was set before.
		if (tokenSize != DEFAULT_TOKEN_SIZE) {			
			if (oldHint != null) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);
			} else {
				g.getRenderingHints().remove(RenderingHints.KEY_INTERPOLATION);
			}
		}
		
		// The border is drawn around the token square shifted down by headerHeight.
		if (isActive) {
			// stick to the rectangle
			lastModRect.x = 0;
			lastModRect.y = 0;
			lastModRect.width = tokenSize;
			lastModRect.height = tokenSize;
			paintLastModBorder(g);
		}

		// icons!
		if (displaySet.isNotEmpty()) {
			// The study found through DisplaySetUtils decides the diagnosed and seen icons; it is
			// read again on every paint.
			IStudyData studyData = getStudyDataOfFirstFrame();

			PIcon statusIcon;

			/* Lossy has priority over the object's status icon */
			if (displaySet.isLossyData()) {
				statusIcon = ICON_LOSSY;
			} else {
				// Without lossy data the status icon comes from one object of the set and may be
				// null, in which case none is drawn.
				statusIcon = displaySet.getOneObject().getStatusIcon();
			}

			// These three icons use fixed offsets from the bottom of the label; the icons after
			// them are laid out left to right from x = 20 (scaled).
			if (statusIcon != null) {
				g.drawImage(statusIcon.getImage(), GUI.getScaledDiagnosticInt(20), getSize().height - GUI.getScaledDiagnosticInt(65), null);
			}

			if (studyData.isDiagnosed()) {
				g.drawImage(ICON_DIAG.getImage(), GUI.getScaledDiagnosticInt(40), getSize().height - GUI.getScaledDiagnosticInt(55), null);
			}
			if (studyData.isSeen()) {
				g.drawImage(ICON_SEEN.getImage(), GUI.getScaledDiagnosticInt(3), getSize().height - GUI.getScaledDiagnosticInt(45), null);
			}
			
			// all icons below this line have dynamic positions right of the previous icon,
			// move x by icon size + ICON_OFFSET, if a new icon is added

			int xPosition = GUI.getScaledDiagnosticInt(20);
			// In a horizontal palette the clip height replaces the label height for bottom
			// alignment; see getYPosition.
			Rectangle clipBounds = g.getClipBounds();

			// An unsaved secondary capture shows the not-saved icon instead of the secondary
			// capture icon.
			if (displaySet.isSecondaryCapture()) {
				PIcon scIcon;
				if (!displaySet.isSecondaryCaptureSaved()) {
					scIcon = ICON_SEQ_NOTSAVED;
				} else {
					scIcon = ICON_SECCAPTURE;
				}

				g.drawImage(scIcon.getImage(), xPosition, getYPosition(scIcon, clipBounds), null);
				xPosition += scIcon.getIconWidth() + ICON_OFFSET;
			}

			if (hasPR) {
				Image prIcon = ICON_PR.getImage();
				g.drawImage(prIcon, xPosition, getYPosition(ICON_PR, clipBounds), null);
				xPosition += ICON_PR.getIconWidth() + ICON_OFFSET;
			}

			// Providers are queried again on every paint, so icon changes appear on the next
			// repaint without any listener.
			List<PIcon> displaySetIcons = initDisplaySetIcons();

			if (!displaySetIcons.isEmpty()) {
				PIcon displaySetIcon = displaySetIcons.get(0);
				g.drawImage(displaySetIcon.getImage(), xPosition, getYPosition(displaySetIcon, clipBounds), null);
				xPosition += displaySetIcon.getIconWidth() + ICON_OFFSET;
			}

			if (displaySet.is4D()) {
				g.drawImage(ICON_4D.getImage(), xPosition, getYPosition(ICON_4D, clipBounds) - VERTICAL_QUADRATIC_ICON_OFFSET, null);
				xPosition += ICON_4D.getIconWidth() + ICON_OFFSET;
			}

			IDisplaySetStatusIcon displaySetStatusIcon = displaySet.getStatusIcon();
			if (displaySetStatusIcon != null) {
				PIcon icon = displaySetStatusIcon.getSeriesPaletteIcon();
				if (icon != null) {
					g.drawImage(icon.getImage(), xPosition, getYPosition(icon, clipBounds) - VERTICAL_QUADRATIC_ICON_OFFSET, null);
				}
			}

			// -1 when there is no active hanging or no study container; only indices above zero
			// get a label.
			int priorNumber = getPriorIndex(displaySet.getStudy());
			// The prior label ends at the right edge of the count box; its baseline is placed half
			// the text width above the bottom of the label.
			if (priorNumber > 0) {
				String priorString = Messages.getString("StudyTable.Priors") + priorNumber;
				Rectangle2D rect = g.getFontMetrics().getStringBounds(priorString, g);
				int rectWidth = (int) rect.getWidth();

				g.setColor(currentMappingColor);
				g.drawString(priorString, xRectImageCount + widthRectImageCount - rectWidth, getHeight() - rectWidth / 2);
			}

		}

		// Everything after this point, the mapping header included, is drawn fully opaque.
		if (oldComposite != null) {
			g.setComposite(oldComposite);
		}

		// The tooltip is only ever set here, once the header is wider than the parent width or,
		// when none was given, the label width; it is never cleared.
		if (mapping != null) {
			mapping.paint(g);

            int width = parentWidth > 0 ? parentWidth : getWidth();
            if (DisplaySetLabel.showTooltips && mapping.getPaintedWidth() > width) {
                setToolTipText(tooltip);
            }
		}

		// Lets the MultiMonitorLabel superclass paint its own content on top of what was drawn
		// here.
		super.paint(g);
	}

	
	/**
	 * Returns the cached token for the visible frame; when that token is not final, the frame
	 * switches to a raw-data-container token that is registered with the creator and replaces the
	 * cache entry.
	 */
	public TToken getTToken() {
		IFrameObjectData[] fods = displaySet.getObjects();
		int visibleToken = getVisibleToken();

		IFrameObjectData fod = fods[visibleToken];

		TToken tk = getToken(fod);

		/*
		 * If the token isn't final yet, request the raw data container
		 * token and register it, so that it is replaced by the final
		 * token once that is available.
		 */
		if (!tk.getTokenData().isFinalToken()) {
			// Asks the frame to switch to a raw-data-container token; the frame's token data is
			// then checked to see whether the switch took effect.
			fod.setRawDataContainerToken();

			if (fod.getTokenData() instanceof RawDataContainerTokenData) {
				if (tokens == null) {
					tokens = new HashMap<TokenOwner, TToken>(6);
				} 
				
				RawDataContainerTokenCreator.getInstance().addTokenData((RawDataContainerTokenData) fod.getTokenData());

				// Storing the new TToken under the frame keeps one TToken per TokenData, as the
				// invariant on tokens requires, so getToken finds matching data next time.
				tk = new TToken(fod.getTokenData(), this);
				tokens.put(fod, tk);
			}
		}
		
		return tk;
	}

	/**
	 * Looks up this study's index among the studies of the active hanging's container.
	 */
	private int getPriorIndex(IStudyData study) {
		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		if (hanging != null) {
			IStudyContainer container = hanging.getStudyContainer();
			if (container != null) {
				return container.getIndexOfStudyByStudyInstanceUID(study.getStudyInstanceUID());
			}
		}

		return -1;
	}

	/**
	 * With more than two screens, only the first screen showing this display set is drawn,
	 * labelled with its 1-based number in bold white; with one or two screens every screen is
	 * drawn side by side, 4 scaled pixels apart. The caller's color is restored at the end.
	 */
	private void paintMonitorImage(Graphics g, final int x, final int y, final int width, final int height) {

		int xPos = x;

		Color color = g.getColor();

		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();

		// Example with four screens where the set is on the third: only that screen is drawn and
		// "3" is written right of the preview.
		if (screens.size() > 2) {

			for (int i = 0; i < screens.size(); i++) {
				if (isDisplayOnScreen(screens.get(i))) {
					paintLayoutScreen(g, screens.get(i), x, y, width, height);

					// paint screen number in monitor image
					String screenNo = String.valueOf(i + 1);
					Rectangle2D bounds = g.getFontMetrics().getStringBounds(screenNo, g);
					Font originalFont = g.getFont();
					Font boldFont = originalFont.deriveFont(Font.BOLD);
					g.setFont(boldFont);
					g.setColor(Color.WHITE);
					g.drawString(screenNo, x + width + 3, y + (int) bounds.getHeight());
					g.setFont(originalFont);

					break;
				}
			}

		} else {

			for (int i = 0; i < screens.size(); i++) {
				paintLayoutScreen(g, screens.get(i), xPos, y, width, height);
				xPos += width + GUI.getScaledInt(4);
			}
		}

		g.setColor(color);
	}

	/**
	 * True when any display visited in this screen's walk shows exactly this display set instance;
	 * references are compared, not equals.
	 */
	private boolean isDisplayOnScreen(VisScreen2 screen) {

		LytScreen layoutScreen = screen.getLyt();
		int rows = layoutScreen.getRows();
		int columns = layoutScreen.getCols();
		List<VisDisplay2> displays = screen.getDisplays();

		int displayIndex = 0;
		// Walks one display per layout cell; merged cells are not skipped here, so the walk stops
		// at the end of the display list.
		for (int index = 0, cellCount = rows * columns; index < cellCount && displayIndex < displays.size(); index++) {

			VisDisplay2 display = displays.get(displayIndex);
			displayIndex++;

			if (display.getData().getDisplaySet() == displaySet) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Draws a screen as a grid scaled into width by height: merged cells grow from their start
	 * cell, non-start cells are skipped, and cells showing this display set are highlighted, or
	 * hatched when the layout is collapsed to one cell.
	 */
	private void paintLayoutScreen(Graphics g, VisScreen2 screen, final int x, final int y, final int width, final int height) {

		LytScreen layoutScreen = screen.getLyt();
		int rows = layoutScreen.getRows();
		int columns = layoutScreen.getCols();

		List<VisDisplay2> displays = screen.getDisplays();

		// Merged cells are keyed by start column and row, with the value giving the span in
		// columns and rows.
		Map<Point, Dimension> mergedCells = layoutScreen.getMergedCells();
		List<Cell> allMergedCells = null;
		List<Cell> cellsToSkip = new ArrayList<>();

		if (mergedCells != null && !mergedCells.isEmpty()) {
			allMergedCells = new ArrayList<>(mergedCells.size());

			Iterator<Map.Entry<Point, Dimension>> it = mergedCells.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<Point, Dimension> entry = it.next();
				Point startCell = entry.getKey();
				Dimension dimension = entry.getValue();
				Cell mergedCell = new Cell(startCell.getX(), startCell.getY(), dimension.getWidth(), dimension.getHeight());
				allMergedCells.add(mergedCell);

				// mark all non-start cells in this merged cell as skip-cells
				int skipX = (int) startCell.getX();
				// Every covered cell except the start cell goes into cellsToSkip; a 2x2 merge from
				// (1, 0) adds (1, 1), (2, 0) and (2, 1).
				int skipY = (int) startCell.getY();

				for (int j = 0; j < mergedCell.getCellWidth(); j++) {
					for (int k = 0; k < mergedCell.getCellHeight(); k++) {
						if (((int) startCell.getX()) != skipX || ((int) startCell.getY() != skipY)) {
							cellsToSkip.add(new Cell(skipX, skipY));
						}

						skipY++;
					}
					skipY = (int) startCell.getY();
					skipX++;
				}

			}
		}

		boolean hasTooManyCells = false;

		// large layouts are painted as a single cell
		if (rows > 5 || columns > 5) {
			// The single cell then stands for every display on the screen, and getDisplaySets
			// returns all their display sets at once.
			rows = 1;
			columns = 1;
			hasTooManyCells = true;
		}

		// Integer division trims the grid: width 34 and 3 columns give 11-pixel columns and a
		// 33-pixel total.
		int columnWidth = width / columns;
		int rowHeight = height / rows;

		int totalWidth = columns * columnWidth;
		int totalHeight = rows * rowHeight;

		int startHeight = y + totalHeight;

		// A bar under the monitor, centered at half the preview width: total width 33 gives
		// quarterWidth 8, so the bar starts 8 in and is 15 long.
		int quarterWidth = (totalWidth + 2) / 4;

		g.setColor(BORDER_COLOR);
		// The bar is drawn 3 pixels below the grid and is 3 scaled pixels high.
		g.fillRect(x + quarterWidth, startHeight + 3, (quarterWidth * 2) - 1, GUI.getScaledDiagnosticInt(3));

		int displayIndex = 0;
		for (int index = 0, cellCount = rows * columns; index < cellCount; index++) {

			int rowNumber = index / columns;
			int columnNumber = index % columns;

			if (isCellContained(cellsToSkip, columnNumber, rowNumber)) {
				// non-start cells of merged cells have no display of their own
				continue;
			}

			Set<IDisplaySet> displaySets = getDisplaySets(displays, hasTooManyCells, displayIndex);

			displayIndex++;
			// Adding 0.5 before the cast rounds the cell origin, and w and h are derived from the
			// rounded positions.
			int startX = (int) (x + ((columnNumber * columnWidth) + 0.5));
			int startY = (int) (y + ((rowNumber * rowHeight) + 0.5));
			int w = (int) (startX + columnWidth + 0.5) - startX;
			int h = (int) (startY + rowHeight + 0.5) - startY;

			// Only the start cell of a merge grows; its size is the single-cell size times the
			// span, e.g. 11 x 6 with a 2x2 span becomes 22 x 12.
			Cell c = isMergedCell(allMergedCells, columnNumber, rowNumber);

			if (c != null) {
				int startColumn = c.getX();
				int startRow = c.getY();

				// isMergedCell matches only start coordinates, so this check always holds when c
				// is non-null.
				if (startColumn == columnNumber && startRow == rowNumber) {
					w = w * c.getCellWidth();
					h = h * c.getCellHeight();
				}
			}

			g.setColor(Color.BLACK);
			g.fillRect(startX, startY, w, h);

			// Display indices advance only for cells that are not skipped, so the display list is
			// expected to follow layout order without merged non-start cells.
			if (displaySets.contains(displaySet)) {
				if (hasTooManyCells) {
					g.drawImage(BUFFERED_IMAGE, startX, startY, null);
				} else {
					g.setColor(HIGHLIGHT_COLOR);
					g.fillRect(startX, startY, w, h);
				}
			}

			g.setColor(BORDER_COLOR);
			g.drawRect(startX, startY, w, h);
		}
	}

	/**
	 * For a collapsed layout returns the display sets of all displays that have data; otherwise
	 * only that of the display at displayIndex, or an empty set when that display is empty.
	 */
	private Set<IDisplaySet> getDisplaySets(List<VisDisplay2> displays, boolean hasTooManyCells, int displayIndex) {
		if (hasTooManyCells) {
			return displays.stream()
					.filter(VisDisplay2::hasData)
					.map(display1 -> display1.getData().getDisplaySet())
					.collect(Collectors.toSet());
		}

		VisDisplay2 display = displays.get(displayIndex);

		if (display.hasData()) {
			return Collections.singleton(display.getData().getDisplaySet());
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 * Linear search by column and row; the lists hold one entry per merged or covered cell, so
	 * they stay small.
	 */
	private boolean isCellContained(List<Cell> cells, int x, int y) {
		for (Cell cell : cells) {
			if (cell.getX() == x && cell.getY() == y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the merged cell whose start is exactly (x, y), or null, including when no merges
	 * exist and cells is null.
	 */
	private Cell isMergedCell(List<Cell> cells, int x, int y) {

		if (cells != null) {
			for (Cell cell : cells) {
				if (cell.getX() == x && cell.getY() == y) {
					return cell;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the y that bottom-aligns the icon, e.g. height 120 with a 16-pixel icon gives 104.
	 */
	private int getYPosition(PIcon icon, Rectangle rectangle) {

		boolean isPaletteOrientationHorizontal = JVision2.getMainFrame().getPaletteOrientation().isHorizontal();
		int height = getSize().height;

		// A clip height of 1 or less is ignored and the label height is used.
		if (isPaletteOrientationHorizontal && rectangle != null && rectangle.height > 1) {
			// When underlying JViewport view size shrinks below this component's height, then we must use
			// a correct value for shifting (down aligning). Here the clip bounds height is used.
			height = rectangle.height;
		}

		return height - icon.getIconHeight();
	}

	private Color getCurrentMappingColor() {
		return mapping.getMappingColor();
	}

	/**
	 * Fills the square with background, outlines it with foreground and draws an X inset by the
	 * padding on every side.
	 */
	private void paintRemoveSymbol(Graphics g, Color foreground, Color background) {
		g.setColor(background);
		g.fillRect(removeSymbolBounds.x, removeSymbolBounds.y, removeSymbolBounds.width, removeSymbolBounds.height);

		g.setColor(foreground);
		g.drawRect(removeSymbolBounds.x, removeSymbolBounds.y, removeSymbolBounds.width, removeSymbolBounds.height);
		// With bounds (3, 45, 13, 13) the X runs from (6, 48) to (13, 55) and from (6, 55) to (13,
		// 48).
		int x1 = removeSymbolBounds.x + REMOVE_SYMBOL_PADDING;
		int y1 = removeSymbolBounds.y + REMOVE_SYMBOL_PADDING;
		int x2 = removeSymbolBounds.x + removeSymbolBounds.width - REMOVE_SYMBOL_PADDING;
		int y2 = removeSymbolBounds.y + removeSymbolBounds.height - REMOVE_SYMBOL_PADDING;
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1, y2, x2, y1);
	}

	/**
	 * Works on a copy so the shared collapseSymbolBounds, which mouse hit tests also use, is not
	 * shrunk.
	 */
	private void paintCollapseSymbol(Graphics g, Color foreground, Color background) {
		Rectangle bounds = new Rectangle(collapseSymbolBounds);

		g.setColor(background);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

		g.setColor(foreground);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
		// The inset is at least 2; with a scale of one it is 3, so a 13-pixel square holds a
		// 7-pixel filled circle.
		int borderWidth = 1 + Math.max(1, GUI.getScaledDiagnosticInt(2));
		bounds.x += borderWidth;
		bounds.y += borderWidth;
		bounds.width -= 2 * borderWidth;
		bounds.height -= 2 * borderWidth;
		// Width is passed for both axes, so the circle stays round even if the bounds are not
		// square.
		g.fillOval(bounds.x, bounds.y, bounds.width, bounds.width);
	}

	/**
	 * Draws a horizontal bar centered in a framed square; it works on a copy for the same reason
	 * as paintCollapseSymbol.
	 */
	private void paintExpandSymbol(Graphics g, Color foreground, Color background) {
		Rectangle bounds = new Rectangle(expandSymbolBounds);

		g.setColor(background);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

		g.setColor(foreground);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// Bar thickness is at least 1; the inset here allows 0 for the scaled part, unlike
		// paintCollapseSymbol.
		int lineWidth = Math.max(1, GUI.getScaledDiagnosticInt(2));
		int borderWidth = 1 + Math.max(0, GUI.getScaledDiagnosticInt(2));
		bounds.x += borderWidth;
		bounds.y += borderWidth;
		bounds.width -= 2 * borderWidth;
		bounds.height -= 2 * borderWidth;

		// Subtracting half the line width and rounding centers the bar vertically on the inset
		// square.
		g.fillRect(bounds.x, (int) (bounds.getCenterY() - (lineWidth / 2) + 0.5), bounds.width, lineWidth);
	}

	public IStudyData getStudyDataOfFirstFrame() {
		return DisplaySetUtils.getStudy(displaySet);
	}

	/**
	 * Returns the cached TToken for an owner, creating the map lazily and replacing the entry when
	 * the owner's token data is no longer the same instance.
	 */
	private TToken getToken(TokenOwner od) {

		if (tokens == null) {
			tokens = new HashMap<TokenOwner, TToken>(6);
		}

		// Identity comparison: a new TToken is built only when the owner's token data object has
		// been exchanged.
		if (!tokens.containsKey(od)) {
			tokens.put(od, new TToken(od.getTokenData(), this));
		} else if (tokens.get(od).getTokenData() != od.getTokenData()) {
			// the owner's token data has been exchanged, e.g. a raw-data-container
			// token replaced by the final token
			tokens.put(od, new TToken(od.getTokenData(), this));
		}

		return tokens.get(od);
	}

	/**
	 * Any token change repaints the whole label, whichever cached token it came from.
	 */
	public void tokenChanged(TokenData td) {
		repaint();
	}

	private void paintLastModBorder(Graphics g) {
		DisplaySetLabel.paintLastModBorder(g, lastModRect, headerHeight);
	}

	/**
	 * Static so other components can draw the same dashed border; it draws a solid select-colored
	 * rectangle, then dashes in the last-modified color on all four edges, shifted down by
	 * hHeight.
	 */
	public static void paintLastModBorder(Graphics g, Rectangle lastModRect, int hHeight) {
		if (g == null) {
			return;
		}

		// Example with a 64 x 64 rect: w = 62, h = 63, lh = 3.0, nx = 20 and lw = 3.1.
		int w = lastModRect.width - 2;
		int h = lastModRect.height - 1;

		// aprox the given h with ny blocks
		int ny = 21;
		float lh = ((float) h) / ny;
		// The horizontal dash length is derived from the vertical block height so that dashes on
		// all edges have a similar length.
		int nx = (int) (w / lh);
		float lw = ((float) w) / nx;

		// Dash ends are clamped to these limits so the last dash does not run past the rectangle's
		// corner.
		int maxX2 = lastModRect.x + 1 + w - 1;
		int maxY2 = lastModRect.y + 1 + h - 1 + hHeight;

		g.setColor(Vis2.COLOR_SELECT);
		g.drawRect(lastModRect.x + 1, lastModRect.y + hHeight, w, h);

		g.setColor(Vis2.COLOR_LASTMODIFIED);

		int x;
		int y = lastModRect.y + hHeight;
		int y2 = y + h;
		// With lw 3.1, dashes start every 6 pixels and are 3 long, leaving a 3-pixel gap.
		int lw2 = (int) (2 * lw);
		int lwi = (int) lw;
		for (int i = 0; i < w; i += lw2) {
			x = i + lastModRect.x + 1;
			int x2 = x + lwi;
			if (x2 > maxX2) {
				x2 = maxX2;
			}
			g.drawLine(x, y, x2, y);
			g.drawLine(x, y2, x2, y2);
		}

		x = lastModRect.x + 1;
		int x2 = x + w;
		// Vertical dashes follow the same pattern: every 6 pixels, 3 long, on the left and right
		// edges.
		int lh2 = (int) (2 * lh);
		int lhi = (int) lh;
		int yofs = lastModRect.y + hHeight;
		for (int i = 0; i < h; i += lh2) {
			y = i + yofs;
			y2 = y + lhi;
			if (y2 > maxY2) {
				y2 = maxY2;
			}
			g.drawLine(x, y, x, y2);
			g.drawLine(x2, y, x2, y2);
		}

	}

	/**
	 * Every size and bounds setter calls relayout, so the header and symbol positions follow any
	 * resize whichever overload the layout manager uses.
	 */
	public void setSize(int w, int h) {
		super.setSize(w, h);
		relayout();
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		relayout();
	}

	public void setSize(Dimension d) {
		super.setSize(d);
		relayout();
	}

	public void setBounds(Rectangle r) {
		super.setBounds(r);
		relayout();
	}

	/**
	 * Sizes the mapping to the bounds, refreshes its content, then recomputes the header height;
	 * updateHeight must run last because it reads the mapping's expected height.
	 */
	private void relayout() {
		int w = getBounds().width;
		int h = getBounds().height;

		if (mapping != null) {
			// No mapping exists for empty display sets, so they keep their initial zero heights
			// and null symbol bounds.
			mapping.setSize(w, h, null);
			mapping.updateContent(false, false);
			updateHeight();
		}
	}

	/**
	 * Removes the listeners of this <code>DisplaySetLabel</code> and
	 * releases its data, making it subject to garbage collection.
	 */
	public void cleanUp() {
		// Listeners must be removed while displaySet is still set, because removeListeners
		// dereferences it; the fields are nulled only afterwards.
		removeListeners();
		displaySet = null;
		dndSource = null;
		mapping = null;

		if (tokens != null) tokens.clear();
		tokens = null;
	}

	private void removeListeners() {
		// Assumes displaySet is still non-null, so calling cleanUp a second time fails here.
		displaySet.removeLoadCountListener(this);

		IStudyData study = getStudyDataOfFirstFrame();
		if (study != null) {
			study.removeListener(this);
		}

		if (privateMouseListener != null) {
			removeMouseListener(privateMouseListener);
			privateMouseListener = null;
		}
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean active) {
		isActive = active;
	}

	/**
	 * Requests the visible frame's main image when it is not fully loaded or has no final token,
	 * switches the frame to a raw-data-container token, and listens so objectFinished fires.
	 */
	public void updateTokens() {
		IFrameObjectData[] fods = displaySet.getObjects();
		LinkedHashSet<IImageObjectData> toLoad = new LinkedHashSet<IImageObjectData>();
		// The set holds at most this one image.
		IFrameObjectData fod = fods[getVisibleToken()];

		// load the image if no final token is known yet
		if (!fod.isFullyLoaded() || (fod.getTokenData() == null) ||
			!fod.getTokenData().isFinalToken())
		{
			// The main frame image is what gets fetched; the frame itself is the token owner.
			toLoad.add(fod.getMainFrame());
			fod.setRawDataContainerToken();
		}
		for (IImageObjectData image : toLoad) {
			image.addListener(this);
			// Raises the image's fetch priority so the thumbnail arrives ahead of other queued
			// data.
			DataManager.getInstance().getFetcher().changeToHigherPriority(image, (byte) 5);
		}
	}
	
	/**
	 * Reports preferredHeight instead of the bounds height; createDragAndDropImage also sizes its
	 * image with this value.
	 */
	@Override
	public int getHeight() {
		return preferredHeight;
	}
	
	/**
	 * Set by the container so paint can test header overflow against the visible width instead of
	 * the label's own width.
	 */
	void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	/**
	 * The popup gets the deletable flag so session display sets can be kept from being removed
	 * through it.
	 */
	DisplaySetLabelPopup createPopup() {
		return new DisplaySetLabelPopup(this, isDeletableByUser);
	}

	/** Private mouse listener handling clicks on this DisplaySetLabel and hovering over its symbols. */
	private class PrivateMouseListener extends MouseAdapter {
		/**
		 * Actions are checked in order, so a release on the remove symbol never also toggles
		 * expansion or replaces a display.
		 */
		public void mouseReleased(MouseEvent e) {
			if (removeSymbolBounds.contains(e.getX(), e.getY()) && isDeletableByUser) {
				DataManager dataManager = DataManager.getInstance();
				dataManager.removeDisplaySet(new IDisplaySet[] {
					displaySet
				}, SplitAndSortChangeType.MANUAL_REMOVAL, true, false);
			}
			else if (collapseSymbolBounds.contains(e.getPoint())) {
				// The collapse and expand symbols share these bounds, so this one call toggles in
				// both directions.
				KeyImageDisplaySetExpansion.getInstance().toggleExpansionState(displaySet);
			}
			else if (REPLACE_MODE.isEnabled() && ModifierKeys.isLMB(e) && e.getClickCount() == REPLACE_MODE.getClickCount()) {
				// The fast-replace gesture loads this display set into the display that was
				// modified last, but only if that display allows drag and drop.
				VisData lastModified = VisData.getLastModified();
				if (lastModified != null) {
					VisDisplay2 display = lastModified.getParent().getVisDisplay();
					if (display.isDragAndDropEnabled()) {
						display.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);
					}
				}
			}
		}

		/**
		 * A right button opens the context popup; a left button only marks the pressed symbol as
		 * hovered, and the action runs on release.
		 */
		public void mousePressed(MouseEvent e) {
			// The right-button check comes first, so a press matching both tests opens only the
			// popup.
			if (ModifierKeys.isRMB(e)) {
				DisplaySetLabelPopup popup = createPopup();
				popup.show(DisplaySetLabel.this, e.getX(), e.getY());
			} else if (ModifierKeys.isLMB(e)) {
				// Several flags can be set by one press because the collapse and expand bounds
				// coincide.
				boolean repaint = false;
				if (removeSymbolBounds.contains(e.getX(), e.getY())) {
					isMouseOverRemoveSymbol = true;
					repaint = true;
				}
				if (collapseSymbolBounds.contains(e.getPoint())) {
					isMouseOverCollapseSymbol = true;
					repaint = true;
				}
				if (expandSymbolBounds.contains(e.getPoint())) {
					isMouseOverExpandSymbol = true;
					repaint = true;
				}
				if (repaint) {
					repaint();
				}
			}
		}

		public void mouseDragged(MouseEvent e) {
			checkMousePositionInsideSymbols(e);
		}

		public void mouseMoved(MouseEvent e) {
			checkMousePositionInsideSymbols(e);
		}

		/**
		 * Each flag changes only when the pointer crosses a symbol's edge, and repaint is called
		 * at most once per event.
		 */
		private void checkMousePositionInsideSymbols(MouseEvent e) {
			boolean repaint = false;
			boolean isOverRemoveSymbol = removeSymbolBounds.contains(e.getX(), e.getY());
			if (isOverRemoveSymbol != isMouseOverRemoveSymbol) {
				isMouseOverRemoveSymbol = isOverRemoveSymbol;
				repaint = true;
			}
			boolean isOverCollapseSymbol = collapseSymbolBounds.contains(e.getX(), e.getY());
			if (isOverCollapseSymbol != isMouseOverCollapseSymbol) {
				isMouseOverCollapseSymbol = isOverCollapseSymbol;
				repaint = true;
			}
			boolean isOverExpandSymbol = expandSymbolBounds.contains(e.getX(), e.getY());
			if (isOverExpandSymbol != isMouseOverExpandSymbol) {
				isMouseOverExpandSymbol = isOverExpandSymbol;
				repaint = true;
			}
			if (repaint) {
				repaint();
			}
		}
	}

	/**
	 * Passed to every startDrag call; its dragOver override does nothing.
	 */
	private static class PrivateDragSourceListener extends DragSourceAdapter {
		@Override
		public void dragOver(DragSourceDragEvent dsde) {
		}
	}

	/**
	 * Starts a link drag that carries this display set in a SeqTransferable, plus a 60%-opaque
	 * image of the label; if the first try throws InvalidDnDOperationException, the drag source is
	 * recreated and the drag retried once, and a second failure is logged.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		SeqTransferable st = new SeqTransferable(displaySet);
		try {
			dndSource.startDrag(dge, null, st, new PrivateDragSourceListener());
			ImageDragAndDropManager.getInstance().startImageDragAndDrop(dge.getDragSource(), createDragAndDropImage(), 0.6f);
		} catch (InvalidDnDOperationException dndE) {
			log.warn("Initiating display-set-label drag failed. Trying once more again ...");
			// Replaces dndSource and registers a new gesture recognizer on this label before the
			// retry.
			createDragSource();
			try {
				dndSource.startDrag(dge, null, st, new PrivateDragSourceListener());
				ImageDragAndDropManager.getInstance().startImageDragAndDrop(dge.getDragSource(), createDragAndDropImage(), 0.6f);
			} catch (InvalidDnDOperationException dndE2) {
				log.error("Initiating displaysetlabel drag failed!", dndE2);
			}
		}
	}

	/**
	 * Renders the label through paint into a transparent image, so the drag image looks the same
	 * as the label does on screen.
	 */
	private BufferedImage createDragAndDropImage() {
		// Width and height must both be positive or the BufferedImage constructor throws;
		// getHeight here returns preferredHeight.
		BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) image.getGraphics();
		paint(g);
		return image;
	}

	/**
	 * Layout cell given by column x and row y, with a span in columns and rows; plain single cells
	 * have a span of 1 by 1.
	 */
	private static class Cell {

		private int x;
		private int y;
		private int cellWidth;
		private int cellHeight;

		public Cell(int column, int row) {
			this(column, row, 1, 1);
		}

		/**
		 * The double arguments come from Point and Dimension getters and are cast down to int.
		 */
		public Cell(double x, double y, double cellWidth, double cellHeight) {
			this.x = (int) x;
			this.y = (int) y;
			this.cellWidth = (int) cellWidth;
			this.cellHeight = (int) cellHeight;
		}

		int getX() {
			return x;
		}

		int getY() {
			return y;
		}

		int getCellWidth() {
			return cellWidth;
		}

		int getCellHeight() {
			return cellHeight;
		}
	}

	/**
	 * Repaints only for this label's own study; the study is looked up again on each notification.
	 */
	public void studyStateChanged(IStudyData sd) {
		if (getStudyDataOfFirstFrame().equals(sd)) {
			repaint();
		}
	}

	@Override
	public void lossyObjectFinished(IObjectData objectData) {
		// do nothing
	}

	/**
	 * Called when an image this label listens to has finished; every frame of that image switches
	 * to its raw-data-container token so the next paint picks up the new token.
	 */
	@Override
	public void objectFinished(IObjectData objectData) {
		// After cleanUp displaySet is null, and late notifications are ignored.
		if (displaySet != null) {
            // The cast assumes only image objects call back here, which holds for the
            // registrations in postGUIInit and updateTokens.
            for (IFrameObjectData fod : ((IImageObjectData) objectData).frames()) {
                fod.setRawDataContainerToken();
            }
		}
	}
}
