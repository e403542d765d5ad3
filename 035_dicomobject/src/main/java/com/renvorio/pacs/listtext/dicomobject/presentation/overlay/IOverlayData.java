/*
 * Common contract for overlay bitmaps: report their size, draw at an origin onto a Graphics or a
 * pixel buffer, and export packed bits.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.awt.Graphics;

/**
 * Interface for overlay data.
 */
public interface IOverlayData {

	public int getWidth();

	public int getHeight();

	public void renderTo(int oX, int oY, Graphics g);

	public void renderTo(int oX, int oY, Object db, int bufWidth, int fill);

	public BitmapOverlayHolder toPackedBits();
}
