/*
 * The project's replacement of org.dcm4che3.data.SpecificCharacterSet, written from the program's
 * callers. Maps the defined terms of Specific Character Set (0008,0005), PS3.3 C.12.1.1.2, to Java
 * charsets and decodes/encodes string values with them. With ISO 2022 code extensions the Java ISO-2022
 * decoders of the named repertoire are used.
 */
package org.dcm4che3.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SpecificCharacterSet {

    public static final SpecificCharacterSet ASCII = new SpecificCharacterSet(new String[0], StandardCharsets.ISO_8859_1);

    private final String[] codes;
    private final Charset charset;

    private SpecificCharacterSet(String[] codes, Charset charset) {
        this.codes = codes;
        this.charset = charset;
    }

    public static SpecificCharacterSet valueOf(String... codes) {
        if (codes == null || codes.length == 0)
            return ASCII;
        // The first code with a known charset decides, and decode and encode use that one charset
        // for the whole value; dcm4che's class instead switches between all the listed repertoires
        // at ISO 2022 escape sequences.
        Charset cs = null;
        for (String code : codes) {
            cs = charsetOf(code);
            if (cs != null)
                break;
        }
        return new SpecificCharacterSet(codes.clone(), cs != null ? cs : StandardCharsets.ISO_8859_1);
    }

    private static Charset charsetOf(String code) {
        if (code == null)
            return null;
        String name;
        switch (code.trim()) {
        case "ISO_IR 100": case "ISO 2022 IR 100": name = "ISO-8859-1"; break;
        case "ISO_IR 101": case "ISO 2022 IR 101": name = "ISO-8859-2"; break;
        case "ISO_IR 109": case "ISO 2022 IR 109": name = "ISO-8859-3"; break;
        case "ISO_IR 110": case "ISO 2022 IR 110": name = "ISO-8859-4"; break;
        case "ISO_IR 144": case "ISO 2022 IR 144": name = "ISO-8859-5"; break;
        case "ISO_IR 127": case "ISO 2022 IR 127": name = "ISO-8859-6"; break;
        case "ISO_IR 126": case "ISO 2022 IR 126": name = "ISO-8859-7"; break;
        case "ISO_IR 138": case "ISO 2022 IR 138": name = "ISO-8859-8"; break;
        case "ISO_IR 148": case "ISO 2022 IR 148": name = "ISO-8859-9"; break;
        case "ISO_IR 203": case "ISO 2022 IR 203": name = "ISO-8859-15"; break;
        case "ISO_IR 13": case "ISO 2022 IR 13": name = "JIS_X0201"; break;
        case "ISO_IR 166": case "ISO 2022 IR 166": name = "TIS-620"; break;
        case "ISO 2022 IR 87": case "ISO 2022 IR 159": name = "ISO-2022-JP"; break;
        case "ISO 2022 IR 149": name = "EUC-KR"; break;
        case "ISO 2022 IR 58": name = "GB2312"; break;
        case "ISO_IR 192": name = "UTF-8"; break;
        case "GB18030": name = "GB18030"; break;
        case "GBK": name = "GBK"; break;
        default: return null;
        }
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Charset getCharset() {
        return charset;
    }

    public String decode(byte[] b) {
        return new String(b, charset);
    }

    public byte[] encode(String s) {
        return s.getBytes(charset);
    }

    @Override
    public String toString() {
        return String.join("\\", codes);
    }
}
