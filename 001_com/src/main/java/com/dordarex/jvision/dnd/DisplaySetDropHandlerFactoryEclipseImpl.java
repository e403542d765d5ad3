/*
 * Loads the display set drop handlers contributed to the extension point once, at construction. It
 * sorts them with the highest priority first and returns that sorted list on each request.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DisplaySetDropHandlerFactoryEclipseImpl extends DisplaySetDropHandlerFactory {

    private static ALogger log = ALogger.getLogger(DisplaySetDropHandlerFactoryEclipseImpl.class);

    private final List<IDisplaySetDropHandler> handlers = new ArrayList<IDisplaySetDropHandler>();

    /**
     * Reads all extensions to the
     * <code>com.renvorio.pacs.impaxee.DisplaySetDropHandler</code> extension point.
     */
    public DisplaySetDropHandlerFactoryEclipseImpl() {
        IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IDisplaySetDropHandler.EXT_PT);
        for (final IExtension ex : extp.getExtensions()) {
            final IConfigurationElement[] ce = ex.getConfigurationElements();
            // An extension without elements aborts construction, while having no extensions at all
            // just leaves the list empty.
            if (ce == null || ce.length == 0) {
                throw new IllegalStateException("No display set drop handler implementation found."); //$NON-NLS-1$
            }
            // The try covers the whole loop, so a failing element skips the remaining elements of
            // the same extension; handlers already added are kept.
            try {
                for (final IConfigurationElement c : ce) {
                    handlers.add((IDisplaySetDropHandler) c.createExecutableExtension("class")); //$NON-NLS-1$
                }
            } catch (CoreException e) {
                log.error("Factory exception", e); //$NON-NLS-1$
            }
        }
        // Sorted once here, so callers iterating the list see handlers in priority order.
        Collections.sort(handlers, new DisplaySetDropHandlerComparator());
    }

    @Override
    protected List<IDisplaySetDropHandler> getDisplaySetDropHandlersInt() {
        return handlers;
    }

    private static class DisplaySetDropHandlerComparator implements Comparator<IDisplaySetDropHandler> {

        @Override
        public int compare(IDisplaySetDropHandler handler1, IDisplaySetDropHandler handler2) {
            // The arguments are swapped to sort in descending order: priorities 1 and 3 give 3
            // first. Equal priorities fall back to toString order.
            int result = Integer.compare(handler2.getPriority(), handler1.getPriority());
            if (result == 0) {
                result = handler1.toString().compareTo(handler2.toString());
            }
            return result;
        }
    }
}
