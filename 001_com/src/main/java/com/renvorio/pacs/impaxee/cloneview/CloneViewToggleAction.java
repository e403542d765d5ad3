/*
 * Runs an optional helper program that mirrors one or two viewer screens, toggled on and off by
 * this action. On the first perform it checks the license, writes CloneView.class from the
 * classpath into the platform configuration directory and starts a separate JVM that runs it. The
 * ScreenListener wraps that process: it sends screen bounds to the process's stdin on every move
 * or resize, and a daemon thread reads window positions back from its stdout into configuration.
 * When that output ends, the thread clears the shared static listener, releases the license and
 * fires a selection change. A second perform or an application shutdown destroys the process.
 */
package com.renvorio.pacs.impaxee.cloneview;

import com.renvorio.pacs.base.lic.ILicense;
import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.Platform;

public class CloneViewToggleAction extends SelectablePAction implements IEventListener{
  
    private static final String ID = "SCREEN_CAST"; //$NON-NLS-N$
    
    private static final ALogger log = ALogger.getLogger(CloneViewToggleAction.class);
    
    /**
     * Shared by all instances; non-null means a helper process was launched and has not yet been
     * seen to end.
     */
    private static ScreenListener screenListener;
    
    public String getID(){
      return ID;
    }

    public String getGroupName() {
      return PAction.GENERAL_GROUP;
    }

    public String getCaption() {
      return Messages.getString("CloneViewToggleAction.Caption");
    }

    public String getToolTipText() {
      return Messages.getString("CloneViewToggleAction.ToolTip");
    }

    /**
     * If the helper is already running, only destroys it and returns; the static field is cleared
     * later by the reader thread. Returns false only when no license is found; an IOException is
     * logged and still returns true.
     */
    public boolean perform(Component uiComponent) {
      notifyActionPerformed();
      if (screenListener != null) {
    	screenListener.shutdown();
        return true;
      }
      
      try {
        ILicense license = LicenseManager.getInstance().getLicense("CLONE_VIEW"); //$NON-NLS-1$
        if (license == null) {
      	  log.warn("No valid license for IMPAX CloneView found.");
      	  return false;
        }
    	// The configuration directory is also the child's working directory and its "." classpath,
    	// so the child JVM loads the class from this copy.
    	storeToTemp(getClass().getClassLoader().getResourceAsStream("/CloneView.class"), new File(Platform.getConfigurationLocation().getURL().getFile() + File.separator + "CloneView.class"));

        List<String> params = new ArrayList<>();
        // Each saved location is split on commas, so "0,0,800,600" becomes four separate
        // command-line arguments, in the form written back by run().
        String[] pos1 = Config.impaxee.workstation.MONITORS.CloneView.LastLocation1.get().split(",");
        String[] pos2 = Config.impaxee.workstation.MONITORS.CloneView.LastLocation2.get().split(",");

        params.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + (SystemUtils.IS_OS_WINDOWS ? "javaw.exe" : "java"));

        params.add("-Xms128m");
        params.add("-Xmx128m");
        params.add("-cp");
        params.add(".");
        params.add("CloneView");

        // Arguments after the class name are the quality value, then four position values for each
        // enabled monitor, monitor 1 first.
        params.add(Long.toString(Config.impaxee.workstation.MONITORS.CloneView.Quality.get()));

        if (Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()) {
          params.addAll(Arrays.asList(pos1));
        }

        if (Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get()) {
          params.addAll(Arrays.asList(pos2));
        }

        ProcessBuilder pb = new ProcessBuilder(params);
        pb.directory(new File(Platform.getConfigurationLocation().getURL().getFile()));
        // Only stderr is inherited; stdin and stdout stay piped so ScreenListener can talk to the
        // child.
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = pb.start();

        // The constructor already sends the initial bounds; init must run after this assignment
        // because it registers the static field as the component listener.
        screenListener = new ScreenListener(process);
        screenListener.init();
      } catch (IOException e) {
    	log.error("CloneView failed", e);
      }
      return true;
    }

    
    /**
     * Replaces any existing file with the full resource content, then closes both streams.
     */
    private void storeToTemp(InputStream resource, File outputFile) throws IOException {
      if (outputFile.exists()) {
    	  outputFile.delete();
      } 
      OutputStream o = Files.newOutputStream(outputFile.toPath());
      StreamUtil.copyStreamSimple(resource, o);
      o.flush();
      o.close();
      resource.close();
    }

    /**
     * Listens to the viewer screens and keeps the helper process informed of their bounds, while
     * its own thread consumes the helper's output.
     */
    private class ScreenListener implements ComponentListener, Runnable{

      private Process subProgramm = null;
      private PrintStream outputStream = null;
      private BufferedReader reader = null;

      public ScreenListener(Process process) {
        this.subProgramm = process;
        outputStream = new PrintStream(subProgramm.getOutputStream());
        reader = new BufferedReader(new InputStreamReader(subProgramm.getInputStream()));
        notifySize();
      }

      public void init(){
    	List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
        if (Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()){
          screens.get(0).addComponentListener(screenListener);
        }

        // The second screen is watched only if it exists.
        if (Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get() && screens.size() > 1){
          screens.get(1).addComponentListener(screenListener);
        }
		// Daemon thread, so it does not keep the JVM alive; run() blocks on the child's stdout.
		Thread t = new Thread(this, "CloneView");
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
      }

      public void componentResized(ComponentEvent e) {
        notifySize();
      }

      public void componentMoved(ComponentEvent e) {
        notifySize();
      }

      /**
       * Setting subProgramm to null makes repeated calls do nothing.
       */
      public void shutdown(){
    	if (subProgramm != null){
          try{
    	    subProgramm.destroy();
          } catch (Exception e){
        	log.warn( "Could not terminate copying process", e); //$NON-NLS-1$
          }
    	  subProgramm = null;
    	}
      }

      @SuppressWarnings("unused")
	public void componentShown(ComponentEvent e) {}

      @SuppressWarnings("unused")
	public void componentHidden(ComponentEvent e) {}

      /**
       * Sends one line to the child with x,y,width,height for each enabled screen; a screen at
       * (0,0) sized 1280x1024 gives "0,0,1280,1024". Nothing is sent if no screen is enabled.
       */
      private void notifySize() {
    	List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
        List<Rectangle> rectangles = new ArrayList<>();
        if (Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()){
          // The rectangle starts at the on-screen location with zero size; width and height are
          // filled in after it is added, which works because the list holds the same object.
          Rectangle rect = new Rectangle(screens.get(0).getLocationOnScreen());
          rectangles.add(rect);
          rect.width = screens.get(0).getWidth();
          rect.height = screens.get(0).getHeight();
        }

        if (screens.size() > 1 && Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get()){
          Rectangle rect = new Rectangle(screens.get(1).getLocationOnScreen());
          rectangles.add(rect);
          rect.width = screens.get(1).getWidth();
          rect.height = screens.get(1).getHeight();
        }

        if (!rectangles.isEmpty()){
          StringBuilder params = new StringBuilder();
          for(Rectangle el : rectangles) {
            params.append(el.x)
              .append(',').append(el.y)
              .append(',').append(el.width)
              .append(',').append(el.height);
        
            if (rectangles.size() > 1) {
              params.append(',');
            }
          }
          outputStream.println(params.toString());
          outputStream.flush();
        }
      }

      /**
       * A line with at least four values saves the first four as LastLocation1; exactly eight also
       * saves values five to eight as LastLocation2. For example, "10,20,300,200,400,20,300,200"
       * stores "10,20,300,200" and "400,20,300,200". Read errors are logged and reading resumes;
       * end of stream ends the loop and triggers the cleanup below.
       */
      public void run() {
        String line;
        while(true) {
          try {
            while (((line = reader.readLine()) != null)) {
              String[] postions = line.split(",");
              if (postions.length >= 4){
                Config.impaxee.workstation.MONITORS.CloneView.LastLocation1.set(StringUtils.join(new Object []{postions[0], postions[1], postions[2], postions[3]}, ','));
              }
              if (postions.length == 8){
                Config.impaxee.workstation.MONITORS.CloneView.LastLocation2.set(StringUtils.join(new Object []{postions[4], postions[5], postions[6], postions[7]}, ','));
              }
            }
          } catch (IOException e) {
        	log.error( "Reading/Parsing error", e); //$NON-NLS-N$
        	continue;
          }
          break;
        }
        screenListener = null;
        LicenseManager.getInstance().releaseLicense("CLONE_VIEW");
        fireSelectionChanged();
      }

    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.event.IEventListener#handleEvent(com.renvorio.pacs.event.IEvent)
     */
    public boolean handleEvent(IEvent event) {
      // Destroys the helper and clears the listener at once; returns true only for the
      // prepare-shutdown event.
      if (event.getEventID() == ApplicationManagement.APP_PREPARE_SHUTDOWN) {
        if (screenListener != null) {
          screenListener.shutdown();
          screenListener = null;
        }
        return true;
      }
      
      return false;
    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.event.IEventListener#getSync()
     */
    public IListenerSynchronization getSync() {
      return null;
    }

 	@Override
	public boolean isAvailable() {
 		// Unavailable unless at least one monitor is enabled for mirroring and the license ID is
 		// supported.
 		if (!Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()
 				&& !Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get()){
 			return false;
 		}
		return LicenseManager.getInstance().isLicenseIDSupported("CLONE_VIEW");
	}

	@Override
	public boolean isSelected() {
		return screenListener != null;
	}

}
