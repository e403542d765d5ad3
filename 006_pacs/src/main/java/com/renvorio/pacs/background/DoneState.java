package com.renvorio.pacs.background;

/**
 * Final outcome of a scheduled task; only SUCCESS reports isSuccess as true.
 */
public enum DoneState {

  SUCCESS(true), FAILED(false), CANCELED(false);

  private final boolean isSuccess;

  private DoneState(boolean isSuccess) {
    this.isSuccess = isSuccess;
  }

  /**
   * Whether the task was successful from a non human point of view.
   * <p>
   * The definition of success is very task specific, but canceled and failed always mean not success. 
   * </p>
   */
  public boolean isSuccess() {
    return this.isSuccess;
  }

};
