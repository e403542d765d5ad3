/*
 * Keeps, per SOP Class UID, an ordered set of Transfer Syntax UIDs, and turns it into dcm4che
 * TransferCapability lists for the SCP or SCU role. Entries are built with the add, set and merge
 * methods and trimmed with the remove methods, and all of them work on the single map field. A
 * null class UID key acts as a default: lookups for an unknown class fall back to its set, while
 * class listings, merges and capability lists skip it.
 */
package com.renvorio.pacs.data.shared.dicom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.net.TransferCapability;

public class UIDMap
{
  /**
   * Key is the class UID, or null for the default set; sets made by the add methods keep insertion
   * order.
   */
  private Map<String, Set<String>> map = new HashMap<>();

  public UIDMap()
  {
  }

  public void addTransferSyntaxUID(IPresentationContextData pd)
  {
    String cuid = pd.getSOPClassUID();
    String tsuid = pd.getTransferSyntaxUID();

    // Pairs missing either UID are dropped without notice.
    if(cuid != null && tsuid != null)
      addTransferSyntaxUID(cuid, tsuid);
  }

  public void addTransferSyntaxUID(String cuid, String tsuid)
  {
    Set<String> tsuids = map.get(cuid);

    if(tsuids == null)
    {
      // LinkedHashSet keeps the order in which syntaxes were added, and that is the order of the
      // arrays handed out later.
      tsuids = new LinkedHashSet<>();
      map.put(cuid, tsuids);
    }
    tsuids.add(tsuid);
  }

  public void addTransferSyntaxUIDs(String cuid, String[] tsuids)
  {
    addTransferSyntaxUIDs(cuid, Arrays.asList(tsuids));
  }

  public void addTransferSyntaxUIDs(String cuid, Collection<String> tsuids)
  {
    Set<String> tsuidSet = map.get(cuid);

    if(tsuidSet == null)
    {
      tsuidSet = new LinkedHashSet<>();
      map.put(cuid, tsuidSet);
    }

    // Elements are copied into this map's own set, so the caller's collection is not kept.
    tsuidSet.addAll(tsuids);
  }

  public void addTransferSyntaxUIDs(List<String> cuids, Collection<String> tsuids)
  {
    for(String cuid : cuids)
    {
      addTransferSyntaxUIDs(cuid, tsuids);
    }
  }

  public void setTransferSyntaxUIDs(String cuid, Set<String> tsuids)
  {
    // The given set is stored as is and replaces any earlier one, so later adds for this class
    // change the caller's set too.
    map.put(cuid, tsuids);
  }

  public void addClassUID(String cuid)
  {
    if(!map.containsKey(cuid))
      map.put(cuid, new HashSet<String>());
  }

  public void addUIDMap(UIDMap uidMap)
  {
    for(String cuid : uidMap.getClassUIDs())
    {
      addTransferSyntaxUIDs(cuid, uidMap.getTransferSyntaxUIDs(cuid));
    }
  }

  public void replaceByUIDMap(UIDMap uidMap)
  {
    // Without this check, clear() would empty the source before it is copied, leaving this map
    // empty.
    if(uidMap == this)
      return;

    // The source's null-key default is not copied, because getClassUIDs leaves it out.
    map.clear();
    for(String cuid : uidMap.getClassUIDs())
    {
      addTransferSyntaxUIDs(cuid, uidMap.getTransferSyntaxUIDs(cuid));
    }
  }

  /**
   * Returns a Set of TransferSyntaxUIDs (String) for the requested SOP Class
   * UID. If this map does not include a set for the requested SOP Class UID
   * itself the returned collection may be the TSuids for the null cuid.
   * 
   * @param cuid
   *          the SOP Class UID.
   * @return the TransferSyntaxUIDs, or null if there are none.
   */
  public Set<String> getTransferSyntaxUIDs(String cuid)
  {
    Set<String> tsuids = map.get(cuid);

    if(tsuids == null)
      tsuids = map.get(null);
    return tsuids;
  }

  public String[] getTransferSyntaxUIDArray(String cuid)
  {
    Set<String> tsuids = getTransferSyntaxUIDs(cuid);

    if(tsuids == null)
      return null;

    return tsuids.toArray(new String[tsuids.size()]);
  }

  public void removeTransferSyntaxUID(String cuid, String tsuid)
  {
    if(!map.containsKey(cuid))
      return;

    // Removing the last syntax drops the class: class X with {A}, minus A, is removed, so lookups
    // for X then fall back to the null-key set.
    map.get(cuid).remove(tsuid);
    if(map.get(cuid).isEmpty())
      map.remove(cuid);
  }

  public void removeTransferUIDs(String cuid, String[] tsuids)
  {
    for(String tsuid : tsuids)
      removeTransferSyntaxUID(cuid, tsuid);
  }

  public void removeClassUID(String cuid)
  {
    map.remove(cuid);
  }

  public Collection<String> getClassUIDs()
  {
    List<String> cuids = new ArrayList<>(map.size());
    for(String cuid : map.keySet())
    {
      if(cuid != null)
        cuids.add(cuid);
    }

    return cuids;
  }

  public List<TransferCapability> getTransferCapabilitiesSCP()
  {
    return getTransferCapabilities(true);
  }

  public List<TransferCapability> getTransferCapabilitiesSCU()
  {
    return getTransferCapabilities(false);
  }

  private List<TransferCapability> getTransferCapabilities(boolean scp)
  {
    // Order follows the HashMap's key order; nothing is sorted here.
    List<String> sortedCuids = new ArrayList<>(map.keySet());
    List<TransferCapability> transferCapabilities = new ArrayList<>();

    for(String cuid : sortedCuids)
    {
      if(cuid == null)
        continue;

      // The first argument is the common name, left null; each class gets its own syntax array.
      TransferCapability transferCapability = new TransferCapability(null, cuid, scp ? TransferCapability.Role.SCP : TransferCapability.Role.SCU, getTransferSyntaxUIDArray(cuid));
      transferCapabilities.add(transferCapability);
    }
    return transferCapabilities;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    for(Map.Entry<String, Set<String>> entry : map.entrySet())
    {
      sb.append(entry.getKey());
      sb.append('\n');

      for(String tsuid : entry.getValue())
      {
        sb.append("  ");
        sb.append(tsuid);
        sb.append('\n');
      }
    }

    return sb.toString();
  }
}
