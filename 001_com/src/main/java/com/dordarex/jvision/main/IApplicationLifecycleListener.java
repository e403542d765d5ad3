package com.dordarex.jvision.main;

/**
 * Callback invoked once at application shutdown.
 */
public interface IApplicationLifecycleListener
{
  /**
   * This method is called just before the application shuts down and should be
   * used to finally clean up used resources.
   */
  void applicationShutdown();
}
