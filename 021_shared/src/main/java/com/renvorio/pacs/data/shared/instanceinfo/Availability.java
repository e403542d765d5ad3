/*
 * Ranks where a DICOM instance can be retrieved from, with declaration order meaning best first,
 * and maps the DICOM Instance Availability value plus the Retrieve AE titles to one rank. A
 * configured threshold splits the ranks into fast, slow and not retrievable. Each constant also
 * carries a display text built from its name.
 */
package com.renvorio.pacs.data.shared.instanceinfo;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.dicom.DicomEnum;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Locale;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public enum Availability implements DicomEnum {
    LOCAL("LOCAL", true),
    ONLINE("ONLINE", true),
    /**
     * REMOTE_ constants share the DICOM value of the constant before them but apply when the
     * source AE title is not among the retrieve AE titles.
     */
    REMOTE_ONLINE("ONLINE", false),

    NEARLINE("NEARLINE", true),
    REMOTE_NEARLINE("NEARLINE", false),

    OFFLINE("OFFLINE", false),
    UNAVAILABLE("UNAVAILABLE", false);

    private final String dicomId;
    private final boolean hasRetrieveAET;
    private String toolTip;

    /**
     * Defaults to ONLINE and is replaced at class load by the configured constant name; an unknown
     * name is logged and the default kept.
     */
    private static Availability LAST_FAST_RETRIEVE = ONLINE;
    
    static { 
	    try {
	    	String fastAvailabilityS = ConfigurationProviderFactory.getConfig().getString("com.renvorio.pacs.data.base.fastDicomAvailability");
	    	LAST_FAST_RETRIEVE = Availability.valueOf(fastAvailabilityS);
	    } catch (IllegalArgumentException e) {
	    	ALogger.getLogger(Availability.class).error("Could not read configuration", e);
	    }
	    
	}
    
    /**
     * With the default threshold, LOCAL and ONLINE are fast; REMOTE_ONLINE, NEARLINE and
     * REMOTE_NEARLINE are slow but retrievable; OFFLINE and UNAVAILABLE are not retrievable yet
     * still count as slow.
     */
    public boolean isFastRetrievable() {
    	// Fast means at or better than the fast threshold, which defaults to ONLINE.
    	return (LAST_FAST_RETRIEVE.compareTo(this)>=0);
    }
    
    public boolean isSlowRetrievable() {
    	return LAST_FAST_RETRIEVE.compareTo(this)<0 && OFFLINE.compareTo(this)>0;
    }
    
    public boolean isSlow() {
    	return LAST_FAST_RETRIEVE.compareTo(this)<0;
    }
    
    public boolean isNotRetrievable() {
    	return OFFLINE.compareTo(this)<=0;
    }

    public String getToolTip() {
        if (this == ONLINE) return null;

        return toolTip;
    }

    @Override
    public String toString() {
        return toolTip;
    }

    /**
     * Example: REMOTE_NEARLINE becomes "Remote Nearline " with a trailing space.
     */
    Availability(String id, boolean hasRetrieveAET) {
        dicomId = id;
        this.hasRetrieveAET = hasRetrieveAET;

        String name = name();
        name = name.replace('_', ' ');
        String[] parts = name.split("\\ ");
        StringBuilder b = new StringBuilder();
        for (String el : parts) {
            b.append(el.substring(0, 1)).append(el.substring(1).toLowerCase(Locale.ENGLISH)).append(' ');
        }
        toolTip = b.toString();

    }

    /**
     * @see com.renvorio.pacs.data.shared.dicom.DicomEnum#dicom()
     */
    public String dicom() {
        return dicomId;
    }

    public static Availability get(Attributes dataset, String sourceAET) {
        String id = dataset.getString(Tag.InstanceAvailability, null);
        String[] retrieveAETs = dataset.getStrings(Tag.RetrieveAETitle);

        // A null source AE title, or a dataset without Retrieve AE Title, counts as a match.
        boolean hasAET = (sourceAET == null); 
        if (retrieveAETs == null) {
            hasAET = true;
            sourceAET = null;
        }

        if (sourceAET != null) {
            for (String el : retrieveAETs) {
                if (el.equals(sourceAET)) {
                    hasAET = true;
                    break;
                }
            }
        }

        // The first constant in declaration order with that value wins; NEARLINE with titles A and
        // B and source C skips NEARLINE and returns REMOTE_NEARLINE. LOCAL without a match, or a
        // missing or unknown value, gives null.
        for (Availability s : values()) {
            if (s.dicomId.equals(id)) {
                if (s.hasRetrieveAET) {
                    if (hasAET) return s;
                }
                else {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Only LOCAL, ONLINE and NEARLINE can match; any other string, including null, gives ONLINE.
     */
    public static Availability getForNonDicom(String dicomAvailability) {
        for (Availability s : values()) {
            if (s.hasRetrieveAET) {
                if (s.dicomId.equals(dicomAvailability)) return s;
            }
        }
        return ONLINE;
    }
    
    public static Availability[] getConfigurableAvailabilities() {
    	return new Availability[] { Availability.ONLINE, Availability.REMOTE_ONLINE , NEARLINE, REMOTE_NEARLINE };
    }
    
    public static Availability findWorstAvailability(List<? extends IAvailabilityProvider> providers) {
    	// Starting at ONLINE means the result is never better than ONLINE; an empty list gives
    	// ONLINE and null availabilities are ignored.
    	Availability worst = ONLINE;
    	for (IAvailabilityProvider el : providers) {
    		if (el.getAvailability()!=null) {
    			if (worst.compareTo(el.getAvailability())<0) {
    				worst = el.getAvailability();
    			}
    		}
    	}
    	return worst;
    }
}
