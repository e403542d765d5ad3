/*
 * Decides how the delay from injection to image acquisition is obtained. create reads the
 * CorrectedImage and DecayCorrection attributes to pick one of three constants. Each constant then
 * answers getAcquisitionDelay and needsData for the SUVData passed in: START works out a base time
 * from image timing, ADMIN gives zero and UNSUPPORTED gives null.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public enum DecayCorrectionMethod
{
    START
    {
        @Override
        Double getAcquisitionDelay(Attributes imageAttributes, SUVData metaData)
        {
            Date injectionDateTime = metaData.getInjectionTime();
            // Without an injection time no delay can be formed, so null is returned before any
            // image attribute is read.
            if (injectionDateTime == null)
                return null;

            Date baseDateTime = metaData.getBaseDateTimeOverride();
            // A base time override in SUVData takes precedence over anything computed from the
            // image.
            if (baseDateTime == null)
            {
                Date acquisitionDateTime = imageAttributes.getDate(Tag.AcquisitionDateAndTime);
                if (acquisitionDateTime != null)
                {
                    Double halfLife = metaData.getIsotope().getHalfLife();
                    // A missing FrameReferenceTime defaults to -1 and a missing
                    // ActualFrameDuration to 0, so neither branch below runs and a null
                    // baseDateTime is passed on; the duration is parsed as a float and truncated
                    // to whole units.
                    double frameReferenceTime = imageAttributes.getDouble(Tag.FrameReferenceTime, -1.0);
                    int actualFrameDuration = (int) Float.parseFloat(imageAttributes.getString(Tag.ActualFrameDuration, "0"));

                    // A zero frame reference time means the acquisition time is used unchanged as
                    // the base time.
                    if (ValueMappingUtils.isEqual(frameReferenceTime, 0.0))
                    {
                        baseDateTime = acquisitionDateTime;
                    }
                    else if (halfLife != null && frameReferenceTime > 0.0 && actualFrameDuration > 0)
                    {
                        // Moves the acquisition time back by the frame reference time and forward
                        // by the decay-weighted time within the frame: with halfLife 6588 and a
                        // frame of 300 after division by MILLISECONDS_PER_SECOND,
                        // decayCorrectionFactor is about 0.0316 and correctionResultTime about
                        // 149.6, just under half the frame.
                        double decayConstant = Math.log(2) / halfLife;
                        double decayCorrectionFactor = decayConstant * (actualFrameDuration / SUVData.MILLISECONDS_PER_SECOND);
                        double correctionResultTime = 1.0 / decayConstant * Math.log(decayCorrectionFactor / (1.0 - Math.exp(-decayCorrectionFactor)));
                        baseDateTime = new Date(Math.round(acquisitionDateTime.getTime() - frameReferenceTime + correctionResultTime * SUVData.MILLISECONDS_PER_SECOND));
                    }
                }
            }
            return SUVData.calculateAcquisitionDelay(baseDateTime, injectionDateTime);
        }

        @Override
        boolean needsData(SUVData metaData)
        {
            // More data is needed when the injection time is missing or the half-life fails
            // SUVData.isInvalid.
            return metaData.getInjectionTime() == null || SUVData.isInvalid(metaData.getIsotope().getHalfLife());
        }
    },
    ADMIN
    {
        @Override
        Double getAcquisitionDelay(Attributes imageAttributes, SUVData metaData)
        {
            return 0.0;
        }

        @Override
        boolean needsData(SUVData metaData)
        {
            return false;
        }
    },
    /*
     * The case that the decay correction method is unknown or not handled here
     */
    UNSUPPORTED
    {
        @Override
        Double getAcquisitionDelay(Attributes imageAttributes, SUVData metaData)
        {
            return null;
        }

        @Override
        boolean needsData(SUVData metaData)
        {
            return false;
        }
    };

    public static boolean isSupported(Attributes imageAttributes)
    {
        return create(imageAttributes) != UNSUPPORTED;
    }

    static DecayCorrectionMethod create(Attributes imageAttributes)
    {
        // Both ATTN and DECY must be among the CorrectedImage values, otherwise DecayCorrection is
        // not even read.
        String[] correctedImage = imageAttributes.getStrings(Tag.CorrectedImage);
        if (correctedImage != null)
        {
            List<String> correctedImageList = Arrays.asList(correctedImage);
            if (correctedImageList.contains("ATTN") && correctedImageList.contains("DECY"))
            {
                try
                {
                    // valueOf needs the exact constant name, so a missing value or any other
                    // spelling throws, is caught below and ends as UNSUPPORTED.
                    return DecayCorrectionMethod
                            .valueOf(imageAttributes.getString(Tag.DecayCorrection));
                }
                catch (Exception e)
                {
                    // unknown DecayCorrection is treated as unsupported
                }
            }
        }
        return UNSUPPORTED;
    }

    abstract Double getAcquisitionDelay(Attributes imageAttributes, SUVData metaData);

    abstract boolean needsData(SUVData metaData);

}
