package com.renvorio.pacs.listtext.lta.progress;

import com.renvorio.pacs.core.FactorySelector;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JDialog;

import org.dcm4che3.data.Attributes;

/**
 * Factory for creating {@link IProgressStateManager}s used by the app. Only one is used. Has to be exchanged (via own
 * factory mechanism) to change the manager implementation.
 */
public abstract class ProgressManagerFactory {

   private static ProgressManagerFactory implementation = null;
   private IProgressStateManager manager = null;

   /**
    * Get the progress manager to use. The managed progress states can be retrieved and added using one manager.
    * 
    * @return Created manager or fake implementation
    */
   public static IProgressStateManager getManager() {
      // Lazy creation; the null check is outside the synchronized initialize, so two first callers
      // can both build a factory and the last assignment wins.
      if (implementation == null) {
         initialize();
      }

      return implementation.manager;
   }

   /**
    * Runs during subclass construction, so getProvidersInt must not depend on subclass fields,
    * which are not yet initialized.
    */
   protected ProgressManagerFactory() {
      List<IProgressManagerProvider> providers = getProvidersInt();
      // With no provider registered a do-nothing manager is used, so getManager never returns null
      // from this path.
      if (providers.size() == 0) {
         manager = new ManagerFake();
      }
      else {
         // Only the first provider is used; the list is fetched a second time, so extensions are
         // resolved twice.
         manager = getProvidersInt().get(0).createProgressManager();
      }
   }

   /**
    * Get all {@link IProgressManagerProvider}s registerd.
    * 
    * @return
    */
   protected abstract List<IProgressManagerProvider> getProvidersInt();

   private static synchronized void initialize() {
      Exception ex = null;
      try {
         // FactorySelector supplies the concrete factory class name; it needs a public no-argument
         // constructor.
         Class<?> clazz = Class.forName(FactorySelector.createFactory(ProgressManagerFactory.class.getName()));
         implementation = (ProgressManagerFactory) clazz.getDeclaredConstructor().newInstance();
      }
      catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException | NoSuchMethodException | SecurityException e) {
         // catch for throw below
         ex = e;
      }

      // Any reflection failure becomes an unchecked exception, so getManager either returns a
      // manager or throws.
      if (ex != null) {
         throw new RuntimeException("failed to create factory " + ProgressManagerFactory.class.getName(), ex);
      }

   }

   /**
    * Fallback when no provider exists: states are created but not tracked, and no dialog or
    * running jobs are reported.
    */
   private static class ManagerFake implements IProgressStateManager {

      @Override
      public void addProgressState(ProgressStateModel m) {
      }

      @Override
      public ProgressStateModel createAndAddProgress(String title, String target, Attributes... patients) {
         return new ProgressStateModel(title, target, patients);
      }

      @Override
      public JDialog showNonModalDialog(Component parent, boolean autoclose) {
         return null;
      }

      @Override
      public boolean hasRunningJobs() {
         return false;
      }

   }
}
