/*
 * Lists one provider for each configuration element contributed to the image-area status extension
 * point. Each element is wrapped in a proxy, so no contribution class is loaded until one of its
 * methods is first called. A proxy creates its delegate from the element's "class" attribute.
 * After a successful creation it reuses the delegate; after a CoreException it stops trying and
 * answers false or null. The list is filled in the constructor and returned as is.
 */
package com.renvorio.pacs.services;

import com.renvorio.pacs.logging.ALogger;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ImageAreaStatusServiceProviderFactoryEclipseImpl extends ImageAreaStatusServiceProviderFactory {

    private static final String EXT_POINT_STATUS_PROVIDER_CLASS_ATTRIBUTE_NAME = "class";

    private static final ALogger LOGGER = ALogger
            .getLogger(ImageAreaStatusServiceProviderFactoryEclipseImpl.class);
    private final List<IImageAreaStatusProvider> statusProviders = new LinkedList<IImageAreaStatusProvider>();

    public ImageAreaStatusServiceProviderFactoryEclipseImpl() {

        // Any failure, such as the registry returning null for an unknown extension point, is
        // logged. The list keeps whatever proxies were added before the failure.
        try {

            IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                    IMAGE_AREA_STATUS_PROVIDER_EXTENSION_POINT);

            for (IExtension extension : extensionPoint.getExtensions()) {

                for (IConfigurationElement statusProviderElement : extension.getConfigurationElements()) {
                    // Only the element is stored here; the contribution's class is not loaded yet.
                    ImageAreaStatusProviderProxy statusProviderProxy = new ImageAreaStatusProviderProxy(
                            statusProviderElement);
                    this.statusProviders.add(statusProviderProxy);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error while parsing implementations of status provider extension point "
                    + IMAGE_AREA_STATUS_PROVIDER_EXTENSION_POINT, e);
        }
    }

    @Override
    public List<IImageAreaStatusProvider> getAllStatusProvider() {
        // Returns the live internal LinkedList, so changes made by callers affect later calls.
        return this.statusProviders;
    }

    private final static class ImageAreaStatusProviderProxy implements IImageAreaStatusProvider {

        private final IConfigurationElement ce;
        private IImageAreaStatusProvider delegate = null;
        /**
         * Set only when createExecutableExtension throws a CoreException. Other failures leave it
         * false, so the next call tries again.
         */
        private boolean delegateInitFailed = false;

        private ImageAreaStatusProviderProxy(IConfigurationElement ce) {
            this.ce = ce;
        }

        @Override
        public boolean exportStatus(OutputStream outputStream) {
            // All three methods follow the same path. A null delegate with no recorded failure
            // triggers one creation attempt, and a delegate that is still null yields the
            // fallback, which is false here and null in the other two methods.
            if (this.delegate == null) {
                if (this.delegateInitFailed) {
                    return false;
                }
                initializeDelegate();
                if (this.delegate == null) {
                    return false;
                }
            }
            return this.delegate.exportStatus(outputStream);
        }

        @Override
        public String getStatusType() {
            if (this.delegate == null) {
                if (this.delegateInitFailed) {
                    return null;
                }
                initializeDelegate();
                if (this.delegate == null) {
                    return null;
                }
            }
            return this.delegate.getStatusType();
        }

        @Override
        public String getPreferredExportFilename() {
            if (this.delegate == null) {
                if (this.delegateInitFailed) {
                    return null;
                }
                initializeDelegate();
                if (this.delegate == null) {
                    return null;
                }
            }
            return this.delegate.getPreferredExportFilename();
        }

        private void initializeDelegate() {
            try {
                // A class that does not implement IImageAreaStatusProvider throws a
                // ClassCastException, which is not caught here and reaches the calling method.
                this.delegate = (IImageAreaStatusProvider) this.ce
                        .createExecutableExtension(EXT_POINT_STATUS_PROVIDER_CLASS_ATTRIBUTE_NAME);
            } catch (CoreException e) {
                LOGGER.error("Failed to initialize IImageAreaStatusProvider", e);
                this.delegateInitFailed = true;
            }
        }

    }

}
