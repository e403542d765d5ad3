/*
 * Resolves three overlay colors once, at class load, from configuration and exposes them as
 * constants. The static block asks GuiUtil whether the monitor shows color and reads either the
 * color keys or the monochrome keys. On any exception it falls back to fixed RGB defaults and logs
 * the error.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;

public class OverlayConfig {

  private static final ALogger log = ALogger.getLogger(OverlayConfig.class);

  public static final boolean useOutlineFont = true;
  public static final Color mappingColor;
  public static final Color highlightColor;
  public static final Color inputColor;

  static {
    // These temporaries let each final field be assigned exactly once after the try/catch, which
    // definite-assignment rules would reject if done in both the try and the catch.
    Color mappingColor0;
    Color highlightColor0;
    Color inputColor0;

    try {
      int c;
      if (GuiUtil.isOnColorMonitor()) {
        // The configured value is cast to double, truncated to int and used as packed 0xRRGGBB.
        // new Color(int) ignores the top byte, so the color is always opaque.
        c = (int) (double) (Config.impaxee.jvision.MAPPING.MappingColor.get());
        mappingColor0 = new Color(c);

        c =
            (int) (double) (Config.impaxee.jvision.MAPPING.HighlightColor
                .get());
        highlightColor0 = new Color(c);

        c = (int) (double) (Config.impaxee.jvision.MAPPING.InputColor.get());
        inputColor0 = new Color(c);
      } else {
        log.info("Monochrome Monitor!");
        c =
            (int) (double) (Config.impaxee.jvision.MAPPING.MappingColor_mono
                .get());
        mappingColor0 = new Color(c);

        c =
            (int) (double) (Config.impaxee.jvision.MAPPING.HighlightColor_mono
                .get());
        highlightColor0 = new Color(c);

        c =
            (int) (double) (Config.impaxee.jvision.MAPPING.InputColor_mono
                .get());
        inputColor0 = new Color(c);
      }
    } catch (Exception e) {
      // These defaults are used for all three colors whenever any read above throws, including one
      // that succeeded before the failure.
      mappingColor0 = new Color(192, 192, 192);
      highlightColor0 = new Color(255, 192, 64);
      inputColor0 = new Color(255, 192, 64);

      log.error("error", e);
    }

    mappingColor = mappingColor0;
    highlightColor = highlightColor0;
    inputColor = inputColor0;

  }
}
