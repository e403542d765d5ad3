/*
 * Derives property flags for a CT or MR display set by comparing it with the other display sets
 * passed in. getDisplaySetProperties reads one image of the set for its class, contrast agent and
 * window. For contrast CT sets, countContrastSeriesBeforeThis uses the position of the set in the
 * list to pick a CTA phase.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformation.ImageClass;

import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Tag;

public enum DisplaySetProperties {
    LARGEST,
    BONE_WINDOW,
    SOFT_TISSUE_WINDOW,
    LUNG_WINDOW,
    BOLUS,
    CTA_ARTERIAL,
    CTA_PORTAL_VEIN,
    CTA_VEIN,
    CTA_POST_VEIN;

    public static EnumSet<DisplaySetProperties> getDisplaySetProperties(IDisplaySet current,
            List<IDisplaySet> otherDS) {
        IImageInformation ii =
            current.getOneObject().getImageInformation();
        final ImageClass clazz = ii.getImageClass();

        // Other image classes get no flags at all, not even LARGEST.
        if (clazz != ImageClass.CT && clazz != ImageClass.MR) {
            return EnumSet.noneOf(DisplaySetProperties.class);
        }

        EnumSet<DisplaySetProperties> result = EnumSet.noneOf(DisplaySetProperties.class);

        /* Check largest DS, only among more than one other display set */
        boolean biggest = true;
        // Only a strictly larger set clears the flag, so ties count as largest, and current's own
        // entry in the list cannot clear it. With 120 frames for current and 80 and 120 for two
        // others, LARGEST is set; with only one other set it never is.
        int size = current.getTotalFrameCount();
        for (IDisplaySet ds : otherDS) {
            if (ds.getTotalFrameCount() > size) {
                biggest = false;
                break;
            }
        }
        if (biggest && otherDS.size() > 1) {
            result.add(LARGEST);
        }

        /* Check contrast agent */
        String contrast = ii.getDataset().getString(Tag.ContrastBolusAgent);
        // A blank or missing Contrast/Bolus Agent value does not count as contrast.
        if (!StringUtils.isBlank(contrast)) {
            result.add(BOLUS);
        }

        if (clazz == ImageClass.CT) {
            /* Check VOI LUT */
            IVOILUT voi = ii.getVOILUT();
            if (voi != null && voi.hasWindow()) {
                // The center is truncated to an int before the thresholds: 300 gives BONE_WINDOW,
                // -600 LUNG_WINDOW and 40 SOFT_TISSUE_WINDOW. Any value from -200 to 0 adds no
                // window flag, and 280 itself counts as soft tissue.
                int center = (int) voi.getWindowCenter();

                if (center > 280) {
                    result.add(BONE_WINDOW);
                } else if (center < -200) {
                    result.add(LUNG_WINDOW);
                } else if (center > 0) {
                    result.add(SOFT_TISSUE_WINDOW);
                }
            }

            // Only contrast CT sets get a phase, chosen by how many contrast sets come before this
            // one: none gives arterial, one portal vein, two vein, and three or more
            // CTA_POST_VEIN.
            if (result.contains(BOLUS)) {
                int contrastSeriesBeforeThis = countContrastSeriesBeforeThis(otherDS, current);
                switch (contrastSeriesBeforeThis) {
                case 0:
                    result.add(CTA_ARTERIAL);
                    break;
                case 1:
                    result.add(CTA_PORTAL_VEIN);
                    break;
                case 2:
                    result.add(CTA_VEIN);
                    break;
                default:
                    result.add(CTA_POST_VEIN);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Walks the list in order and stops at the first entry identical to current; if current is
     * absent, every set is counted. Sets whose image type lacks PRIMARY or ORIGINAL are skipped,
     * and the rest count when their dataset holds a Contrast/Bolus Agent value.
     */
    private static int countContrastSeriesBeforeThis(List<IDisplaySet> dss, IDisplaySet current) {
        int result = 0;
        for (IDisplaySet ds : dss) {
            if (ds == current) {
                break;
            }
            IFrameObjectData fod = ds.getOneObject();
            IImageInformation ii = fod.getImageInformation();

            if (!ii.getImageType().contains(ImageType.PRIMARY) || !ii.getImageType().contains(ImageType.ORIGINAL)) {
                continue;
            }

            if (ii.getDataset().containsValue(Tag.ContrastBolusAgent)) {
                ++result;
            }
        }

        return result;
    }
}
