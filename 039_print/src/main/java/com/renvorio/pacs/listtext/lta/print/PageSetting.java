/*
 * Holds an immutable page width and height; INCH2MM gives millimetres per inch, so 8 inches is
 * 203.2 mm.
 */
package com.renvorio.pacs.listtext.lta.print;

public class PageSetting {
    public static final double INCH2MM = 25.4;
    public final double width;
    public final double height;

    public PageSetting(double width, double height) {
        this.width = width;
        this.height = height;
    }

}
