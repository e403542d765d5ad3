/*
 * On bundle start, copies JNA's Windows jnidispatch.dll out of the JNA jar into a per-version
 * folder under the platform configuration area, then points jna.boot.library.path at that folder.
 * The copy happens only on Windows and only when the file is absent.
 */
package com.renvorio.pacs.thirdparty.jna;

import com.renvorio.pacs.logging.ALogger;
import com.sun.jna.Native;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
  
  @Override
  public void start(BundleContext context) throws Exception {
    //Copy the dll to the config area
    String version = context.getBundle().getVersion().toString();
    // The bundle version in the path gives each version its own copy.
    File workingDirectory = new File(Platform.getConfigurationLocation().getURL().getFile() + "jna" +
        File.separator + version);
    File dll = new File(workingDirectory, "jnidispatch.dll");
    if(!dll.exists()) {
      String path = "/com/sun/jna/";
      String arch = System.getProperty("os.arch");
      String os = System.getProperty("os.name");
      if (os.toUpperCase(Locale.ENGLISH).startsWith("WIN")) {
        path += "win32";
        // Maps os.arch to the resource folder: i386 becomes win32-x86, amd64 becomes win32-x86-64,
        // and any other value is appended as is, so aarch64 gives win32-aarch64.
        if ("i386".equals(arch))
            path += "-x86";
        else if ("amd64".equals(arch))
            path += "-x86-64";
        else
            path += "-" + arch;

        path += "/jnidispatch.dll";

        InputStream input = Native.class.getResourceAsStream(path);
        workingDirectory.mkdirs();
        if(input != null) {
          try(OutputStream output = Files.newOutputStream(dll.toPath())){
            IOUtils.copy(input, output);
          } catch (Exception e) {
            ALogger.getLogger(Activator.class).error("Could not extract jna.dll");
          }
        } else {
          ALogger.getLogger(Activator.class).error("Could not find jna.dll");
        }
      }
    }
    // Set on every start, even when nothing was copied or copying failed.
    System.setProperty("jna.boot.library.path", workingDirectory.getAbsolutePath());
  }
  
  @Override
  public void stop(BundleContext context) throws Exception {
  }
  
}
