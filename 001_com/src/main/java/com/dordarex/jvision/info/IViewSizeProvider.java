/*
 * Reports the width and height of the view as integers.
 */
package com.dordarex.jvision.info;

public interface IViewSizeProvider {

    int getViewWidth();

    int getViewHeight();

}
