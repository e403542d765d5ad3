/*
 * Describes a study node between a parent patient and its series: it adds, removes, looks up and
 * creates series, and reports load, completion, seen and diagnosed state. Status listeners can be
 * registered and removed, and the study also exposes SUV data, a key image manager and
 * presentation-state providers. It combines the disposal, image container and study contracts, and
 * its attribute set is the DICOM object itself.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.ISUVStudyData;
import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.tools.IDisposable;

import java.util.List;

import javax.swing.Action;

import org.dcm4che3.data.Attributes;

public interface IStudyData extends IDataObject, IDisposable, IImageContainer, IStudy {

    /**
     * The default returns what getDicomObject returns, so both accessors give the same attributes
     * unless an implementation overrides this.
     */
    default Attributes getAttributes() {
        return getDicomObject();
    }

    public void addSeries(ISeriesData serie);

    public IDataObject removeSeries(ISeriesData series);

    public List<ISeriesData> getSeries();

    public ISeriesData getSeries(String seriesInstanceUID);

    public void setParent(IPatientData patientData);

    public IPatientData getParent();

    public FramePresentationStateProviderContainer getFramePresentationStateProviderContainer();

    public ISeriesData createSeriesData(String seriesInstanceUID);

    public boolean isSeen();

    public boolean isDiagnosed();

    /**
     * @return false if there are other subsequent images that should be received
     */
    public boolean isStudyComplete();

    public void setStudyIncomplete();

    public List<Action> getAvailableNewStudyStates();

    public int getNumberOfLoadedFrames();

    public void setSUVData(ISUVStudyData suvData);

    public ISUVStudyData getSUVData();

    public void cleanUp();

    /**
     * Listeners registered here implement IStudyStatusListener, whose single callback receives the
     * study whose state changed.
     */
    public void addListener(IStudyStatusListener listener);

    public void removeListener(IStudyStatusListener listener);

    public void notifySeriesLoaded();

    public boolean isStudyLoaded();

    public boolean isHeaderComplete();

    public boolean isIncludedInStudyMonitoring();

    public KeyImageManager getKeyImageManager();

    public void displayed();

}
