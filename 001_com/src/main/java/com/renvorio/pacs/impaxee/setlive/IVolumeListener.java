package com.renvorio.pacs.impaxee.setlive;

/**
 * This is the volume listener interface.
 */
public interface IVolumeListener {

  /**
   * Called when a volume has been added.
   */
  void volumeAdded();
}
