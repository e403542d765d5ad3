/*
 * Singleton that reads all plugins registered under the Capturable extension point when the class
 * is loaded. It sorts them into a regular list and a continuous list by each element's isContinous
 * attribute. For continuous MP4 capturers, it keeps only those whose name contains the configured
 * MP4 provider. Name lookups search the regular list first, then the continuous one, and ignore
 * case.
 */
package com.dordarex.jvision.multimedia;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CapturableProvider {

  /**
   * Wrapped as unmodifiable at the end of construction; the continuous list is handed out as is.
   */
  private List<Capturable> capturables = new ArrayList<Capturable>();
  private List<Capturable> capturablesContinous = new ArrayList<Capturable>();

  public static CapturableProvider getInstance() {
    return instance;
  }

  public List<Capturable> getCapturable() {
    return capturables;
  }

  public List<Capturable> getContinousCapturable() {
    return capturablesContinous;
  }

  /**
   * Returns null when no internal name matches; a null name never matches, because
   * equalsIgnoreCase returns false for null.
   */
  public Capturable getCapturableByName(String name) {
    for (Capturable el : capturables) {
      if (el.getInternalName().equalsIgnoreCase(name)) {
        return el;
      }
    }
    for (Capturable el : capturablesContinous) {
      if (el.getInternalName().equalsIgnoreCase(name)) {
        return el;
      }
    }
    return null;
  }

  public boolean hasCapturable(String name) {
    Capturable c = getCapturableByName(name);
    return c != null;
  }

  /**
   * Built eagerly when the class is initialized, so the extension registry must be available at
   * first use.
   */
  private static CapturableProvider instance = new CapturableProvider();

  private CapturableProvider() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint extp = registry.getExtensionPoint(Capturable.EXT_PT);

    for (IExtension ex : extp.getExtensions()) {
      IConfigurationElement[] ce = ex.getConfigurationElements();
      if (ce != null) {
        // The try covers the whole element loop, so a CoreException skips the remaining elements
        // of this extension but not the later extensions.
        try {
          for (IConfigurationElement c : ce) {
            Capturable capturable = (Capturable) c.createExecutableExtension("class");
            if (capturable != null) {
              String val = c.getAttribute("isContinous");
              // A missing attribute, or any value other than "true", parses to false and sends the
              // plugin to the regular list.
              if (Boolean.parseBoolean(val)) {
                // only the MP4 capturer of the configured provider is used
                if (capturable.getInternalName().equalsIgnoreCase(Capturable.MP4)) {
                  String provider = Config.impaxee.plugins.video.mp4Provider.get().toUpperCase(
                      Locale.ENGLISH);
                  // Substring match on upper-cased text. Example: with the setting "xyz", an MP4
                  // capturer named "XYZ Video" is kept and other MP4 capturers are dropped.
                  if (capturable.getName().toUpperCase(Locale.ENGLISH).contains(provider)) {
                    capturablesContinous.add(capturable);
                  }
                } else {
                  capturablesContinous.add(capturable);
                }
              } else {
                capturables.add(capturable);
              }
            }
          }

        } catch (CoreException e) {
          ALogger.getLogger(getClass()).error("Factory exception", e);
        }
      }
    }
    capturables = Collections.unmodifiableList(capturables);
  }
}
