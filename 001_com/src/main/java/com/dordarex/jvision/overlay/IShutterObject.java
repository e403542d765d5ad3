/*
 * LRShutter paints the solid shape into a cleared mask and leaves each row's nonzero span
 * unblanked.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

public interface IShutterObject {
     public void paintOutlineShape(BufferedImageHolder img);
     
     public void paintSolidShape(BufferedImageHolder img);
}
