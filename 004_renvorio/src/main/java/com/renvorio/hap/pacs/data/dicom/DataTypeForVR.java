package com.renvorio.hap.pacs.data.dicom;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.dcm4che3.data.VR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps each dcm4che VR to the Java class its values are read as; a VR listed under no constant
 * gets null from getDataType.
 */
public enum DataTypeForVR {

  STRING(String.class, VR.AE, VR.AS, VR.CS, VR.LO, VR.LT, VR.OB, VR.OW, VR.PN, VR.SH, VR.SQ,
      VR.ST, VR.UI, VR.UN, VR.UT),

  INTEGER(Integer.class, VR.IS, VR.SL, VR.SS, VR.UL, VR.US),

  FLOAT(Double.class, VR.DS, VR.FL, VR.FD, VR.OF),

  DATE(Date.class, VR.DA),

  TIME(Time.class, VR.TM),

  DATETIME(Date.class, VR.DT);

  private final Class<?> valueClass;
  private final VR[] valueRepresentations;

  /**
   * Filled once in the static block; a VR listed under two constants makes class initialisation
   * fail with IllegalArgumentException.
   */
  private static final Map<VR, DataTypeForVR> VR_TO_DATATYPE_MAP;
  static {
    VR_TO_DATATYPE_MAP = new EnumMap<>(VR.class);
    for (final DataTypeForVR vr : values())
      for (final VR vr1 : vr.valueRepresentations)
        if (VR_TO_DATATYPE_MAP.containsKey(vr1))
          throw new IllegalArgumentException(
              "Each value representation can only be associated with one data type! VR: " + vr1);
        else
          VR_TO_DATATYPE_MAP.put(vr1, vr);
  }

  /**
   * Marker type so TM values can be told apart from DA and DT, which both use Date.
   */
  public class Time extends Date {
    private static final long serialVersionUID = 172241262274763636L;
  }

  private static final Logger log = LoggerFactory.getLogger(DataTypeForVR.class);

  DataTypeForVR(final Class<?> clazz, final VR... valueRepresentations) {
    valueClass = clazz;
    this.valueRepresentations = valueRepresentations;
  }

  public Class<?> getValueClass() {
    return valueClass;
  }

  public static final DataTypeForVR getDataType(final VR vr) {
    return VR_TO_DATATYPE_MAP.get(vr);
  }

  /**
   * Looks for the {@code VR}-{@code static field} specified with {@code vrName}
   * and returns the {@code DataTypeForVR} value for it.
   * 
   * @param vrName
   *          The name of the VR-constant, e.g. "{@code AE}".
   * @return The DataTypeForVR that corresponds with the VR, that is specified
   *         by {@code vrName}, or {@code null} if there is none.
   */
  public static final DataTypeForVR getDataType(final String vrName) {
    final Field declaredField;
    try {
      // Only public fields of VR are found, and the name is case sensitive; an unknown name throws
      // NoSuchFieldException, which is logged and yields null.
      declaredField = VR.class.getField(vrName);

      final Object object = declaredField.get(null);
      // Guards against a public static field of VR that is not itself a VR constant.
      if ( !(object instanceof VR)) {
        return null;
      }
      final VR vr = (VR) object;
      return getDataType(vr);

    } catch (final Exception e) {
      log.warn("Cannot find VR object for: {}", vrName);
      return null;
    }
  }

}
