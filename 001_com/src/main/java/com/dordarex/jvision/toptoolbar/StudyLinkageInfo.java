/*
 * Keeps, per frame of reference UID, a list of shift vectors tied to plane orientations, with at
 * most one entry per orientation in each list. A display set maps to its key through its frame of
 * reference UID and to its orientation through the plane normal of its first object. Every public
 * method is synchronized on the instance.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

/**
 * Helper class that manages linkage shifts per frame of reference and orientation.
 * 
 * 
 */
public class StudyLinkageInfo {

  /**
   * Equality compares only the normals through VisDisplayData.equalsOrientation, so list removal
   * matches by orientation and ignores the shift.
   */
  private static class Linkage {
    public final Vector3d shift;
    public final Vector3d normal;

    public Linkage(Vector3d shift, Vector3d normal) {
      this.shift = shift;
      this.normal = normal;
    }

    @Override
    public int hashCode() {
      return normal.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof Linkage) {
        return VisDisplayData.equalsOrientation(((Linkage) obj).normal, normal);
      }
      return false;
    }
  }

  private Map<String, List<Linkage>> linkedFrameOfReference = new HashMap<String, List<Linkage>>(5);

  public StudyLinkageInfo() {
  }

  public static String getFrameOfReference(IDisplaySet ds) {
    return ds.getFrameOfReferenceUID();
  }

  private static Vector3d getOrientation(IDisplaySet ds) {
    return ds.getOneObject().getImageInformation().getPlaneNormalUV();
  }

  /**
   * Replaces any entry of the same orientation in that frame: adding shift A then shift B for one
   * normal leaves only B, at the end of the list.
   */
  public synchronized void addLinkage(IDisplaySet ds, Vector3d linkage) {
    String key = getFrameOfReference(ds);
    List<Linkage> list = linkedFrameOfReference.get(key);
    Linkage current = new Linkage(linkage, getOrientation(ds));
    if (list == null) {
      list = new ArrayList<Linkage>();
      linkedFrameOfReference.put(key, list);
    }
    list.remove(current);
    list.add(current);
  }

  /**
   * Returns null when the frame is unknown or when no stored normal matches the set's orientation.
   */
  public synchronized Vector3d getLinked(IDisplaySet ds) {
    String key = getFrameOfReference(ds);
    List<Linkage> list = linkedFrameOfReference.get(key);
    if (list == null) {
      return null;
    }
    Vector3d orientation = getOrientation(ds);
    for (Linkage link : list) {
      if (VisDisplayData.equalsOrientation(link.normal, orientation)) {
        return link.shift;
      }
    }
    return null;
  }

  /**
   * Searches every frame, not only the set's own, removing at most one matching entry from each
   * and returning the keys it removed from; emptied lists stay in the map.
   */
  public synchronized List<String> removeLinkage(IDisplaySet ds) {
    Vector3d orientation = getOrientation(ds);
    List<String> removed = new ArrayList<String>();
    // search linkage with the same orientation
    for (Map.Entry<String, List<Linkage>> entry : linkedFrameOfReference.entrySet()) {
      for (Iterator<Linkage> it = entry.getValue().iterator(); it.hasNext();) {
        Linkage link = it.next();
        if (VisDisplayData.equalsOrientation(link.normal, orientation)) {
          it.remove();
          removed.add(entry.getKey());
          break;
        }
      }
    }
    return removed;
  }
}
