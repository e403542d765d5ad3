/*
 * Builds a color and opacity transfer function from a color lookup table source. It reads the red,
 * green, blue and alpha LUT bytes, switching to segmented palette data when the plain red data is
 * absent. It reads the bytes as 16-bit values and walks them in triples, adding color handles and
 * then alpha handles at accumulated positions, and finishes with one LUT computation.
 */
package com.dordarex.jvision.tf.function;

import com.renvorio.pacs.data.shared.lut.DicomLookupTable;
import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DordarexPaletteColorLUTModule;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

public class TransferFunctionFactory {
    private TransferFunctionFactory() {

    }

    private static char[] bufferToArray(CharBuffer cb) {
        char[] ret = new char[cb.length()];
        for (int i = 0; i < cb.length(); i++) {
            ret[i] = cb.charAt(i);
        }
        return ret;
    }

    public static TransferFunction createTransferFunction(IColorLookupTableSource clts) {
        boolean reverseOrder = false;

        TransferFunction tf = new ColorOpacityFunction("HU", "Test");

        ILookupTable redLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Red);
        ILookupTable greenLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Green);
        ILookupTable blueLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Blue);
        ILookupTable alphaLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Alpha);
        // The second descriptor entry is the first handle position; values above 32767 are made
        // negative by subtracting 65535, so 65000 becomes -535.
        int pos = redLUT.getLUTDescriptor()[1];
        if (pos > 32767) {
            pos -= 65535;
        }
        byte[] redByteArray = ((DicomLookupTable) redLUT).getLUTData();
        byte[] greenByteArray = ((DicomLookupTable) greenLUT).getLUTData();
        byte[] blueByteArray = ((DicomLookupTable) blueLUT).getLUTData();
        byte[] alphaByteArray = ((DicomLookupTable) alphaLUT).getLUTData();

        // Outside this fallback all four arrays must be non-null here, as ByteBuffer.wrap throws
        // NullPointerException on null.
        if (clts instanceof DordarexPaletteColorLUTModule) {
            if (redByteArray == null) {
                DordarexPaletteColorLUTModule lutModule = (DordarexPaletteColorLUTModule) clts;

                // these are Segmented Palette Color Lookup Table Data Attributes which can not be handled with the DicomLookupTable
                // the LUT entries in these LUTs are in reversed order
                alphaByteArray = lutModule.getSegmentedAlphaPaletteColorLookupTableData();
                redByteArray = lutModule.getSegmentedRedPaletteColorLookupTableData();
                greenByteArray = lutModule.getSegmentedGreenPaletteColorLookupTableData();
                blueByteArray = lutModule.getSegmentedBluePaletteColorLookupTableData();
                reverseOrder = true;
            }
        }
        ByteBuffer redBB = ByteBuffer.wrap(redByteArray);
        ByteBuffer greenBB = ByteBuffer.wrap(greenByteArray);
        ByteBuffer blueBB = ByteBuffer.wrap(blueByteArray);
        ByteBuffer alphaBB = ByteBuffer.wrap(alphaByteArray);

        // Wrapped buffers read big-endian by default; segmented data is read low byte first
        // instead.
        if (reverseOrder) {
            redBB.order(ByteOrder.LITTLE_ENDIAN);
            greenBB.order(ByteOrder.LITTLE_ENDIAN);
            blueBB.order(ByteOrder.LITTLE_ENDIAN);
            alphaBB.order(ByteOrder.LITTLE_ENDIAN);
        }
        char[] redB = bufferToArray(redBB.asCharBuffer());
        char[] greenB = bufferToArray(greenBB.asCharBuffer());
        char[] blueB = bufferToArray(blueBB.asCharBuffer());
        char[] alphaB = bufferToArray(alphaBB.asCharBuffer());
        // Green and blue are sized and read by the red length, so their data must be at least as
        // long as red.
        int[] red = new int[redB.length];
        int[] green = new int[redB.length];
        int[] blue = new int[redB.length];
        int[] alpha = new int[alphaB.length];
        for (int i = 0; i < redB.length; i++) {
            red[i] = redB[i] & 0xFFFF;
            green[i] = greenB[i] & 0xFFFF;
            blue[i] = blueB[i] & 0xFFFF;
        }

        // The first value of each triple is not read; the second advances the position and the low
        // byte of the third becomes the channel value, packed as red<<16 | green<<8 | blue. The
        // length must be a multiple of three, or reading i + 2 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < red.length; i += 3) {
            int value = (red[i + 2] & 0xFF) << TransferFunction.SHIFTS[4] |
                        (green[i + 2] & 0xFF) << TransferFunction.SHIFTS[2] |
                        (blue[i + 2] & 0xFF) << TransferFunction.SHIFTS[1];

            // The first handle sits at the descriptor position and later ones add the red step,
            // e.g. a start of -1024 plus a step of 100 places the second handle at -924.
            if (i != 0) {
                pos += red[i + 1];
            }
            tf.addHandle(pos, value, TransferFunction.COLOR);
        }

        pos = alphaLUT.getLUTDescriptor()[1];
        if (pos > 32767) {
            pos -= 65535;
        }

        for (int i = 0; i < alphaB.length; i++) {
            alpha[i] = alphaB[i] & 0xFFFF;
        }

        for (int i = 0; i < alphaB.length; i += 3) {
            int value = alpha[i + 2] & 0xFF;

            if (i != 0) {
                pos += alpha[i + 1];
            }
            tf.addHandle(pos, value, TransferFunction.ALPHA);
        }
        // Computes the lookup table once all color and alpha handles are in.
        tf.recalcLut();
        return tf;
    }

}
