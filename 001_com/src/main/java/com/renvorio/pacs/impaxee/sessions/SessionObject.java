/*
 * Identifies one DICOM object in a session by series and instance UID, with a per-session object
 * UID made fresh whenever it is built from loaded data, and carries study and SOP class UID in
 * memory. Only the session object UID, series UID and instance UID pass through write and read, in
 * that order, so an object read from a stream has no class UID and a null study UID.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.dordarex.base.data.IObjectData;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import org.dcm4che3.util.UIDUtils;

public class SessionObject {

  private String sessionObjUID;
  private String seriesUID;
  private String instanceUID;
  private String studyUID;
  private String classUID;

  private SessionObject() {
  }

  public SessionObject(IObjectData od) {
    this();
    initFrom(od);
  }

  public SessionObject(DataInputStream in) throws IOException {
    this();
    read(in);
  }

  SessionObject(ILoadableInfo obj) {
    this();
    // Each construction from data gets a new session object UID; cloneForSave is the path that
    // keeps an existing one.
    this.sessionObjUID = UIDUtils.createUID();
    this.seriesUID = obj.getSeriesUID();
    this.instanceUID = obj.getSOPInstanceUID();
    this.studyUID = obj.getStudyUID();
    this.classUID = obj.getSOPClassUID();
  }

  public void initFrom(IObjectData od) {
    sessionObjUID = UIDUtils.createUID();
    // The series UID comes from the parent of the object data and the study UID from its
    // grandparent.
    seriesUID = od.getParent().getSeriesInstanceUID();
    instanceUID = od.getSOPInstanceUID();
    studyUID = od.getParent().getParent().getStudyInstanceUID();
    classUID = od.getSOPClassUID();
  }

  void write(DataOutput out) throws IOException {
    out.writeUTF(getSessionObjUID());
    out.writeUTF(getSeriesUID());
    out.writeUTF(getInstanceUID());
  }

  public void read(DataInputStream in) throws IOException {
    sessionObjUID = in.readUTF();
    seriesUID = in.readUTF();
    instanceUID = in.readUTF();
    studyUID = null;
  }

  public String getStudyUID() {
    return studyUID;
  }
  
  public String getClassUID() {
    return classUID;
  }

  public String getInstanceUID() {
    return instanceUID;
  }
  
  public String getSessionObjUID() {
    return sessionObjUID;
  }
  
  public String getSeriesUID() {
    return seriesUID;
  }

  @Override
  public boolean equals(Object o) {
    if(!(o instanceof SessionObject)) {
      return false;
    }
    SessionObject so = (SessionObject) o;
    // Equality ignores the session object UID, study UID and class UID, so two objects for the
    // same series and instance are equal even when captured separately; hashCode uses the same two
    // fields.
    if(!seriesUID.equals(so.seriesUID)) return false;
    if(!instanceUID.equals(so.instanceUID)) return false;
    return true;
  }
  
  @Override
  public int hashCode() {
    return seriesUID.hashCode() ^ instanceUID.hashCode();
  }

  /**
   * Copies all five fields as they are, including the existing session object UID.
   */
  public SessionObject cloneForSave() {
    SessionObject s = new SessionObject();
    s.sessionObjUID = this.sessionObjUID;
    s.seriesUID = this.seriesUID;
    s.instanceUID = this.instanceUID;
    s.classUID = this.classUID;
    s.studyUID = this.studyUID;
    return s;
  }
}
