/*
 * Logs the product name and version, then starts the viewer through JVision2.initInstance. Any
 * exception during start-up is logged with its stack trace and rethrown as a LaunchException.
 * Otherwise launch reports a normal exit code.
 */
package com.renvorio.pacs.impaxee.launcher;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.launcher.ILauncher;
import com.renvorio.pacs.login.launcher.LaunchException;
import com.dordarex.jvision.main.JVision2;

import org.eclipse.equinox.app.IApplication;

public class ImpaxEELauncher implements ILauncher
{
    private static ALogger logger = ALogger.getLogger( ImpaxEELauncher.class );

    public static String ID = "IMPAXEE";

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public Integer launch() throws LaunchException
    {
        try
        {
            if ( logger.isInfoEnabled() )
            {
                logger.info( "Launching " + Product.getProductName() + " " + Product.getLongVersionString() );
            }

            JVision2.initInstance( null );
        }
        catch ( Exception e )
        {
            logger.error( "Launching Application failed: " + e.getLocalizedMessage(), e );
            // The original exception is kept only in the log; the thrown LaunchException carries a
            // fixed message and no cause.
            throw new LaunchException( "Launching application failed!" );
        }

        // Reached only when initInstance returned without throwing.
        return IApplication.EXIT_OK;
    }

    @Override
    public String getDescription()
    {
        return Product.getProductName() + " " + Product.getVersionString();
    }

    @Override
    public LauncherType getType()
    {
        return LauncherType.Normal;
    }
}
