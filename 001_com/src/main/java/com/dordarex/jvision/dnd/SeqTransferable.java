/*
 * Wraps a display set for drag and drop, offering it under its own flavor plus any flavors
 * contributed by the registered flavor providers. The flavor list is built once, when the class is
 * loaded, from the providers the factory returns at that moment. getTransferData asks the factory
 * again on each call and hands the conversion to the first provider that accepts the flavor. The
 * display set is held only weakly, so a transfer that outlives it yields null instead of keeping
 * it alive.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SeqTransferable implements Transferable {

  /**
   * Shared by all instances and fixed at class load; duplicate flavors across providers are
   * dropped, and the display set's own flavor always comes first.
   */
  private static final List<DataFlavor> flavors = getSupportedFlavors();
  private WeakReference<IDisplaySet> displaySet;

  public SeqTransferable(IDisplaySet ds) {
    displaySet = new WeakReference<IDisplaySet>(ds);
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return flavors.toArray(new DataFlavor[flavors.size()]);
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavors.contains(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    IDisplaySet displaySetReal = displaySet.get();
    if (displaySetReal == null) {
      return null;
    }

    if (IDisplaySet.dataFlavor.equals(flavor)) {
     return displaySetReal;
    }

    Collection<IDisplaySetDataFlavorProvider> flavorProviders = DisplaySetDataFlavorProviderFactory.getInstance()
            .getDisplaySetDataFlavorProvider();
    if (flavorProviders != null) {
      for (IDisplaySetDataFlavorProvider flavorProvider : flavorProviders) {
        if (flavorProvider.isFlavorSupported(flavor)) {
          return flavorProvider.getTransferData(flavor, displaySetReal);
        }
      }
    }
    // Null is also returned when no provider claims the flavor, including when the factory returns
    // no providers at all.
    return null;
  }

  private static List<DataFlavor> getSupportedFlavors() {
    List<DataFlavor> flavors = new ArrayList<>();
    flavors.add(IDisplaySet.dataFlavor);
    Collection<IDisplaySetDataFlavorProvider> flavorProviders = DisplaySetDataFlavorProviderFactory.getInstance()
            .getDisplaySetDataFlavorProvider();
    if (flavorProviders != null) {
      for (IDisplaySetDataFlavorProvider flavorProvider : flavorProviders) {
        DataFlavor[] providedFlavors = flavorProvider.getSupportedFlavors();
        if (providedFlavors != null) {
          for (DataFlavor providedFlavor : providedFlavors) {
            if (!flavors.contains(providedFlavor)) {
              flavors.add(providedFlavor);
            }
          }
        }
      }
    }
    return flavors;
  }
}
