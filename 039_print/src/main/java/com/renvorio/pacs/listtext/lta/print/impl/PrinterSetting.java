/*
 * Holds print options fixed at construction and derives a preview resolution that fits a whole
 * page into the preview size.
 */
package com.renvorio.pacs.listtext.lta.print.impl;

import com.renvorio.pacs.listtext.lta.print.IPrintSetting;
import com.renvorio.pacs.listtext.lta.print.PageSetting;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;

import java.awt.Color;
import java.awt.Dimension;

public class PrinterSetting implements IPrintSetting {
	private boolean					addFooter;
	private boolean					useDemographics;
	private Dimension				previewSize;
	private Color				demographicsColor;

	public PrinterSetting(boolean demo,boolean footer, Dimension preview,Color demoColor) {
		addFooter= footer;
		useDemographics = demo;
		previewSize= preview;
		demographicsColor= demoColor;
	}

	public boolean addFooter() {
		return addFooter;
	}



	public boolean useDemographics() {
		return useDemographics;
	}
	
	public Color	getDemographicsColor() {
		return demographicsColor;
	}

	@Override
	public IFilmBoxResolution previewResolution(PageSetting page) {
		// Each axis gives pixels per page unit, and the smaller value wins so the whole page fits.
		// For example, 800 px over 8 units gives 100 and 1000 px over 11 gives 90 after
		// truncation, so 90 is used.
		int resx= (int)(previewSize.width/(page.width/PageSetting.INCH2MM));
		int resy= (int)(previewSize.height/(page.height/PageSetting.INCH2MM));
		int res = (resx>resy?resy:resx);
		return new MyResolution( res);
	}
}
