/*
 * Classifies mammography images by evaluating configured boolean expressions against image data,
 * and exposes this through one shared instance created on first use. The constructor compiles the
 * five selector expressions from configuration, but only when the mammography license is present.
 * If the license is missing or any expression fails to build, the instance stays uninitialised and
 * every query gives its neutral answer: false, null or UNKNOWN. Callers use isMammoImage to select
 * mammography data, then getDisplaySetType and getDisplaySetOrientation to classify its view and
 * side.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.DisplaySetType;
import com.dordarex.util.expressions.BooleanExpression;
import com.dordarex.util.expressions.IEvaluableData;

@SuppressWarnings("restriction")
public class MammoCREvaluation {

	private static final ALogger LOGGER = ALogger.getLogger(MammoCREvaluation.class);
	
	private BooleanExpression mainSelector;
	
	private BooleanExpression leftSelector;
	private BooleanExpression rightSelector;
	private BooleanExpression mloSelector;
	private BooleanExpression ccSelector;
	
	private boolean correctlyInitialised;
	
	/**
	 * Holder idiom: the JVM initialises this nested class, and so builds the instance, only when
	 * getInstance is first called. Class initialisation guarantees the instance is constructed
	 * once, even when several threads call getInstance.
	 */
	private static class Singleton {

		static final MammoCREvaluation instance = new MammoCREvaluation();
		
	}
	
	public static MammoCREvaluation getInstance() {
		return Singleton.instance;
	}
	
	private MammoCREvaluation() {
		if(LicenseManager.getInstance().isLicenseIDSupported("IMPAXEE_MAMMO")) {
			
			try {	
				mainSelector = new BooleanExpression(
						Config.impaxee.plugins.MammoPlugin.Main.MammoMainSelector.get());
				
				leftSelector = new BooleanExpression(
						Config.impaxee.plugins.MammoPlugin.Main.MammoLeftSelector.get());
				
				rightSelector = new BooleanExpression(
						Config.impaxee.plugins.MammoPlugin.Main.MammoRightSelector.get());
				
				ccSelector = new BooleanExpression(
						Config.impaxee.plugins.MammoPlugin.Main.MammoCCSelector.get());
				
				mloSelector = new BooleanExpression(
						Config.impaxee.plugins.MammoPlugin.Main.MammoMLOSelector.get());
	
				// Set only after all five expressions compile, so an exception partway through
				// leaves the partly assigned selectors unused by every query method.
				correctlyInitialised = true;
				
			} catch(Exception e) {
				LOGGER.error("Could not initialise MAMMO CR Configuration", e);
			}
		} else {
			LOGGER.info("MAMMO2 License not available");
		}
	}
	
	public boolean isMammoImage(IEvaluableData data) {
		if(correctlyInitialised) {
			return mainSelector.evaluate(data);
		}
		
		return false;
	}
	
	public DisplaySetType getDisplaySetType(IEvaluableData data) {
		if(correctlyInitialised) {
			// MLO is tested before CC, so data matching both selectors is reported as MLO, and
			// data matching neither yields null.
			if(mloSelector.evaluate(data)) {
				return DisplaySetType.MLO;
			} else if(ccSelector.evaluate(data)) {
				return DisplaySetType.CC;
			}
		}
		return null;
	}
	
	public Orientation getDisplaySetOrientation(IEvaluableData data) {
		if(correctlyInitialised) {
			// Right is tested first, so data matching both side selectors is reported as RIGHT,
			// and data matching neither as UNKNOWN.
			if(rightSelector.evaluate(data)) { 
				return Orientation.RIGHT;
			} else if(leftSelector.evaluate(data)) {
				return Orientation.LEFT;
			}
		}
		return Orientation.UNKNOWN;
	}
}
