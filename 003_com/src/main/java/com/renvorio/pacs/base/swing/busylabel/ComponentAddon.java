package com.renvorio.pacs.base.swing.busylabel;

/**
 * This addon is responsible for initialization and uninitialization of all it's
 * addees for a component.
 */
public interface ComponentAddon
{

  /**
   * Initialize all addees.
   * 
   * @param addons
   */
  public void initialize(LookAndFeelAddons addons);

  /**
   * Uninitialize all addees.
   * 
   * @param addons
   */
  public void uninitialize(LookAndFeelAddons addons);

  /**
   * @return the component name which is addons for.
   */
  public String getName();

}
