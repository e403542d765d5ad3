/*
 * Lists the visual types; each constant carries a name equal to its identifier, and both getName
 * and toString return it.
 */
package com.dordarex.jvision.image;

/**
 * Enumeration of visual types.
 *
 */
public enum VisualTypes {
  CPR("CPR"),
  CUT("CUT"),
  IMAGE("IMAGE"),
  MAMMO2("MAMMO2"),
  MIP("MIP"),
  MPR("MPR"),
  RTVR("RTVR"),
  SEGMENTED3D("SEGMENTED3D"),
  SSD("SSD");

  private String name;

  private VisualTypes(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** name */
  @Override
  public String toString() {
    return this.getName();
  }
}
