/*
 * Gives code access to a VisDisplay2 it can work with.
 */
package com.dordarex.jvision.vis;

public interface IVisDisplayProvider 
{
    VisDisplay2 getDisplay();
}
