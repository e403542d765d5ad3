/*
 * Wraps a child Graphics2D made on a region of a BufferedImageHolder. Calls that draw a string or
 * a char array go through drawOutlineText, which writes the holder's pixels with an outline font.
 * Every other drawing, state and transform call, including drawGlyphVector, is passed unchanged to
 * the child graphics. drawOutlineText reads the font, color and transform from that child
 * graphics, so setFont, setColor and translate on the wrapper affect text as they affect shapes.
 * Copies made by create share the holder and the outline color but get their own child graphics.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics drawing into a region of a {@link BufferedImageHolder}, that writes all text in the
 * outline font of the current font and color (outlined in the given RGB color, e.g. 0 for black),
 * so a component such as a text area paints readable text over the image. Everything else is
 * drawn as by the holder's own graphics, clipped to the region.
 */
public class GraphicsWrapper extends Graphics2D {

	/**
	 * Shared with every copy made by create; drawOutlineText draws into it directly rather than
	 * through g.
	 */
	private final BufferedImageHolder bi;

	/**
	 * Child graphics of the holder. All drawing state, such as font, color, transform and clip,
	 * lives here, and the wrapper keeps none of its own.
	 */
	private final Graphics2D g;

	private final Color outlineColor;

	/**
	 * @param bi the holder to draw to
	 * @param x left of the region in the holder
	 * @param y top of the region in the holder
	 * @param w width of the region
	 * @param h height of the region
	 * @param outlineRGB color of the text outline, as 0xRRGGBB
	 */
	public GraphicsWrapper(BufferedImageHolder bi, int x, int y, int w, int h, int outlineRGB) {
		// create(x, y, w, h) translates the child graphics to the region's top left and clips it
		// to w by h, so callers draw in region coordinates starting at 0, 0; create returns
		// Graphics, hence the cast.
		this(bi, (Graphics2D) bi.graphics.create(x, y, w, h), new Color(outlineRGB));
	}

	private GraphicsWrapper(BufferedImageHolder bi, Graphics2D g, Color outlineColor) {
		this.bi = bi;
		this.g = g;
		this.outlineColor = outlineColor;
	}

	private void drawOutlineText(String s, double x, double y) {
		// Empty text draws nothing and skips building an outline font.
		if (s.isEmpty()) {
			return;
		}
		// the outline font writes the holder's pixels directly, so the position is taken to holder
		// coordinates through this graphics' transformation
		Point2D p = g.getTransform().transform(new Point2D.Double(x, y), null);
		// The font and its metrics are read from g on each call, so a setFont between two draws
		// changes the next text, and the factory is asked for an outline font for every string.
		Font font = g.getFont();
		OutlineFont outlineFont = OutlineFontFactory.createOutlineFont(font, g.getFontMetrics(font));
		// Example, assuming the holder's graphics has the identity transform: for a wrapper made
		// on the region x=10, y=20 and then translated by (5, 0), drawString("A", 2, 14) maps (2,
		// 14) to (17, 34), which is rounded to ints before drawing.
		outlineFont.drawBytes(s.toCharArray(), g.getColor(), outlineColor, bi, (int) Math.round(p.getX()),
				(int) Math.round(p.getY()));
	}

	/**
	 * Collects every character from first up to DONE and drops the attributes, so attributed text
	 * is drawn in the current font and color only.
	 */
	private static String toString(AttributedCharacterIterator iterator) {
		StringBuilder sb = new StringBuilder();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			sb.append(c);
		}
		return sb.toString();
	}

	// text: written with the outline font

	@Override
	public void drawString(String str, int x, int y) {
		drawOutlineText(str, x, y);
	}

	@Override
	public void drawString(String str, float x, float y) {
		// Float positions stay fractional until drawOutlineText rounds the transformed point, so
		// 2.4 and 2.6 can land on different pixels.
		drawOutlineText(str, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawOutlineText(toString(iterator), x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		drawOutlineText(toString(iterator), x, y);
	}

	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y) {
		// Only length characters starting at offset are drawn; a range outside data throws
		// IndexOutOfBoundsException from the String constructor.
		drawOutlineText(new String(data, offset, length), x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector gv, float x, float y) {
		// A glyph vector holds glyph codes rather than characters, so it is drawn by g without an
		// outline.
		g.drawGlyphVector(gv, x, y);
	}

	// everything else: the holder's graphics

	@Override
	public Graphics create() {
		// The copy gets its own child of g, so state changed on the copy does not reach this
		// wrapper; text drawn on the copy is still outlined.
		return new GraphicsWrapper(bi, (Graphics2D) g.create(), outlineColor);
	}

	@Override
	public void dispose() {
		// Disposes only this wrapper's child graphics; the holder's own graphics is left as it is.
		g.dispose();
	}

	@Override
	public void draw(Shape s) {
		g.draw(s);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		return g.drawImage(img, xform, obs);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		g.drawImage(img, op, x, y);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		g.drawRenderedImage(img, xform);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		g.drawRenderableImage(img, xform);
	}

	@Override
	public void fill(Shape s) {
		g.fill(s);
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return g.hit(rect, s, onStroke);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return g.getDeviceConfiguration();
	}

	@Override
	public void setComposite(Composite comp) {
		g.setComposite(comp);
	}

	@Override
	public void setPaint(Paint paint) {
		g.setPaint(paint);
	}

	@Override
	public void setStroke(Stroke s) {
		g.setStroke(s);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		g.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return g.getRenderingHint(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		g.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		g.addRenderingHints(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	@Override
	public void translate(int x, int y) {
		// Transform calls change g, and drawOutlineText applies that transform only to the
		// starting point of the text it draws.
		g.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		g.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		g.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		g.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		g.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		g.transform(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// Replacing the transform drops the region translation set up by create(x, y, w, h) unless
		// tx contains it.
		g.setTransform(tx);
	}

	@Override
	public AffineTransform getTransform() {
		return g.getTransform();
	}

	@Override
	public Paint getPaint() {
		return g.getPaint();
	}

	@Override
	public Composite getComposite() {
		return g.getComposite();
	}

	@Override
	public void setBackground(Color color) {
		g.setBackground(color);
	}

	@Override
	public Color getBackground() {
		return g.getBackground();
	}

	@Override
	public Stroke getStroke() {
		return g.getStroke();
	}

	@Override
	public void clip(Shape s) {
		g.clip(s);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return g.getFontRenderContext();
	}

	@Override
	public Color getColor() {
		return g.getColor();
	}

	@Override
	public void setColor(Color c) {
		// Outlined text takes its color from g.getColor, so setColor affects it; after setPaint
		// with a non-color paint, text keeps the last Color that was set.
		g.setColor(c);
	}

	@Override
	public void setPaintMode() {
		g.setPaintMode();
	}

	@Override
	public void setXORMode(Color c1) {
		g.setXORMode(c1);
	}

	@Override
	public Font getFont() {
		return g.getFont();
	}

	@Override
	public void setFont(Font font) {
		// The next drawOutlineText builds its outline font from the font set here.
		g.setFont(font);
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return g.getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		return g.getClipBounds();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	@Override
	public Shape getClip() {
		return g.getClip();
	}

	@Override
	public void setClip(Shape clip) {
		g.setClip(clip);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		g.copyArea(x, y, width, height, dx, dy);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// Fills with g's background color, which setBackground on this wrapper sets.
		g.clearRect(x, y, width, height);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		g.drawOval(x, y, width, height);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		g.fillOval(x, y, width, height);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolyline(xPoints, yPoints, nPoints);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.fillPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// Image draws go straight to g in region coordinates; none of them use the outline font.
		return g.drawImage(img, x, y, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return g.drawImage(img, x, y, width, height, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return g.drawImage(img, x, y, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return g.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		// The last image overload is passed to g like the rest; the wrapper changes only the
		// string and char text calls.
		return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}
}
