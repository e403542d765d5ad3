/*
 * Callback that receives a selector node's new active child index.
 */
package com.dordarex.jvision.renderer;

public interface SelectorNodePositionListener {

    public void selectorNodeIndexChanged(int newPos);

}
