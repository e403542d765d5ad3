package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;

import org.dcm4che3.data.VR;

/**
 * Use this class to get the appropriate data type (e.g. String) for a DICOM VR.
 * This class will only consider the value representations listed here. Update the
 * list if necessary if adding other VRs.
 */
public enum DataTypeForVR {
    STRING(new VR[] {VR.AE, VR.AS, VR.OB, VR.CS, VR.LO, VR.LT, VR.OW, VR.PN, VR.SH, VR.ST, VR.UI, VR.UN, VR.UT}),
    INTEGER(new VR[] {VR.IS, VR.SL, VR.SS, VR.UL, VR.US}),
    FLOAT(new VR[] {VR.DS, VR.FL, VR.FD, VR.OF}),
    DATE(new VR[] {VR.DA}),
    TIME(new VR[] {VR.TM}),
    DATETIME(new VR[] {VR.DT}),
    ;
    
    private VR[] valueRepresentations;
    
    private static HashMap<VR, DataTypeForVR> mapVR2DataType;
    
    private static ALogger log = ALogger.getLogger(DataTypeForVR.class);
    
    static {
        mapVR2DataType = new HashMap<VR, DataTypeForVR>();
        // SQ is mapped to STRING here rather than in the STRING list, but the duplicate check
        // below still treats it as taken, so adding SQ to any constant's list makes class
        // initialization fail.
        mapVR2DataType.put(VR.SQ, STRING);
        for (DataTypeForVR dataType : DataTypeForVR.values()) {
            for (VR vr : dataType.valueRepresentations) {
                if (mapVR2DataType.containsKey(vr)) {
                    // The check runs during class initialization, so a VR listed under two
                    // constants makes the enum unusable rather than letting one mapping silently
                    // win.
                    throw new IllegalArgumentException("Each value representation can only be associated with one data type! VR: " + vr);
                }
                mapVR2DataType.put(vr, dataType);
            }
        }
    }
    
    private DataTypeForVR(VR[] valueRepresentations) {
        this.valueRepresentations = valueRepresentations;
    }
    
    /**
     * Get the data type for the given VR
     * 
     * @param vr
     */
    public static final DataTypeForVR getDataType(VR vr) {
        // Returns null for any VR not listed in a constant and not SQ, so callers must handle a
        // missing data type.
        return mapVR2DataType.get(vr);
    }
    
    /**
     * Get the data type for the given VR. The parameter is the name of the VR constant
     * in {@link VR}.
     * 
     * @param vrName String form of the requested VR
     */
    public static final DataTypeForVR getDataType(String vrName) {
        try {
            // Reflection on a public static field of VR: "PN" resolves to VR.PN, while an unknown
            // name, null or a non-VR field ends in the null return below.
            Object obj = VR.class.getField(vrName).get(null);
            if (obj instanceof VR) {
                return getDataType((VR)obj);    
            }
        } catch (Exception e) {
            log.warn("Cannot find VR object for: " + vrName);
        }
        return null;
    }
    
}
