package com.renvorio.pacs.data.shared.dicom;

import java.util.Set;

/**
 * The interface {@link IUIDConfiguration}. <br>
 * 
 */
public interface IUIDConfiguration
{
  /**
   * Checks whether the UID is of the given type.
   * 
   * @param uid
   *          the UID as string.
   * @param type
   *          the UID type to check.
   * @return true if the UID is of the given type, otherwise false.
   */
  public boolean isType(String uid, UIDType type);

  /**
   * Returns the base UID type.
   * 
   * @param uid
   *          the UID as string.
   * @return the base UID type.
   */
  public UIDType getBaseType(String uid);

  /**
   * Returns all Image SOP Class TransferSyntaxUIDs.
   * 
   * @return all Image SOP Class TransferSyntaxUIDs.
   */
  public Set<String> getImageTransferSyntaxUIDs();

  /**
   * Returns all Video SOP Class TransferSyntaxUIDs.
   * 
   * @return all Video SOP Class TransferSyntaxUIDs.
   */
  public Set<String> getVideoTransferSyntaxUIDs();
}
