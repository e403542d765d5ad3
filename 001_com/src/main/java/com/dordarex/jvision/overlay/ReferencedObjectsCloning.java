package com.dordarex.jvision.overlay;

import javax.swing.JTextArea;

/**
 * Allows correct cloning of referenced objects.
 */
public class ReferencedObjectsCloning
{
    /**
     * Allows correct cloning of arrays.
     *
     * @param array The array to clone.
     *
     * @return The new array, independent of the original one.
     */
    public static double[] clone(final double[] array)
    {
        // Null input gives null back. Elements are copied one by one, so the copy shares no
        // storage with the input.
        if (array == null)
            return null;

        final double[] copy = new double[array.length];

        for (int i = 0; i < array.length; i++)
            copy[i] = array[i];

        return copy;
    }

    /**
     * Allows correct cloning of arrays.
     *
     * @param array The array to clone.
     *
     * @return The new array, independent of the original one.
     */
    public static int[] clone(final int[] array)
    {
        if (array == null)
            return null;

        final int[] copy = new int[array.length];

        for (int i = 0; i < array.length; i++)
            copy[i] = array[i];

        return copy;
    }

    /**
     * Allows correct cloning of arrays.
     *
     * @param array The array to clone.
     *
     * @return The new array, independent of the original one.
     */
    public static String[] clone(final String[] array)
    {
        if (array == null)
            return null;

        // Strings are immutable, so copying the references is enough to make the copy independent.
        final String[] copy = new String[array.length];

        for (int i = 0; i < array.length; i++)
            copy[i] = array[i];

        return copy;
    }

    /**
     * Allows correct cloning of arrays.
     *
     * @param array The array to clone.
     *
     * @return The new array, independent of the original one.
     */
    public static byte[] clone(final byte[] array)
    {
        if (array == null)
            return null;

        final byte[] copy = new byte[array.length];

        for (int i = 0; i < array.length; i++)
            copy[i] = array[i];

        return copy;
    }

    /**
     * Allows correct cloning of JTextArea.
     *
     * @param textArea The text area to clone.
     *
     * @return The new object, independent of the original one.
     */
    public static JTextArea clone(final JTextArea textArea)
    {
        if (textArea == null)
            return null;

        // Only the text and these display properties are copied; listeners, document and other
        // state are not carried over.
        final JTextArea copy = new JTextArea();
        copy.setText(textArea.getText());
        copy.setLineWrap(textArea.getLineWrap());
        copy.setWrapStyleWord(textArea.getWrapStyleWord());
        copy.setOpaque(textArea.isOpaque());
        copy.setForeground(textArea.getForeground());
        copy.setBackground(textArea.getBackground());
        copy.setCaretColor(textArea.getCaretColor());

        return copy;
    }
}
