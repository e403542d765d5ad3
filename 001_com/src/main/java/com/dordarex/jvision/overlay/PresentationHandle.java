/*
 * Draws and hit-tests a small square handle centered on an integer point. It is a cloneable base
 * class whose size, outline and translation role subclasses change by overriding the protected
 * hooks. paint always draws the handle filled. paintHandle and mousePressed both read
 * getHandleSizeX and getHandleSizeY, so overriding those hooks changes the drawn square and the
 * hit area together.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Graphics;

public class PresentationHandle implements Cloneable {
    /**
     * Rounded down to an even number so that halving it with >>1 stays exact; a scaled value of 5
     * becomes 5 - 5 % 2 = 4.
     */
    public static final int HANDLE_SIZE = GUI.getScaledDiagnosticInt(4) - GUI.getScaledDiagnosticInt(4) % 2;

    protected int x, y;

    public PresentationHandle(int x, int y) {
		this.x = x;
		this.y = y;
    }

    public void paint(Graphics g) {
		paintHandle(g, true);
    }

    protected int getHandleSizeX() {
		return HANDLE_SIZE;
	}
	
	protected int getHandleSizeY() {
		return HANDLE_SIZE;
	}

    protected void paintHandle(Graphics g, boolean isFilled) {
        // Centers the square on (x, y): with size 4 and x = 10, xStart is 8 and width is 5, so
        // pixels 8 to 12 are covered.
        int xStart = x - (getHandleSizeX() >> 1);
        int yStart = y - (getHandleSizeY() >> 1);
        int width = getHandleSizeX() + 1;
        int height = getHandleSizeY() + 1;
        if (isFilled){
            g.fillRect(xStart, yStart, width, height);
        } else {
            g.drawRect(xStart, yStart, width, height);
        }
        
        if(isOutlined()) {
        	// The caller's color is saved and restored so the black outline does not change later
        	// drawing on the same Graphics.
        	final Color tmpColor = g.getColor();

        	g.setColor(Color.black);
            g.drawRect(xStart-1, yStart-1, width+2, height+2);
            // A hollow handle also gets an inner black border, but only when it is larger than 2
            // pixels in each direction.
            if(!isFilled && width > 2 && height > 2) {
                g.drawRect(xStart+1, yStart+1, width-2, height-2);
            }

        	g.setColor(tmpColor);
        }
    }

	protected boolean isOutlined() {
		return false;
	}
    
    public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}

    /**
     * The hit area reaches a full handle size on each side, twice the drawn half-size: size 4 at x
     * = 10 accepts xm from 6 to 14.
     */
    public boolean mousePressed(int xm, int ym) {
        return
            x - getHandleSizeX() <= xm && xm <= x + getHandleSizeX() &&
            y - getHandleSizeY() <= ym && ym <= y + getHandleSizeY();
    }
    
    public boolean isTranslationHandle() {
    	return false;
    }
    
    public void setHandleSize(int x, int y) {
    	//do nothing for default-handles
    }
    
	public PresentationHandle clone() {
		try {
			return (PresentationHandle)super.clone();
		} catch (CloneNotSupportedException e) {
			ALogger.getLogger(PresentationHandle.class).error("Clone not supported.", e);
			throw new IllegalArgumentException();
		}
	}
}
