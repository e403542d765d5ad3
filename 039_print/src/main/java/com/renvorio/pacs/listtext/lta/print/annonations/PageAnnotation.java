/*
 * Draws a two-row page footer under a horizontal rule, each row having left-aligned, centred and
 * right-aligned text taken from a LineText. layout must run before render, because render reads
 * the page width and the rule position that layout stores. render also stores the resolution that
 * renderText uses to turn user units into device units. Sizes and borders are in user units and
 * are multiplied by the resolution when drawn.
 */
package com.renvorio.pacs.listtext.lta.print.annonations;

import com.renvorio.pacs.listtext.print.renderer.Annotation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class PageAnnotation implements Annotation {

	private LineText upperLine;
	private LineText downline;
	private double leftBorder;
	private double rightBorder;
	private double downBorder;
	private double startHeight;
	private double width;
	private double height;
	private Color color;
	private double fontSize;
	private double resolution;
	
	private enum Aligment{Right,Center,Left};
	
	public PageAnnotation(LineText upperLine, LineText downline, double leftBorder, double rightBorder, double downBorder, Color color, double fontSize) {
		this.upperLine = upperLine;
		this.downline = downline;
		this.leftBorder = leftBorder;
		this.rightBorder = rightBorder;
		this.downBorder = downBorder;
		this.fontSize = fontSize;
		this.color = color;
	}

	public void layout(double width, double height) {
		this.width = width;
		this.height = height;
		// The rule sits downBorder above the page bottom, shifted 3 units down; with height 297
		// and downBorder 20 it lies at 280.
		this.startHeight = height - this.downBorder+3;
	}

	public void render(Graphics g, double resolution) {
		Graphics2D graphics = (Graphics2D) g;
		this.resolution = resolution;
		
		Font font = graphics.getFont();
		font = font.deriveFont((float)(fontSize * resolution));
		graphics.setFont(font);
		graphics.setColor(color);
		
		float ascent = getMaxAscent(upperLine, graphics);
		Shape line = new Line2D.Double(leftBorder * resolution, startHeight * resolution, (width - rightBorder) * resolution, startHeight * resolution);
		graphics.draw(line);

		// The first baseline is one full ascent below the rule and is already in device units,
		// while x values stay in user units until renderText scales them.
		double y =  startHeight * resolution + ascent;
		renderText(upperLine.getString(0), graphics, leftBorder, y, Aligment.Left);
		// Midpoint between the borders: width 210 with borders of 10 gives 190 / 2 + 10 = 105.
		double x =  (width - this.leftBorder - this.rightBorder) / 2 + this.leftBorder;
		
		renderText(upperLine.getString(1), graphics, x, y, Aligment.Center);
		renderText(upperLine.getString(2), graphics, width - rightBorder, y, Aligment.Right);
		
		// render the lower Line
		ascent = getMaxAscent(downline, graphics);
		// The lower baseline moves down by the lower row's ascent plus 2 device units.
		y +=  ascent + 2;
		renderText(downline.getString(0), graphics, leftBorder, y, Aligment.Left);
		renderText(downline.getString(1), graphics, x, y, Aligment.Center);
		renderText(downline.getString(2), graphics, width - rightBorder, y, Aligment.Right);
	}
	
	private float getMaxAscent(LineText line, Graphics2D g)
	{
		Font font = g.getFont();
		float ascent = 0;
		for(String s : line)
		{
			if(s == null)
				continue;
			
			LineMetrics lm = font.getLineMetrics(s, g.getFontRenderContext());
			if(ascent < lm.getAscent())
				ascent = lm.getAscent();
		}
		
		// Stays 0 when every slot is null, so the baseline then falls on the rule itself.
		return ascent;
	}
	
	private void renderText(String s, Graphics2D g, double x, double y, Aligment al)
	{
		if(s == null)
			return;
		
		Font font = g.getFont();
		
		if(al.equals(Aligment.Left))
		{
			g.drawString(s, (float)(x * this.resolution), (float)y);
		}
		else if(al.equals(Aligment.Right))
		{
			Rectangle2D r = font.getStringBounds(s, g.getFontRenderContext());
			// The right edge of the text ends one device unit left of the scaled x.
			x = (x * this.resolution -r.getWidth() - 1) ;
			g.drawString(s, (float)x, (float)y);

		}
		else if(al.equals(Aligment.Center))
		{
			Rectangle2D r = font.getStringBounds(s, g.getFontRenderContext());
			x = (x * this.resolution -r.getWidth()/2) ;
			g.drawString(s, (float)x, (float)y);
		}
			
	}
}
