package com.renvorio.pacs.listtext.lta.print.raster;

import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page's slots, x wide and y high, stored row-major as x+y*x-width.
 */
public class RasterPage {
	private List<IImageBoxInfo> boxData = null;
	private int x;
	private int y;


	public RasterPage(int x, int y, List<IImageBoxInfo> boxData) {
		this.x = x;
		this.y = y;
		this.boxData = boxData;
	}

	public RasterPage(int x, int y) {
		this.x = x;
		this.y = y;
		// The list starts with x*y empty slots, so getObj and setObj can be used at once.
		boxData = new ArrayList<IImageBoxInfo>(Collections.nCopies(x*y, (IImageBoxInfo) null));
	}

	public IImageBoxInfo getObj (int x, int y) {
		return boxData.get(x+y*this.x);
	}

	public void setObj (int x, int y, IImageBoxInfo obj) {
		boxData.set(x+y*this.x, obj);
	}

	public void setObj (int num, IImageBoxInfo obj) {
		boxData.set(num, obj);
	}

	public void setObjAt (float x, float y, IImageBoxInfo obj) {
		int column = (int) Math.floor (x*this.x);
		int row    = (int) Math.floor (y*this.y);
		setObj (column,row,obj);
	}

	public int getFreePosition () {
		for (int i=0; i<(x*y); i++) {
			if (boxData.get(i) == null)
				return i;
		}
		return -1;
	}

	public IImageBoxInfo getObjAt (float x, float y) {
		// Uses floor, the same as setObjAt, so both map a point to the same cell.
		int column = (int) Math.floor (x*this.x);
		int row = (int) Math.floor (y*this.y);
		return getObj (column, row);
	}

	public List<IImageBoxInfo> getBoxData() {
		// Returns the live list, so changes reach this page.
		return this.boxData;
	}

}
