/*
 * Resolves a listener provider from the Eclipse extension registry. It finds the shared
 * EventListenerProvider extension point, picks the extension with the requested id and
 * instantiates the "class" attribute of that extension's first configuration element. Every
 * failure, including the IllegalStateExceptions thrown here, is logged and turned into a null
 * result.
 */
package com.renvorio.pacs.event.internal.listener;

import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ListenerProviderPluginEclipseImpl  extends ListenerProviderPlugin{

    private static final ALogger LOGGER = ALogger.getLogger( ListenerProviderPluginEclipseImpl.class );

    @Override
    protected IEventListenerProvider<IEventListener> createInt(String extensionId) {
        
        try{
            IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint( "com.renvorio.pacs.core.shared.EventListenerProvider" );
            
            if( extp == null )
                throw new IllegalStateException("wrong extensionPoint");
    
            IExtension ext = extp.getExtension( extensionId );
    
            // For an unknown id, the ids that do exist are logged at debug level first, which
            // shows the valid choices.
            if ( ext == null ){
                IExtension[] exts = extp.getExtensions();
                
                for( IExtension i : exts ){
                    LOGGER.debug("extension found: " + i.getUniqueIdentifier());
                }
                throw new IllegalStateException( "no extension with id = " + extensionId + " found." );
            }
            
            IConfigurationElement[] ce = ext.getConfigurationElements();
    
            if( ce == null || ce.length == 0 )
                throw new IllegalStateException("no event engine implementation found");

            
            try {
                // Only the first configuration element is used; any further elements of the
                // extension are ignored.
                return (IEventListenerProvider<IEventListener>) ce[0].createExecutableExtension( "class" );
            } catch (CoreException e) {
                LOGGER.error( "Error during instatiation of ListenerProvider", e );
            }

        }catch(Throwable t){
            LOGGER.error("Error during initialization of ListenerProvider Extension", t);
        }
        
        return null;
    }
    
}
