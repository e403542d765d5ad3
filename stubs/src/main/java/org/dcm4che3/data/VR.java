/*
 * The project's replacement of org.dcm4che3.data.VR, written from the program's callers.
 * The value representations of DICOM PS3.5 section 6.2: two-letter code, header length in explicit VR,
 * padding byte, and the conversions the callers and this package need.
 */
package org.dcm4che3.data;

import java.util.Date;
import java.util.TimeZone;

import org.dcm4che3.util.DateUtils;

public enum VR {
    AE(Kind.STRING), AS(Kind.STRING), AT(Kind.BINARY), CS(Kind.STRING), DA(Kind.STRING), DS(Kind.STRING),
    DT(Kind.STRING), FD(Kind.BINARY), FL(Kind.BINARY), IS(Kind.STRING), LO(Kind.STRING), LT(Kind.TEXT),
    OB(Kind.BINARY), OD(Kind.BINARY), OF(Kind.BINARY), OL(Kind.BINARY), OV(Kind.BINARY), OW(Kind.BINARY),
    PN(Kind.STRING), SH(Kind.STRING), SL(Kind.BINARY), SQ(Kind.SEQUENCE), SS(Kind.BINARY), ST(Kind.TEXT),
    SV(Kind.BINARY), TM(Kind.STRING), UC(Kind.STRING), UI(Kind.STRING), UL(Kind.BINARY), UN(Kind.BINARY),
    UR(Kind.TEXT), US(Kind.BINARY), UT(Kind.TEXT), UV(Kind.BINARY);

    enum Kind { STRING, TEXT, BINARY, SEQUENCE }

    private final Kind kind;
    private final int code;

    VR(Kind kind) {
        this.kind = kind;
        this.code = (name().charAt(0) << 8) | name().charAt(1);
    }

    /** The two ASCII characters of the VR as one number, first character in the high byte. */
    public int code() {
        return code;
    }

    public static VR valueOf(int code) {
        for (VR vr : values())
            if (vr.code == code)
                return vr;
        // An unknown code gives null in this stub, unlike dcm4che, which logs it and returns UN.
        return null;
    }

    /** 8 or 12: the length of an element header of this VR in explicit VR transfer syntaxes. */
    public int headerLength() {
        switch (this) {
        case OB: case OD: case OF: case OL: case OV: case OW: case SQ: case SV: case UC: case UN: case UR:
        case UT: case UV:
            return 12;
        default:
            return 8;
        }
    }

    public int paddingByte() {
        return this == UI ? 0 : (kind == Kind.STRING || kind == Kind.TEXT) ? ' ' : 0;
    }

    public boolean isStringType() {
        return kind == Kind.STRING || kind == Kind.TEXT;
    }

    /** Text VRs (LT, ST, UT, UR) hold one value that may contain backslashes. */
    public boolean isTextType() {
        return kind == Kind.TEXT;
    }

    public boolean isIntType() {
        switch (this) {
        case IS: case SL: case SS: case SV: case UL: case US: case UV:
            return true;
        default:
            return false;
        }
    }

    /** Whether the value may use the specific character set (other string VRs are plain ASCII). */
    public boolean useSpecificCharacterSet() {
        switch (this) {
        case LO: case LT: case PN: case SH: case ST: case UC: case UT:
            return true;
        default:
            return false;
        }
    }

    /** Bytes per binary value, swapped as a unit when the byte order changes; 1 for no swapping. */
    public int numEndianBytes() {
        switch (this) {
        case AT: case OW: case SS: case US:
            return 2;
        case FL: case OF: case OL: case SL: case UL:
            return 4;
        case FD: case OD: case OV: case SV: case UV:
            return 8;
        default:
            return 1;
        }
    }

    /**
     * Swaps the byte order of a binary value in place (or in a copy if preserve is set) and returns it. AT
     * values swap each 16-bit half of the tag.
     */
    public byte[] toggleEndian(byte[] b, boolean preserve) {
        int n = numEndianBytes();
        if (b == null || n == 1)
            return b;
        byte[] r = preserve ? b.clone() : b;
        for (int i = 0; i + n <= r.length; i += n)
            for (int j = 0; j < n / 2; j++) {
                byte t = r[i + j];
                r[i + j] = r[i + n - 1 - j];
                r[i + n - 1 - j] = t;
            }
        return r;
    }

    /**
     * Parses one DA, DT or TM value (a String, or the valueIndex'th of a String[]) to a Date; returns defVal
     * if there is none. ceil gives the last instant the value stands for.
     */
    public Date toDate(Object value, TimeZone tz, int valueIndex, boolean ceil, Date defVal,
            DatePrecision precision) {
        String s = null;
        if (value instanceof String)
            s = valueIndex == 0 ? (String) value : null;
        else if (value instanceof String[]) {
            String[] ss = (String[]) value;
            s = valueIndex < ss.length ? ss[valueIndex] : null;
        }
        if (s == null || s.isEmpty())
            return defVal;
        switch (this) {
        case DA:
            return DateUtils.parseDA(tz, s, ceil);
        case DT:
            return DateUtils.parseDT(tz, s, ceil, precision);
        case TM:
            return DateUtils.parseTM(tz, s, ceil, precision);
        default:
            throw new UnsupportedOperationException("no date VR: " + this);
        }
    }
}
