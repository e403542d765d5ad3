/*
 * Narrow view that exposes the horizontal screen pixel size and the current spacing definition.
 */
package com.dordarex.jvision.info;

import com.dordarex.jvision.image.fithandler.SpacingDef;

public interface IPixelSizeProvider {

    double getScreenPixelSizeX();

    SpacingDef getCurrentSpacingDef();
    
}
