/*
 * Holds the rendering hints and DPI, 72 unless set, that preview contexts read back from this
 * instance. printFilmSession only creates a context; rendering starts when that context's run() is
 * called.
 */
package com.renvorio.pacs.listtext.print.preview;

import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintManagement;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.RenderingHintsUser;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;

import java.awt.RenderingHints;

public class PreviewPrintManagement implements IPrintManagement, RenderingHintsUser {
	private int resolution = 72;
	private RenderingHints renderingHints;

	@Override
	public void setRenderingHints(RenderingHints renderingHints) {
		this.renderingHints = renderingHints;
	}

	@Override
	public void setResolutionDPI(int resolution) {
		this.resolution = resolution;
	}

	public RenderingHints getRenderingHints() {
		return renderingHints;
	}

	public int getResolution() {
		return resolution;
	}

	@Override
	public IPrintContext printFilmSession(MapperFilmSession mfs) {
		// The context keeps this manager, so hint or resolution changes made before it renders
		// still take effect.
		return new PreviewPrintContext(this, mfs);
	}

	@Override
	public PrintColor[] getSupportedColors() {
		return new PrintColor[] { PrintColor.Gray, PrintColor.Color };
	}
}
