/*
 * Holds one piece of text in a singly linked chain of entries that together make up one overlay
 * line, and each call made on the head recurses down the tail. The owning tag fills the content
 * through refreshContent, which marks the shared Mapping dirty when the text changes.
 * refreshPaintedDimension then measures each entry in its tag's font, and clipToWidth trims text
 * from the end and adds "..." so the line fits a width. Painting needs px and py set on the head,
 * and afterPaint places each tail directly after the previous entry's measured width.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.tools.CompareUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Objects;

public class MappingLineEntry {
	/**
	 * Per-thread scratch graphics that getExpectedHeight uses to obtain font metrics without a
	 * real paint target, so threads never share its mutable font state.
	 */
	private static ThreadLocal<Graphics> fontCalculationGraphics = new ThreadLocal<Graphics>() {
		protected Graphics initialValue() {
			return new BufferedImage(100,100,BufferedImage.TYPE_INT_RGB).getGraphics(); 
		}
	};


	
	private final AbstractMappingEntry tag;
	private String content;
	private int px;
	private int py;
	private MappingLineEntry tail;
	private int paintedWidth;
	private int paintedHeight;
	/**
	 * Gap in pixels after this entry's text, set when the appended next entry starts with a letter
	 * or digit; it counts in paintedWidth and is the first thing dropped when clipping reaches
	 * this entry.
	 */
	private int pwPost = 0;
    private Mapping mapping;

	MappingLineEntry(AbstractMappingEntry tag, Mapping mapping) {
		this.tag = tag;
        this.mapping = mapping;
	}

	public boolean isValid(){
		// The chain is valid if this entry has non-empty content from a valid tag, or if any later
		// entry is valid, so a blank head still paints when its tail has text.
		return (tag.isValid() && !isContentEmpty()) || (tail!=null && tail.isValid());
	}
	
	void checkValidEntry(AbstractMappingEntry entry) {
		if (tag!=null && tag!=entry) {
			throw new IllegalArgumentException("Mapping entry might have been created from another TagEntry: "+this);
		}
	}
	
	void append(MappingLineEntry me){
		if(tail==null){
			// Only the last entry receives the new tail, because non-null tails forward the call;
			// appending "Smith" after "John" sets pwPost to 5 so the words don't touch, while
			// appending ", " leaves it 0.
			if(!me.isContentEmpty() && Character.isLetterOrDigit(me.content.charAt(0))){
				this.pwPost = 5;
			}
			tail = me;
		}else{
			tail.append(me);
		}
	}
	
	void refreshContent(boolean fullRefreshContent){
		refreshLocalContent(fullRefreshContent);
		if(tail!=null){
			tail.refreshContent(fullRefreshContent);
		}
	}

	private void refreshLocalContent(boolean fullRefreshContent) {
		String oldContent = this.content;
		tag.refreshContent(mapping.ec, this, fullRefreshContent);
		// Only a real change of text marks the Mapping dirty, so repeated refreshes that produce
		// the same text leave it untouched.
		if(!CompareUtils.equals(this.content,oldContent)){
			mapping.setDirty();
		}
	}
	
	void clipToWidth(int cw){
		int len;
		// len is the excess width in pixels; if the chain is too wide, a full content refresh runs
		// before the excess is taken again.
		len = getPaintedWidth() - cw;
		if(len>0){
			refreshContent(true);
			len = getPaintedWidth() - cw;
		}
		
		if(len>0){
			// Reserves room for the "..." that cutFromTail appends: a width of 220 with cw 200
			// gives len 20, which grows by the scaled 15 to 35 pixels to remove.
			len += mapping.getPrintScaledConstant(15); // Ellipsis
		}	
		
		cutFromTail(len);
	}
	
	/**
	 * Removes len pixels starting at the last entry and returns the part it could not remove;
	 * tails are cut first, then this entry's gap, then its text, and the entry where the cut ends
	 * gets the "...".
	 */
	private int cutFromTail(int len){
		if(len<=0){
			return len;
		}
		
		if(tail!=null){
			len = tail.cutFromTail(len);
			if(len>0){
				// cut post-word-block
				this.paintedWidth -= this.pwPost;
				len -= this.pwPost;
				this.pwPost = 0;
			}
		}
		
		if(len>0){
			// If the excess exceeds this entry's width, the whole text goes and the remainder
			// passes up to the previous entry, so no ellipsis is added here.
			if(len>this.paintedWidth){
				this.content = "";
				len -= paintedWidth;
				this.paintedWidth = 0;
			}else if(content!=null){
				// Characters removed are proportional to pixels removed: "ABCDEFGHIJ" at 100 px
				// with len 35 removes 10*35/100 = 3 characters, leaving "ABCDEFG"; integer
				// division can make part 0 even though paintedWidth still drops by len.
				int part = this.content.length() * len / this.paintedWidth;
				if(this.content.length()-part<this.content.length()){
					this.content = this.content.substring(0,this.content.length()-part);
				}
				this.paintedWidth -= len;
				len = 0;
			}
			
			if(len<=0){
				this.content += "...";
				this.paintedWidth += mapping.getPrintScaledConstant(15);
			}
		}
		
		return len;
	}

	void refreshPaintedDimension(Graphics2D g) {
		// A tag can ask for a full refresh when this entry is still empty at measuring time.
		if(tag.isRefreshOnEmptyContentEnabled() && isContentEmpty()){
			refreshLocalContent(true);
		}
		boolean mustReset = false;
		Font oldFont = mapping.getCurrentFont();
		Font f = havingOtherFontThan(oldFont);
		if(f!=null){
			// mustReset records whether setFont actually changed the graphics font, so the old
			// font is restored after measuring only in that case.
			mustReset = mapping.setFont(f,g);
		}
		if(this.content!=null){
            if(mapping.isUseOutlineFont()){
                // The outline font measures the characters with bytesWidth, otherwise AWT
                // FontMetrics is used; either way the gap is added to the width.
                int dx = mapping.getCurrentOutlineFont().bytesWidth(this.content.toCharArray(), 0, this.content.length());
                this.paintedWidth = dx + this.pwPost;
            }else{
                int dx = mapping.getCurrentFontMetrics().stringWidth(this.content);
                this.paintedWidth = dx + this.pwPost;
            }
		}else{
			this.paintedWidth = 0;
		}
		// The height is read while this entry's font is still set, before any reset.
		this.paintedHeight = mapping.getFontHeight();
		if(mustReset){
			mapping.resetFont(oldFont, g);
		}
		if(tail!=null){
			tail.refreshPaintedDimension(g);
		}
	}

	public int getPaintedWidth() {
		if(this.tail==null){
			return this.paintedWidth;
		}else{
			// Sums the widths over the whole chain, including the gaps after words.
			return this.paintedWidth + this.tail.getPaintedWidth(); 
		}
	}

	public int getPaintedHeight() {
		if(this.tail==null){
			return this.paintedHeight;
		}else{
			// The chain is as tall as its tallest entry.
			return Math.max(this.paintedHeight,this.tail.getPaintedHeight()); 
		}
	}
	
	private Font havingOtherFontThan(Font oldFont) {
		Font f = tag.getFont(mapping.getPrintScalingFactor());
		// Compares by identity, so the tag font counts as different unless it is the very same
		// object; null means no switch is needed.
		if(f!=null && f!=oldFont){
			return f;
		}else{
			return null;
		}
	}

	private void beforePaint(Graphics2D g){
		Font f = havingOtherFontThan(mapping.getCurrentFont());
		if(f!=null){
			mapping.setFont(f,g);
		}
	}
	
	private void afterPaint(BufferedImageHolder bih, Graphics2D g) {
		if(tail!=null){
			// Each tail starts at this entry's x plus its width on the same y, so painting the
			// head lays out the whole chain from left to right.
			tail.px = this.px + this.paintedWidth;
			tail.py = this.py;
			if(bih!=null){
				tail.paint(bih);
			}else{
				tail.paint(g);
			}
		}
	}

	void paint(BufferedImageHolder bih){
		if(!isValid()){
			return;
		}
		
		Graphics2D g = bih.graphics;
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		beforePaint(g);

		// Subtracting the outline font's descent from py puts the baseline above it, so py acts as
		// the bottom of the line.
		FontMetrics fm = mapping.getCurrentOutlineFont().getFontMetrics();
		Color color = tag.getColor(mapping.ec);
		if (color == null) {
			// Without a tag color, the color is looked up from the study instance UID.
			color = Mapping.getMappingColorByStudyInstanceUID(mapping.getStudyInstanceUID());
		}
		if (content != null && color != null) {
			mapping.drawString(content, color, bih, px, py - fm.getDescent());
		} else if (content != null) {
			mapping.drawString(content, bih, px, py - fm.getDescent());
		}

		afterPaint(bih,bih.graphics);

		// The font is restored only after the tails have painted, so a tail with no font of its
		// own draws in this entry's font.
		if(havingOtherFontThan(oldFont)!=null){
			mapping.resetFont(oldFont, g);
		}
		if(color!=oldColor){
			g.setColor(oldColor);
		}
	}

	void paint(Graphics2D g){
		if(!isValid()){
			return;
		}
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		beforePaint(g);

		Color color = tag.getColor(mapping.ec);
		// Unlike the BufferedImageHolder path, this one falls back to Mapping.getMappingColor()
		// rather than a color chosen per study.
		g.setColor(color!=null?color:mapping.getMappingColor());
		FontMetrics fm = g.getFontMetrics();

		if(this.content!=null){
			g.drawString(this.content,this.px,this.py - fm.getDescent());
		}
		
		afterPaint(null,g);
		
		if(havingOtherFontThan(oldFont)!=null){
			mapping.resetFont(oldFont, g);
		}
		if(color!=oldColor){
			g.setColor(oldColor);
		}

	}	
	
	public String toString(){
		// Joins the text of the whole chain, treating null content as empty.
		return (content==null?"":content) + (tail!=null?tail.toString():"");
	}
	
	public void setX(int px){
		this.px = px;
	}
	
	public void setY(int py){
		this.py = py;
	}



    public Rectangle getBoundingBox() {
        FontMetrics fm = mapping.getCurrentOutlineFont().getFontMetrics();

        // The top edge is py minus the outline font's ascent, and the width and height cover the
        // whole chain.
        return new Rectangle(px, py - fm.getAscent(), getPaintedWidth(), getPaintedHeight());
    }

	public void setContent(String content) {
		this.content = content;
	}
	boolean hasContentNotSpecified(){
		return content == null;
	}
	private boolean isContentEmpty() {
		return content==null||content.isEmpty();
	}

	public int getExpectedHeight() {
		Graphics g = fontCalculationGraphics.get();
		Font f = tag.getFont(mapping.getPrintScalingFactor());
		// Returns the largest font height in the chain, worked out from each tag's font without
		// needing a prior measuring pass.
		if(!Objects.equals(f,g.getFont())){
			g.setFont(f);
		}
		FontMetrics fm = g.getFontMetrics();
		if(this.tail==null){
			return fm.getHeight();
		}else{
			return Math.max(fm.getHeight(),this.tail.getExpectedHeight());
		}
	}
}
