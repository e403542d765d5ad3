package com.renvorio.pacs.listtext.lta.progress;

/**
 * Provider for {@link IProgressStateManager}s. Need to be registered via the extension point
 * "com.renvorio.pacs.listtext.integration.ProgressManager". If not factory is registered graphical progress bars are not
 * displayed. <br>
 * One provider is created using the factory mechanism. This creates one manager used for managing progress states. Use
 * this manager for both adding and retrieving progress states.
 */
public interface IProgressManagerProvider {

   /**
    * Extension point. Just a constant.
    */
   public static final String EXT_PT = "com.renvorio.pacs.listtext.integration.ProgressManager";

   /**
    * Create a new progress manager
    * 
    * @return
    */
   public IProgressStateManager createProgressManager();
}
