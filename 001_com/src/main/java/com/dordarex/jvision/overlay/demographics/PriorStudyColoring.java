/*
 * Reads three overlay colors once, at class initialization: for the first prior study, for further
 * priors and for merged studies. The color config keys are used on a color monitor and the mono
 * keys otherwise, and any exception during loading replaces all three with fixed RGB defaults. The
 * flag for colored priors is read lazily through a holder class.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.utils.GuiUtil;

import java.awt.Color;

public class PriorStudyColoring {
	
	public final static Color mappingColorPrior1;
	
	
	public final static Color mappingColorPriorX;

    public final static Color mappingColorMergedStudies;

    
    static{
        // Locals let each final static field be assigned exactly once after the try/catch, as Java
        // requires for blank finals.
        Color mappingColor1;
        Color mappingColorX;
        Color mappingColorMerged;
        try{
            if (GuiUtil.isOnColorMonitor()) {
                // The config value is cast to int and used as a packed RGB value; the Color(int)
                // constructor makes the color fully opaque.
                int c = (int) Config.impaxee.jvision.MAPPING.MappingColorPreStudies1.get();
                mappingColor1 = new Color(c);
                c = (int) Config.impaxee.jvision.MAPPING.MappingColorPreStudies2.get();
                mappingColorX = new Color(c);
                c = (int) Config.impaxee.jvision.MAPPING.MappingColorMergedStudies.get();
                mappingColorMerged = new Color(c);
            } else {
                int c = (int) Config.impaxee.jvision.MAPPING.MappingColorPreStudies1_mono.get();
                mappingColor1 = new Color(c);
                c = (int) Config.impaxee.jvision.MAPPING.MappingColorPreStudies2_mono.get();
                mappingColorX = new Color(c);
                c = (int) Config.impaxee.jvision.MAPPING.MappingColorMergedStudies_mono.get();
                mappingColorMerged = new Color(c);
            }
        }catch(Exception e){
            mappingColor1 = new Color(100,170,0);
            mappingColorX = new Color(0,150,180);
            mappingColorMerged = new Color(143,255,184);
		}
        mappingColorPrior1 = mappingColor1;
        mappingColorPriorX = mappingColorX;
        mappingColorMergedStudies = mappingColorMerged;
    }
    
	private static class Holder{
		/**
		 * Read on the first call to useDifferentColorsForPriors, with class initialization
		 * ensuring a single read.
		 */
		static final boolean USE_DIFFERENT_COLORED_PRIORS = Config.impaxee.jvision.MAPPING.UseDifferentColoredPriors.get();
	}

    /**
     * Check Config.impaxee.jvision.MAPPING.UseDifferentColoredPriors
     */
	public static boolean useDifferentColorsForPriors(){
		return Holder.USE_DIFFERENT_COLORED_PRIORS;
	}

}
