/*
 * Receives the last modified display set ID and its display data.
 */
package com.dordarex.jvision.patinfo;

import com.dordarex.jvision.vis.VisDisplayData;

public interface ISelectionListener {

    void lastModifiedChanged(int lastModifiedDisplaySetID, VisDisplayData selected);

}
