/*
 * Classifies a display set into a view or sequence type from one image's information.
 * getDisplaySetType first tries a modality-specific rule for mammography and tomosynthesis, CR or
 * MR. When that rule yields nothing, it falls back to image-type checks shared by all modalities.
 * getTypeForCR and getTypeForMR return null to leave the decision to those generic checks.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.data.shared.code.MammoCode;
import com.renvorio.pacs.impaxee.hanging.impl.MammoCREvaluation;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformation.ImageClass;
import com.dordarex.base.data.ImageInformation2;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Tag;
import org.jfree.util.Log;

/**
 * Mammo view types are taken from the view code of MammoCode; the view types are also
 * looked up from the ViewPosition tag (0018,5101) of other modalities.
 */
public enum DisplaySetType {
    NONE(StringUtils.EMPTY),
    PRIMARY,
    LOCALIZER,
    SECONDARY_CAPTURE,
    CT_MPR("MPR"),
    
    ML, MLO, CC, LM, LMO, FB, SIO, ISO, XCCL, XCCM, XCC, // Mammo
    
    T1, T2, PD, DWI, ADC, EADC, FLAIR, STIR, TIRM, // MR
    
    AP, PA, LL, RL, RLO, LLO; // CR and others
    
    public static final String LATERAL_LEGACY = "LA";
    public static final String AP_LEGACY = "AP";
    public static final String PA_LEGACY = "PA";
    
    /**
     * Thresholds compared with the repetition, echo and inversion times in getTypeForMR.
     */
    private static final int PD_MINIMAL_TR = 1000;
    private static final int PD_MAXIMAL_TE = 50;
    
    private static final int T1_NORMAL_TR = 900;
    private static final int T1_NORMAL_TE = 90;
    
    private static final int FLAIR_INVERSION = 1500;
    private static final int STIR_INVERSION = 200;
    private static final int TIRM_INVERSION = 500;
    
    private static final int TR_ULTRA_SHORT = 50;
    private static final String T2_ULTRA_SHORT_PREFIX = "t2";
    
    private String value;
    
    private DisplaySetType(String value) {
        this.value = value;
    }
    
    /**
     * Constants declared without an argument use their own name as value, so the value of T2 is
     * T2, while NONE's value is empty and CT_MPR's is MPR.
     */
    private DisplaySetType() {
        value = name();
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * @param image
     * @return The {@link DisplaySetType} for the image
     */
    public static DisplaySetType getDisplaySetType(IImageInformation image) {
        final Set<ImageType> imageType = image.getImageType();
        
        if (image.getImageClass() == ImageClass.MG || ImageInformation2.isTomosynthesisImage(image)) {
            // If the mammo code's view code names no constant, valueOf throws
            // IllegalArgumentException; a null code falls through to the generic checks.
            final MammoCode code = MammoCode.getMammoCode(image.getDataset());
            
            if (code != null) {
                
                return DisplaySetType.valueOf(code.getViewCode());
            }
            
        } else if (image.getImageClass() == ImageClass.CR) {
            // CR uses the series description fallback; the secondary-capture path below does not.
            final DisplaySetType type = getTypeForCR(image, true);
            if (type != null) {
                return type;
            }
            
        } else if (image.getImageClass() == ImageClass.MR) {
            final DisplaySetType type = getTypeForMR(image, imageType);
            if (type != null) {
                return type;
            }
        }
        
        // Order matters: a localizer wins over MPR, and reformatted images win over secondary
        // ones.
        if (image.isLocalizer()) {
            return LOCALIZER;
        }
        
        if (imageType.contains(ImageType.MPR) || imageType.contains(ImageType.REFORMATTED)
            || imageType.contains(ImageType.REFORMATED)) {
            return CT_MPR;
            
        } else if (imageType.contains(ImageType.SECONDARY) || image.getImageClass() == ImageClass.SC) {
            // A secondary image still gets a view type when the mammo evaluation or ViewPosition
            // gives one; otherwise it is SECONDARY_CAPTURE.
            DisplaySetType type = getTypeForCR(image, false);
            if (type == null) {
                type = SECONDARY_CAPTURE;
            }
            return type;
            
        } else if (imageType.contains(ImageType.PRIMARY) && imageType.contains(ImageType.ORIGINAL)) {
            return PRIMARY;
        }
        // NONE covers everything else, for instance an image type with ORIGINAL but without
        // PRIMARY.
        return NONE;
    }
    
    private static DisplaySetType getTypeForCR(IImageInformation image, boolean isLegacySeriesDescriptionCheckEnabled) {
        // The mammo evaluation takes precedence over ViewPosition.
        if (MammoCREvaluation.getInstance().isMammoImage(image)) {
            final DisplaySetType type = MammoCREvaluation.getInstance().getDisplaySetType(image);
            if (type != null) {
                return type;
            }
        }
        
        final String viewPosition = image.getDataset().getString(Tag.ViewPosition);
        if (viewPosition != null) {
            try {
                // ViewPosition is matched exactly against constant names, so AP becomes AP. A
                // value that names no constant throws, is logged at debug level and falls through.
                return valueOf(viewPosition);
            } catch (Exception e) {
                Log.debug("Could not detect CR Type", e);
            }
        }
        // The legacy check looks for LA before AP and PA, case-insensitively and anywhere in the
        // text, so a description of PA LATERAL yields LL.
        if (isLegacySeriesDescriptionCheckEnabled) {
            final String seriesDescription = image.getDataset().getString(Tag.SeriesDescription);
            
            if (seriesDescription != null) {
                if (StringUtils.containsIgnoreCase(seriesDescription, LATERAL_LEGACY)) {
                    return LL;
                } else if (StringUtils.containsIgnoreCase(seriesDescription, AP_LEGACY)) {
                    return AP;
                } else if (StringUtils.containsIgnoreCase(seriesDescription, PA_LEGACY)) {
                    return PA;
                }
            }
        }
        return null;
    }
    
    private static DisplaySetType getTypeForMR(IImageInformation image, final Set<ImageType> imageType) {
        // ADC and EADC image types win over the b value, and any non-zero b value marks a
        // diffusion set.
        if (imageType.contains(ImageType.ADC)) {
            return ADC;
        }
        if (imageType.contains(ImageType.EADC)) {
            return EADC;
        }
        
        final Double diffB = image.getDiffusionBValue();
        if (diffB != null && diffB != 0) {
            return DWI;
        }
        
        final Double tr = image.getRepetitionTime();
        final Double te = image.getEchoTime();
        
        if (tr != null && te != null) {
            
            DisplaySetType type = null;
            // With both TR and TE present, TR 2000 with TE 20 gives PD, TR 500 with TE 15 gives
            // T1, and TR 2000 with TE 100 gives T2. The PD test comes first, and TR 950 with TE 20
            // fits neither rule, so it becomes T2.
            if (tr >= PD_MINIMAL_TR && te < PD_MAXIMAL_TE) {
                type = PD;
            } else if (tr < T1_NORMAL_TR && te < T1_NORMAL_TE) {
                type = T1;
            } else {
                type = T2;
            }
            
            // Below a TR of 50, a description starting with t2 in any case overrides the TR/TE
            // result; a null description leaves it unchanged.
            if (tr < TR_ULTRA_SHORT) {
                /* There are T2 images with a very short TR */
                String seriesDescription = image.getDataset().getString(Tag.SeriesDescription);
                if (StringUtils.startsWithIgnoreCase(seriesDescription, T2_ULTRA_SHORT_PREFIX)) {
                    type = T2;
                }
            }
            
            // Only T2 sets are refined by inversion time: above 1500 gives FLAIR, below 200 STIR,
            // 200 up to below 500 TIRM, and 500 to 1500 keeps T2.
            if (type == T2) {
                Double inversionTime = image.getInversionTime();
                if (inversionTime != null) {
                    if (inversionTime > FLAIR_INVERSION) {
                        return FLAIR;
                    } else if (inversionTime < STIR_INVERSION) {
                        return STIR;
                    } else if (inversionTime < TIRM_INVERSION) {
                        return TIRM;
                    }
                }
            }
            return type;
        }
        
        // Missing TR or TE leaves the decision to the generic checks.
        return null;
    }
    
}
