/*
 * Maps font specifications of the config model to java.awt.Font objects, reusing one AWT instance
 * per specification. The name/style/size overloads first build a model Font key, turning AWT style
 * bits into the model style enum. They then defer to the key overload, which looks in a static
 * cache and builds and stores a new AWT font only on a miss.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.mappingfonts.model.enums.FontStyle;

import java.util.Hashtable;
import java.util.Map;

public abstract class AwtFontFactory {

    /**
     * Static, so it lasts as long as the class and is shared by every caller; entries are only
     * ever added, never removed.
     */
    private static final Map<Font, java.awt.Font> fontCache = new Hashtable<>();

    public static java.awt.Font getFont(java.awt.Font font, int size) {
        return getFont(createModelFont(font.getName(), font.getStyle(), size));
    }

    public static java.awt.Font getFont(String name, int style, int size) {
        return getFont(createModelFont(name, style, size));
    }

    public static java.awt.Font getFont(Font fontSpec) {
        if (fontSpec == null) {
            return null;
        }
        java.awt.Font o = fontCache.get(fontSpec);
        if (o == null) {
            o = new java.awt.Font(fontSpec.getName(), awtStyleForModelStyle(fontSpec.getStyle()), fontSpec.getSize().intValue());
            fontCache.put(fontSpec, o);
        }
        return o;
    }

    public static int awtStyleForModelStyle(FontStyle modelStyle) {
        return modelStyle == null || modelStyle == FontStyle.PLAIN ? java.awt.Font.PLAIN : modelStyle == FontStyle.BOLD ? java.awt.Font.BOLD
                : modelStyle == FontStyle.ITALIC ? java.awt.Font.ITALIC
                        : modelStyle == FontStyle.BOLD_ITALIC ? java.awt.Font.BOLD | java.awt.Font.ITALIC : java.awt.Font.PLAIN;
    }

    private static Font createModelFont(String name, int style, int size) {
        Font key = new Font();
        key.setSize(size);
        key.setName(name);
        // Only the exact masks BOLD, ITALIC and BOLD|ITALIC (1, 2 and 3) map to styled values, so
        // PLAIN or any other bit pattern becomes PLAIN; e.g. 3 becomes BOLD_ITALIC, which
        // awtStyleForModelStyle turns back into 1|2 = 3.
        key.setStyle(style == java.awt.Font.BOLD ? FontStyle.BOLD : style == java.awt.Font.ITALIC ? FontStyle.ITALIC : style
                == (java.awt.Font.BOLD | java.awt.Font.ITALIC) ? FontStyle.BOLD_ITALIC : FontStyle.PLAIN);
        return key;
    }
}
