/*
 * Callback invoked with the study whose state has changed.
 */
package com.dordarex.base.data;

public interface IStudyStatusListener {

    public void studyStateChanged(IStudyData studyData);

}
