/*
 * Derives a playback frame rate for a display set from the DICOM attributes of one of its objects.
 * It tries the recommended display frame rate, then the cine rate, then a frame time shared by
 * every frame. The overload taking a default substitutes that default whenever none of these
 * yields a rate.
 */
package com.renvorio.pacs.impaxee;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.util.TwoDArrayIterator;

import org.dcm4che3.data.Attributes;

public class FrameRateUtils {
	
	private static final ALogger log = ALogger.getLogger(FrameRateUtils.class);

    public static int getRecommendedFrameRate(IDisplaySet ds, int defaultFrameRate) {
        Integer result = getRecommendedFrameRate(ds);
        return result == null ? defaultFrameRate : result;
    }
    
    
    public static Integer getRecommendedFrameRate(IDisplaySet ds) {
        // A null or empty display set has no object to read, so no rate is recommended.
        if (ds == null || ds.isEmpty()) {
            return null;
        }
        Attributes obj = ds.getOneObject().getImageInformation().getDataset();

        int ret;
        // Recommended Display Frame Rate (0008,2144)
        if ((ret = obj.getInt(0x00082144, 0)) != 0) {
            return ret;
        }
        // Cine Rate (0018,0040)
        if ((ret = obj.getInt(0x00180040, 0)) != 0) {
            return ret;
        }
        // Frame Time (0018,1063) in milliseconds
        double frameTime;
        if ((frameTime = obj.getDouble(0x00181063, 0)) != 0) {
            boolean allSame = true;
            // The frame time counts only if each frame carries the same value; a single differing
            // frame leaves the rate undetermined.
            for (IFrameObjectData el : new TwoDArrayIterator<IFrameObjectData>(ds.getFrames())) {
                if (el.getImageInformation().getDataset().getDouble(0x00181063, 0) != frameTime) {
                    allSame = false;
                    break;
                }
            }
            if (allSame) {
                // Frame time is in milliseconds, so 40 ms gives round(1000 / 40) = 25 frames per
                // second.
                return (int) Math.round(1000 / frameTime);
            }
        }
        //Frame Time Vector (0018,1065)
        if (obj.containsValue(0x00181065)) {
            log.warn("Object contain only frame time vector. Correct playing cannot be guaranteed");
        }
        return null;
    }

}
