/*
 * Builds the type-to-wrapper map in the constructor from every configuration element of the
 * ProcessingElement extension point. Each element gives a name, an input type, an output type and
 * the element itself. Lookups afterwards only read this map, and processors are created from the
 * wrappers.
 */
package com.renvorio.pacs.data.shared.export;

import com.renvorio.pacs.logging.ALogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * extracts implementations of {@link IProcessingElement}s from Eclipse extension point
 * <i>com.renvorio.pacs.data.shared.ProcessingElement</i> into {@link ProcessingElementWrapper}
 */
public class ProcessingElementFactoryEclipseImpl extends ProcessingElementFactory {

    private final static ALogger log = ALogger.getLogger(ProcessingElementFactoryEclipseImpl.class);

    /**
     * Keys are element names upper-cased with the English locale, and each key is unique.
     */
    private final Map<String, ProcessingElementWrapper> processingElements = new HashMap<>();

    public ProcessingElementFactoryEclipseImpl() {
        IExtensionPoint extp = Platform
                .getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.data.shared.ProcessingElement");

        for (IExtension ext : extp.getExtensions()) {

            for (IConfigurationElement el : ext.getConfigurationElements()) {
                // Upper-casing first makes "Pdf" and "PDF" count as the same name.
                String name = el.getAttribute("name").toUpperCase(Locale.ENGLISH);
                String inputType = el.getAttribute("inputType");
                String outputType = el.getAttribute("outputType");
                // The first element seen with a name wins, and later ones are logged and skipped,
                // so the result follows the registry's iteration order.
                if (processingElements.containsKey(name)) {
                    log.error("Ignoring duplicate processing element " + name);
                } else {
                    ProcessingElementWrapper pew = new ProcessingElementWrapper(name, inputType, outputType, el);
                    processingElements.put(name, pew);
                }
            }
        }
    }

    @Override
    protected ProcessingElementWrapper getProcessingElementInt(String processingType) {
        // Exact key match, so the type must already be upper-case; an unknown type returns null.
        return processingElements.get(processingType);
    }

    @Override
    protected Set<String> getProcessingTypesInt() {
        // Read-only view of the live key set rather than a copy.
        return Collections.unmodifiableSet(processingElements.keySet());
    }
}
