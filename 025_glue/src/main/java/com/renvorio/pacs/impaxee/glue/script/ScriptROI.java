package com.renvorio.pacs.impaxee.glue.script;

import com.dordarex.jvision.overlay.PresentationObject;

import java.awt.Rectangle;

public class ScriptROI {

	private PresentationObject po;

	/**
	 * No null check is done here, so a null argument fails later in either getter.
	 */
	public ScriptROI(PresentationObject selectedPO) {
		po = selectedPO;
		
	}
	
	public Rectangle getBoundingBox() {
		return po.getImageSpaceBoundingBox();
	}
	
	public String getType() {
		String simpleName = po.getClass().getSimpleName();
		// split the CamelCase class name and use its first word as the type
		String[] words = simpleName.split("(?<!^)(?=[A-Z])");
		// Each capital letter starts a word, so "PolygonROI" gives "Polygon". An anonymous class
		// has an empty simple name and yields "".
		return words[0];
	}
	
	
}
