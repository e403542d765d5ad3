/*
 * Restores a View's zoom, passed as any object, and its viewport center.
 */
package com.dordarex.jvision.image.fithandler;

import com.dordarex.jvision.image.View;

public interface IViewportRestoreHandler
{
    void restoreZoom(View view, Object zoom);

    void restoreViewportCenter(View view, double centerX, double centerY);
}
