/*
 * Wraps native PNG decoding behind an object that holds one handle, pio, which decode_init creates
 * from an InputStream. There are two ways to use it: the stream constructor followed by decode1,
 * or the no-argument constructor, then Init, then decode. Both ask native createImage for a
 * five-int header, allocate a matching byte or short buffer inside a mediaLibImage, and have
 * native code fill it. The remaining getters pass the same handle to native code; some cache the
 * arrays they get back and split raw chunk bytes at zero bytes in Java. finalize hands the handle
 * to decode_free.
 */
package com.sun.medialib.codec.png;

import com.sun.medialib.codec.jiio.Util;
import com.sun.medialib.codec.jiio.mediaLibImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The unqualified PNG_sPLT_* ids used below are not declared in this class and are reached through
 * the implemented Constants interface.
 */
public final class Decoder implements Constants {

    /**
     * Stays null until a header passes every check below; each early return resets it to null, so
     * getImage returns null after any rejected header.
     */
    private mediaLibImage image;

    /**
     * Static, so one value is shared by every Decoder; getErrorMessage returns it.
     */
    private static String errorMessage = "";

    /**
     * Opens the handle and sizes the output image but decodes no pixels, so decode1 must follow.
     * As read below, createImage fills dimensions with a type selector at 0, a failure flag at 1,
     * a value passed on unchanged at 2, and width and height at 3 and 4.
     */
    public Decoder(InputStream s) {
        image = null;
        int dimensions[] = new int[5];

        pio = decode_init(s);
        createImage(pio, dimensions);
        // A -1 in slot 1 means createImage produced no usable header, so image stays null.
        if (dimensions[1] == -1) {
            image = null;
            return;
        }

        int width = dimensions[3];
        int height = dimensions[4];
        // Negative sizes, or a product beyond int range, would make the allocation fail or wrap.
        // For example, 70000 x 70000 is 4900000000, which is over 2147483647, so it is rejected.
        if (width < 0 || height < 0
                || (long) width * height > Integer.MAX_VALUE) {
            image = null;
            return;
        }
        int pixels = width * height;

        Object data = null;
        // Selectors 0 and 1 get one byte per pixel. Selector 6 gets a short array of half the
        // pixel count, and the height passed on is halved as well: width 4 and height 10 give 40
        // pixels, so 20 shorts and height 5, with integer division dropping any odd remainder. Any
        // other selector leaves image null.
        switch (dimensions[0]) {
        case 0:
        case 1:
            data = new byte[pixels];
            break;
        case 6:
            data = new short[pixels / 2];
            height = (height / 2);
            break;
        default:
            image = null;
            return;
        }

        // Width comes straight from slot 3 even when the height was halved, and the sixth argument
        // is always 0.
        image = new mediaLibImage(  dimensions[0],
                                    dimensions[1],
                                    dimensions[2],
                                    dimensions[3],
                                    height,
                                    0,
                                    data);
    }

    /**
     * Leaves pio at 0, so Init must run before decode or before any getter that passes pio to
     * native code.
     */
    public Decoder() {
        image = null;
    }

    public mediaLibImage getImage() {
        return image;
    }

    /**
     * Decodes the stream into the image allocated by the constructor.
     */
    public void decode1() throws IOException {

        // Native decode runs on the handle, then SetData is given image and the handle; a 0 result
        // is reported as PNGException. image must already be non-null here, so this call follows a
        // stream constructor that produced one.
        decode(pio);
        if (SetData(image, pio) == 0) {
            throw new PNGException();
        }
    }

    /* 
     * must be used before decode() or createImage()
     */
    public void Init(InputStream s) throws IOException {
        // Stores the handle that decode and every getter below pass to native code.
        pio = decode_init(s);
    }

    /**
     * Does in one call what the stream constructor plus decode1 do. On a rejected header it
     * returns quietly with image null, throws no exception and attempts no pixel decoding.
     */
    public void decode() throws IOException {
        int dimensions[] = new int[5];

        createImage(pio, dimensions);
        if (dimensions[1] == -1) {
            image = null;
            return;
        }

        int width = dimensions[3];
        int height = dimensions[4];
        // Same range check as the constructor, for the same reasons.
        if (width < 0 || height < 0
                || (long) width * height > Integer.MAX_VALUE) {
            image = null;
            return;
        }
        int pixels = width * height;

        Object data = null;
        // Same buffer choice as the constructor, including halving the height for selector 6.
        switch (dimensions[0]) {
        case 0:
        case 1:
            data = new byte[pixels];
            break;
        case 6:
            data = new short[pixels / 2];
            height = (height / 2);
            break;
        default:
            image = null;
            return;
        }

        image = new mediaLibImage(  dimensions[0],
                                    dimensions[1],
                                    dimensions[2],
                                    dimensions[3],
                                    height,
                                    0,
                                    data);

        // Decoding starts only once image exists, because SetData needs it as the target.
        decode(pio);
        if (SetData(image, pio) == 0) {
            throw new PNGException();
        }
    }

    public final void setUnroll(boolean unroll) {
        // Maps the flag to 1 or 0 for native setUnroll.
        if (unroll) {
            setUnroll(pio, 1);
        } else {
            setUnroll(pio, 0);
        }
    }

    /**
     * This getter and the plain ones after it forward straight to native code with no caching, so
     * each call queries the handle again.
     */
    public final int getBitDepth() {
        return getBitDepth(pio);
    }

    public final int getInterlaceMethod() {
        return getInterlaceMethod(pio);
    }

    public final byte[] getPalette() {
        return getPalette(pio);
    }

    public final short[] getHistogram() {
        return getHistogram(pio);
    }

    public final int[] getTransparency() {
        return getTransparency(pio);
    }

    public final int[] getBackground() {
        return getBackground(pio);
    }

    /**
     * Caches the native chromaticity array after the first non-null fetch. A null result is not
     * cached, so later calls ask native code again.
     */
    private int[] cHRMchunk = null;

    /**
     * type picks slot 0 to 7 of the cached array; any other type, or no chunk at all, gives -1.
     */
    public final int getPrimaryChromaticities(int type) {
        if (cHRMchunk == null) {
            cHRMchunk = getChromaticities(pio);
            if (cHRMchunk == null) {
                return -1;
            }
        }
        switch (type) {
        case 0:
            return cHRMchunk[0];
        case 1:
            return cHRMchunk[1];
        case 2:
            return cHRMchunk[2];
        case 3:
            return cHRMchunk[3];
        case 4:
            return cHRMchunk[4];
        case 5:
            return cHRMchunk[5];
        case 6:
            return cHRMchunk[6];
        case 7:
            return cHRMchunk[7];
        default:
            return -1;
        }
    }

    /**
     * Returns the cached array itself, which may be null, so a caller writing into it changes what
     * later calls see.
     */
    public final int[] getAllPrimaryChromaticities() {
        if (cHRMchunk == null) {
            cHRMchunk = getChromaticities(pio);
        }
        return cHRMchunk;
    }

    /**
     * Same caching rule as cHRMchunk, for the physical pixel dimension values.
     */
    private int[] pHYschunk = null;

    /**
     * type 0, 1 or 2 picks a slot; anything else, or no data, gives -1.
     */
    public final int getPhysicalPixelDimensions(int type) {
        if (pHYschunk == null) {
            pHYschunk = getPhysPixelDimensions(pio);
            if (pHYschunk == null) {
                return -1;
            }
        }
        switch (type) {
        case 0:
            return pHYschunk[0];
        case 1:
            return pHYschunk[1];
        case 2:
            return pHYschunk[2];
        default:
            return -1;
        }
    }

    public final int getImageGamma() {
        // Both branches return the native value unchanged, so -1 simply passes through.
        int gamma = getImageGamma(pio);
        if (gamma == -1) {
            return -1;
        } else {
            return gamma;
        }
    }

    public final int getStandardRGB() {
        int stdrgb = getStandardRGB(pio);
        if (stdrgb == -1) {
            return -1;
        } else {
            return stdrgb;
        }
    }

    public final byte[] getSignificantBits() {
        return getSignificantBits(pio);
    }

    public final PNGChunk[] getSuggestedPalette() {
        // Calls native getSuggestedPalette again and again until it returns null, tagging each
        // result with the sPLT code that getSuggestedPaletteParameter tests for. The result holds
        // every non-null result in call order.
        Vector v = new Vector();
        int counter = 0;
        byte[] chunkData;
        while (true) {
            chunkData = getSuggestedPalette(pio);
            if (chunkData == null) {
                break;
            }
            v.add(new PNGChunk(1934642260, chunkData));
            counter++;
        }
        // Copies the raw Vector into a typed array, keeping insertion order.
        PNGChunk[] answer = new PNGChunk[v.size()];
        for (int i = 0; i < answer.length; i++) {
            answer[i] = (PNGChunk) v.get(i);
        }
        return answer;
    }

    public final Object getSuggestedPaletteParameter(PNGChunk chunk,
                                                     int paramID)
    {
        // 1934642260 is the sPLT chunk type
        if (chunk.getID() == 1934642260) {
            // Only chunks carrying the sPLT code are parsed; any other chunk, such as one from
            // getUserData, gives null.
            return getsPLTparam(chunk.getData(), paramID);
        } else {
            return null;
        }
    }

    /**
     * Parses the layout name, zero byte, depth byte, then entries: counter becomes the index of
     * the first zero, the depth byte follows it, and entries start two bytes past the zero. Depth
     * 8 entries are 6 bytes, four one-byte samples then a big-endian two-byte frequency. Depth 16
     * entries are 10 bytes, five big-endian two-byte values. With no zero byte, counter stays 0,
     * the name is empty and byte 1 is read as the depth.
     */
    private Object getsPLTparam(byte[] chunkData,
                                int paramID)
    {
        int counter = 0;
        byte[] depth = new byte[] { 0 };
        byte zero = 0;
        for (int i = 0; i < chunkData.length; i++) {
            if (chunkData[i] == zero) {
                counter = i;
                break;
            }
        }
        // 0: palette name, 1: sample depth, 2..5: red, green, blue, alpha, 6: frequency
        if (paramID == PNG_sPLT_PALETTE_NAME) {
            // Returned before the depth is read, so the name is available even when the depth is
            // invalid; bytes are decoded with the platform default charset.
            return new String(chunkData, 0, counter);
        } else {
            depth[0] = chunkData[counter + 1];
            // Any depth other than 8 or 16 makes every parameter except the name null.
            if (depth[0] != 8 && depth[0] != 16) {
                return null;
            }
            if (paramID == PNG_sPLT_SAMPLE_DEPTH) {
                // Returned as a one-element byte array, not as a Byte.
                return depth;
            } else {
                // starting point for color data
                counter += 2;

                // n - number of colors
                int n;
                // result of extracting
                Object res;

                // n starts as the entry byte count and becomes the entry count only if it divides
                // evenly. Example: name "ab", a zero byte, depth 8, then 12 entry bytes gives
                // counter 2, entries starting at 4, n 12, and 2 entries.
                n = (chunkData.length - counter);
                if (depth[0] == 8) {
                    // A leftover partial entry makes the whole request return null.
                    if (n % 6 != 0) {
                        return null;
                    }
                    n /= 6;
                    if (paramID == PNG_sPLT_FREQUENCY_SAMPLE) {
                        short[] freqs = new short[n];
                        for (int i = 0; i < n; i++) {
                            // Frequency comes from bytes 4 and 5 of each entry, big-endian, so
                            // 0x01 then 0x2C gives 300. Values above 32767 come out negative in
                            // the short.
                            freqs[i] = (short) (((chunkData[counter + 6 * i + 4] & 0x000000ff) << 8)
                                                | (chunkData[counter + 6 * i + 5] & 0x000000ff));
                        }
                        return freqs;
                    } else {
                        // Depth-8 samples are copied as signed bytes, so 200 reads back as -56;
                        // mask with 0xff to get the unsigned value.
                        res = new byte[n];
                        byte[] answer = (byte[]) res;
                        if (paramID == PNG_sPLT_RED_SAMPLE) {
                            for (int i = 0; i < n; i++) {
                                answer[i] = chunkData[counter + 6 * i];
                            }
                            return res;
                        } else if (paramID == PNG_sPLT_GREEN_SAMPLE) {
                            for (int i = 0; i < n; i++) {
                                answer[i] = chunkData[counter + 6 * i + 1];
                            }
                            return res;
                        } else if (paramID == PNG_sPLT_BLUE_SAMPLE) {
                            for (int i = 0; i < n; i++) {
                                answer[i] = chunkData[counter + 6 * i + 2];
                            }
                            return res;
                        } else if (paramID == PNG_sPLT_ALPHA_SAMPLE) {
                            for (int i = 0; i < n; i++) {
                                answer[i] = chunkData[counter + 6 * i + 3];
                            }
                            return res;
                        }
                    }
                } else {
                    // At depth 16 every parameter, frequency included, comes back as short[].
                    // Samples sit at offsets 0, 2, 4 and 6 of each 10-byte entry and frequency at
                    // 8.
                    if (n % 10 != 0) {
                        return null;
                    }
                    n /= 10;
                    res = new short[n];
                    short[] answer = (short[]) res;
                    if (paramID == PNG_sPLT_RED_SAMPLE) {
                        for (int i = 0; i < n; i++) {
                            answer[i] =
                                (short) (((chunkData[counter + 10 * i + 0] & 0x000000ff) << 8)
                                         | (chunkData[counter + 10 * i + 1] & 0x000000ff));
                        }
                        return res;
                    } else if (paramID == PNG_sPLT_GREEN_SAMPLE) {
                        for (int i = 0; i < n; i++) {
                            answer[i] =
                                (short) (((chunkData[counter + 10 * i + 2] & 0x000000ff) << 8)
                                         | (chunkData[counter + 10 * i + 3] & 0x000000ff));
                        }
                        return res;
                    } else if (paramID == PNG_sPLT_BLUE_SAMPLE) {
                        for (int i = 0; i < n; i++) {
                            answer[i] =
                                (short) (((chunkData[counter + 10 * i + 4] & 0x000000ff) << 8)
                                         | (chunkData[counter + 10 * i + 5] & 0x000000ff));
                        }
                        return res;
                    } else if (paramID == PNG_sPLT_ALPHA_SAMPLE) {
                        for (int i = 0; i < n; i++) {
                            answer[i] =
                                (short) (((chunkData[counter + 10 * i + 6] & 0x000000ff) << 8)
                                         | (chunkData[counter + 10 * i + 7] & 0x000000ff));
                        }
                        return res;
                    } else if (paramID == PNG_sPLT_FREQUENCY_SAMPLE) {
                        for (int i = 0; i < n; i++) {
                            answer[i] =
                                (short) (((chunkData[counter + 10 * i + 8] & 0x000000ff) << 8)
                                         | (chunkData[counter + 10 * i + 9] & 0x000000ff));
                        }
                        return res;
                    }
                }
                // Reached for an unrecognized paramID at either depth.
                return null;
            }
        }
    }

    public final PNGChunk[] getUserData() {
        // Same drain-until-null loop as getSuggestedPalette. Native code also writes each chunk's
        // type into chunkID[0], which is read before the next call overwrites it.
        Vector v = new Vector();
        int counter = 0;
        byte[] chunkData;
        int[] chunkID = { 0 };
        while (true) {
            chunkData = getUserData(pio, chunkID);
            if (chunkData == null) {
                break;
            }
            v.add(new PNGChunk(chunkID[0], chunkData));
            counter++;
        }
        PNGChunk[] answer = new PNGChunk[v.size()];
        for (int i = 0; i < answer.length; i++) {
            answer[i] = (PNGChunk) v.get(i);
        }
        return answer;
    }

    public final PNGTextualData[] getTextualData() {
        // Drains three native sources in turn, types 0, 1 and 2, each until null, and splits each
        // payload at zero bytes. Results keep that type order.
        Vector v = new Vector();
        int counter = 0;
        byte[] chunkData;
        int type = 0;
        // String indexing, shared by all chunks
        int sInd = 0;

        // collect tEXt[] chunk data (TEXT)
        while (true) {
            chunkData = getTextualData(pio, type);
            if (chunkData == null) {
                break;
            }
            // keyword finding
            String kw = null;
            String ctx = null;            
            // sInd is shared across all three loops, so if a payload has no zero byte, sInd keeps
            // its value from the previous chunk, or 0 for the first chunk.
            for (int i = 0; i < chunkData.length; i++) {
                if (chunkData[i] == (byte) 0) {
                    sInd = i;
                    break;
                }
            }
            kw = new String(chunkData, 0, sInd);
            // text finding
            sInd += 1;
            // Text starts one byte past the separator: "Title", a zero, then "Hi" gives keyword
            // Title and text Hi.
            ctx = new String(chunkData, sInd, chunkData.length - sInd);
            v.add(new PNGTextualData(kw, ctx));
            counter++;
        }

        type = 1;

        // collect zTXt[] chunk data (ZTXT)
        while (true) {
            chunkData = getTextualData(pio, type);
            if (chunkData == null) {
                break;
            }
            // keyword finding
            String kw = null;
            String ctx = null;            
            for (int i = 0; i < chunkData.length; i++) {
                if (chunkData[i] == (byte) 0) {
                    sInd = i;
                    break;
                }
            }
            kw = new String(chunkData, 0, sInd);
            // text finding
            sInd += 2;
            // Skips two bytes past the keyword's zero; the remaining bytes become text with no
            // decoding here beyond the default charset.
            ctx = new String(chunkData, sInd, chunkData.length - sInd);
            v.add(new PNGTextualData(kw, ctx));
            counter++;
        }

        type = 2;

        // collect iTXt[] chunk data (ITXT)
        while (true) {
            chunkData = getTextualData(pio, type);
            if (chunkData == null) {
                break;
            }

            // KEYWORD finding
            String kw = null; // keyword
            String sTag = null; // language tag
            String rSCtx = null; // translated keyword
            String mCtx = null; // main chunk of textual data 

            for (int i = 0; i < chunkData.length; i++) {
                if (chunkData[i] == (byte) 0) {
                    sInd = i;
                    break;
                }
            }
            kw = new String(chunkData, 0, sInd);

            // sTag finding
            int start = sInd + 3;
            // The language tag starts three bytes past the keyword's zero, skipping the two bytes
            // in between, and runs to the next zero.
            for (int i = start; i < chunkData.length; i++) {
                if (chunkData[i] == (byte) 0) {
                    sInd = i;
                    break;
                }
            }
            sTag = new String(chunkData, start, sInd - start);

            // rSKeyword finding
            start = sInd + 1;
            // The translated keyword runs from one past the tag's zero up to the next zero.
            for (int i = start; i < chunkData.length; i++) {
                if (chunkData[i] == (byte) 0) {
                    sInd = i;
                    break;
                }
            }
            rSCtx = new String(chunkData, start, sInd - start);

            // TEXT finding
            sInd += 1;
            // Everything after the third zero is the main text.
            mCtx = new String(chunkData, sInd, chunkData.length - sInd);

            // The constructor takes the translated keyword before the text and the tag last, an
            // order different from the parse order.
            v.add(new PNGTextualData(kw, rSCtx, mCtx, sTag));
            counter++;
        }
        
        PNGTextualData[] answer = new PNGTextualData[v.size()];
        for (int i = 0; i < answer.length; i++) {
            answer[i] = (PNGTextualData) v.get(i);
        }
        return answer;
    }

    /**
     * Raw profile chunk, cached by the first non-null native fetch and shared by the two profile
     * getters.
     */
    private byte[] iCCPchunk = null;

    static {
        // Runs once when the class loads, before any native method here can be called.
        Util.isCodecLibAvailable();
    }

    public final byte[] getEmbeddedICCProfile() {
        if (iCCPchunk == null) {
            iCCPchunk = getEmbeddedICCProfile(pio);
            if (iCCPchunk == null) {
                return null;
            }
        }
        // Profile bytes start two bytes past the first zero. A 10-byte chunk whose zero is at
        // index 3 gives start 5 and a 5-byte copy. With no zero, start stays 0 and the whole chunk
        // is copied. Each call returns a fresh array, so the cache is never exposed.
        int start = 0;
        for (int i = 0; i < iCCPchunk.length; i++) {
            if (iCCPchunk[i] == 0) {
                start = i + 2;
                break;
            }
        }
        byte[] answer = new byte[iCCPchunk.length - start];
        System.arraycopy(iCCPchunk, start, answer, 0, answer.length);
        return answer;
    }

    public final String getEmbeddedICCProfileName() {
        if (iCCPchunk == null) {
            iCCPchunk = getEmbeddedICCProfile(pio);
            if (iCCPchunk == null) {
                return null;
            }
        }
        // The name is the bytes before the first zero; with no zero, counter stays 0 and the name
        // is empty.
        int counter = 0;
        for (int i = 0; i < iCCPchunk.length; i++) {
            if (iCCPchunk[i] == 0) {
                counter = i;
                break;
            }
        }
        return new String(iCCPchunk, 0, counter);
    }

    public final Calendar getLastModificationTime() {
        byte[] chunkData = getLastModificationTime(pio);
        if (chunkData == null) {
            return null;
        }
        // The year is two big-endian bytes, so 0x01 then 0x00 gives 256.
        int year = ((chunkData[0] & 0x000000ff) << 8)
            | (chunkData[1] & 0x000000ff);
        int month;
        // Months 1 to 12 map to Calendar's zero-based constants; any other value falls back to
        // JANUARY rather than failing.
        switch (chunkData[2]) {
        case  1: month = Calendar.JANUARY;   break;
        case  2: month = Calendar.FEBRUARY;  break;
        case  3: month = Calendar.MARCH;     break;
        case  4: month = Calendar.APRIL;     break;
        case  5: month = Calendar.MAY;       break;
        case  6: month = Calendar.JUNE;      break;
        case  7: month = Calendar.JULY;      break;
        case  8: month = Calendar.AUGUST;    break;
        case  9: month = Calendar.SEPTEMBER; break;
        case 10: month = Calendar.OCTOBER;   break;
        case 11: month = Calendar.NOVEMBER;  break;
        case 12: month = Calendar.DECEMBER;  break;
        default: month = Calendar.JANUARY;   break;
        } // end of switch ()
        // Day, hour, minute and second are taken as signed bytes with no masking or range check; a
        // lenient GregorianCalendar rolls out-of-range values over.
        int date = chunkData[3];
        int hour = chunkData[4];
        int min = chunkData[5];
        int sec = chunkData[6];
        GregorianCalendar answer = new GregorianCalendar();
        // clear() drops the current-time fields, milliseconds included, that the no-argument
        // constructor filled in. The zone is set before set, so the fields are read as GMT.
        answer.clear();
        answer.setTimeZone(TimeZone.getTimeZone("GMT"));
        answer.set(year, month, date, hour, min, sec);
        return answer;
    }

    
    protected void finalize() throws Throwable {
        // Releases the native state for pio when the object is collected; no other method here
        // frees it.
        decode_free(pio); 
    }

    /**
     * Zero until decode_init runs; every native call below takes this value.
     */
    private long pio  = 0;

    /**
     * Each native method takes the handle as an argument rather than reading the field.
     */
    private native long   decode_init (InputStream is);
    private native void   createImage (long pio, int[] dim);
    private native void   decode      (long pio);
    private native int    SetData     (Object data, long pio);

    private native void    setUnroll            (long pio, int unroll);
    private native int     getBitDepth          (long pio);
    private native int     getInterlaceMethod   (long pio);
    private native byte[]  getPalette           (long pio);
    private native short[] getHistogram         (long pio);
    private native int[]   getTransparency      (long pio);
    private native int[]   getBackground        (long pio);
    private native int[]   getChromaticities    (long pio);
    private native int[]   getPhysPixelDimensions(long pio);
    private native int     getImageGamma        (long pio);
    private native int     getStandardRGB       (long pio);
    private native byte[]  getSignificantBits   (long pio);
    private native byte[]  getSuggestedPalette  (long pio);
    private native byte[]  getUserData          (long pio, int [] chID);
    private native byte[]  getTextualData       (long pio, int type);
    private native byte[]  getEmbeddedICCProfile(long pio);
    private native byte[]  getLastModificationTime(long pio);

    private native void decode_free     (long pio);

    /**
     * Static, so it needs no handle.
     */
    public native static String getVersion();

    /**
     * Returns the last error message.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }

} // END Decoder declaration
