package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.Collection;
import java.util.List;

import org.dcm4che3.data.PersonName;

/**
 * A patient node that owns its studies and also holds additional objects and keyed objects
 * registered by clients.
 */
public interface IPatientData extends IDataObject {

    /**
     * The isPellet flag is passed through to the implementation unchanged.
     */
    public void addStudy(IStudyData studyData, boolean isPellet);

    public void touchStudy(IStudyData sData);

    /**
     * The destroy flag chooses whether the removed study is only detached or also disposed.
     */
    public IDataObject removeStudy(IStudyData study, boolean destroy);

    public Collection<IStudyData> getStudies();

    public IStudyData getStudy(String idx);

    public IStudyData getStudyByStudyInstanceUID(String studyInstanceUID);

    public IStudyData createStudyData();

    /**
     * Returns the study with this UID, creating and adding it if it does not exist yet.
     */
    public IStudyData getOrCreateStudyData(String studyInstanceUID);

    public ISeriesData getSerie(String id);

    public List<ISeriesData> getSeries();

    public void addAdditionalObjects(IObjectInfo o);

    public void removeAdditionalObjects(List<IObjectInfo> infos);

    public List<IObjectInfo> getAdditionalObjects();

    public void cleanUp();

    public void storeToCache();

    public boolean isHeaderComplete();

    public void notifyStudyLoaded();

    public boolean isPrefetchingLossyImagesEnabled();

    public boolean hasLossyPrefetchedImages();
    
    /**
     * Tracked as a count through updateWorldToWorldTransformCount; this reports whether any
     * transforms are present.
     */
    public boolean existsWorldToWorldTransforms();
    
    public void updateWorldToWorldTransformCount(int count);

    /**
     * This method registers an object for the patient object. The registration can be removed with
     * {@link #unregisterObject(String, Class)}. In order to prevent registering an object over another object, keys
     * must be unique to prevent this situation.
     */
    public <U> U registerObject(String key, Class<U> c, U object);

    /**
     * Registered objects are looked up by key and class together, so unregistering must pass the
     * same pair that was used to register.
     */
    public <U> void unregisterObject(String key, Class<U> c);

    public <U> U getRegisteredObject(String key, Class<U> c);

    /**
     * Returns the patient name value.
     */
    public PersonName getPatientName();

}
