/*
 * Decides per image whether its view gets an ActiveLocalizerHandler, returning null when it should
 * not. CT images qualify only when flagged as localizer. MR images qualify when configured so,
 * when their frame of reference context marks them active, or when the series description contains
 * SURVEY. OPT2D images always qualify and other classes never do. Localizers can be switched off
 * globally for automated tests.
 */
package com.dordarex.jvision.overlay.localizer;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.frameofreference.IFrameOfReference;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ImgView2;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LocalizerFactory {

    /**
     * Computed once at class load, so setting the system property later has no effect.
     */
    private static final boolean disableLocalizer = isLocalizerDisabled();

    private static final boolean allMRAreLocalizer = Config.impaxee.jvision.DISPLAY.allMRareLocalizer.get();

    private static final String MR_SERIES_DESCRIPTION_FLAG = "SURVEY";

    /**
     * Defaults to disabled while automated tests run; the test.localizer.enabled property
     * overrides this either way, e.g. "true" enables localizers even under tests.
     */
    private static boolean isLocalizerDisabled() {
        boolean isDisabled = Product.isRunningAutoTests();
        String localizerProperty = System.getProperty("test.localizer.enabled");
        if (localizerProperty != null) {
            isDisabled = !Boolean.parseBoolean(localizerProperty);
        }
        return isDisabled;
    }

    public static ActiveLocalizerHandler getHandler(IImageInformation ii, ImgView2 v) {
        if (disableLocalizer) {
            return null;
        }
        String frameOfReferenceUID = ii.getFrameOfReferenceUID();
        // Without a frame of reference UID the image cannot be matched to other views, so no
        // handler is made.
        if (frameOfReferenceUID == null) {
            return null;
        }
        try {
            if (IImageInformation.ImageClass.CT == ii.getImageClass()) {
                if (ii.isLocalizer()) {
                    return new ActiveLocalizerHandler(v);
                }
                return null;
            } else if (IImageInformation.ImageClass.MR == ii.getImageClass()) {
                if (allMRAreLocalizer) {
                    return new ActiveLocalizerHandler(v);
                }
                // The MR view is registered with the context before the localizer check, whatever
                // the check decides.
                IFrameOfReference context = FrameOfReferenceManager.getReferenceContext(ii);
                //Register the view where the MR image actually gets displayed to the
                //frame of reference context.
                context.registerMRView(v, ii.getKey());

                // 528446 = (0008,103E) Series Description
                String seriesDescription = ii.getDataset().getString(528446);

                if (context.isActiveLocalizer(ii.getKey())
                        || (seriesDescription != null && StringUtils.containsIgnoreCase(seriesDescription, MR_SERIES_DESCRIPTION_FLAG))) {
                    return new ActiveLocalizerHandler(v);
                } else {

                    //when the image is no localizer, search the MR localizers for this frame of reference
                    context.searchMRLocalizer(ii);
                    // A non-localizer MR image starts a search for MR localizers in its frame of
                    // reference but gets no handler itself.
                    return null;

                }
            } else {
                if (IImageInformation.ImageClass.OPT2D != ii.getImageClass()) {
                    return null;
                } else {
                    return new ActiveLocalizerHandler(v);
                }
            }

        } catch (Exception e) {
            // On any failure the error is logged, and MR images still get a handler if their image
            // type marks them as reformation, scout or reformatted.
            ALogger.getLogger(LocalizerFactory.class).error("LocalizerFactory", e);
            if ("MR".equalsIgnoreCase(ii.getModality())) {
                Set<ImageType> imgType = ii.getImageType();
                if (imgType.contains(ImageType.REFORMATION) || imgType.contains(ImageType.SCOUT) || imgType.contains(ImageType.REFORMATED)) {
                    return new ActiveLocalizerHandler(v);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
