/*
 * Turns vertical mouse drags on an image view into relative rotation angles and passes them to the
 * view; applyRotation does the same for a single given angle. create checks the visual and returns
 * null when rotation cannot proceed, showing an info message for non-default plugins, lossy
 * prefetch or views that are not ImgView2. A drag runs as handleFreeRotationStart on press,
 * handleFreeRotationProgress on each drag event and handleFreeRotationEnd on release. Each drag
 * and release event carries only the change since the previous event.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.util.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

public class FreeRotationPreChargeHandler extends MouseInputAdapter
{
	static final Cursor CURSOR = createCursor();
	private static final int PIXEL_PER_DEGREE = 10;
	/**
	 * Ten pixels of vertical movement make one degree. Example: 50 pixels give 5°, about 0.087
	 * radians.
	 */
	private static final double PIXEL_TO_RADIANS_FACTOR = Math.toRadians( 1.0 / PIXEL_PER_DEGREE );

	private static enum RotationDirection
	{
		CLOCKWISE( 1 ), COUNTERCLOCKWISE( -1 );

		final int signum;

		private RotationDirection( int signum )
		{
			this.signum = signum;
		}
	}

	private final ImgView2 view;
	private int latestY;
	/**
	 * Chosen on each press and used as the sign for every angle until the next press.
	 */
	private RotationDirection direction = RotationDirection.CLOCKWISE;

	private FreeRotationPreChargeHandler( ImgView2 view )
	{
		this.view = view;
	}

	private static Cursor createCursor()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.createImage( FreeRotationPreChargeHandler.class.getClassLoader().getResource( "icons/free_rotation_cursor.gif" ) );
		// The hotspot at (15, 15) is the cursor's centre point.
		return toolkit.createCustomCursor( image, new Point( 15, 15 ), "free_rotation" );
	}

	public static FreeRotationPreChargeHandler create( Vis2 vis )
	{
		if ( vis == null || !vis.hasData() )
		{
			return null;
		}
		else
		{
			// A visual without a screen is refused with no message.
			if ( null == vis.getVisDisplay().getVisScreen() )
			{
				return null;
			}

			VisDisplayData displayData = vis.getData().getParent();
			if ( !displayData.getPlugin().isDefaultPlugin() )
			{
				warnOfUnsupportedPlugin();
				return null;
			}

			if ( displayData.getDisplaySet().isBeingLossyPrefetched() )
			{
				Message.info( Messages.getString( "FreeRotationPreChargeHandler.LossyDataNotSupported.Title" ),
						Messages.getString( "FreeRotationPreChargeHandler.LossyDataNotSupported.Message" ) );
				return null;
			}

			View view = vis.getView();
			if ( view instanceof ImgView2 )
			{
				return new FreeRotationPreChargeHandler( (ImgView2) view );
			}
			else
			{
				warnOfUnsupportedPlugin();
				return null;
			}
		}
	}

	private static void warnOfUnsupportedPlugin()
	{
		Message.info( Messages.getString( "FreeRotationPreChargeHandler.NonDefaultPlugin.Title" ),
				Messages.getString( "FreeRotationPreChargeHandler.NonDefaultPlugin.Message" ) );
	}

	public void applyRotation( FreeRotationAngle angle )
	{
		// A null angle, which FreeRotationAngle.create gives for near-zero rotation, skips the
		// start call but still ends the rotation with null.
		if ( angle != null )
		{
			this.view.handleFreeRotationStart();
		}
		this.view.handleFreeRotationEnd( angle );
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		this.view.handleFreeRotationStart();
		this.setLatestMousePosition( e );
		// A press left of the view's middle picks CLOCKWISE and anywhere else picks
		// COUNTERCLOCKWISE, so the same vertical drag turns opposite ways on each side.
		this.direction = e.getX() < this.view.getcwidth() / 2 ? RotationDirection.CLOCKWISE : RotationDirection.COUNTERCLOCKWISE;
	}

	@Override
	public void mouseDragged( MouseEvent e )
	{
		this.view.handleFreeRotationProgress( this.getRelativeRotationSinceLastUpdate( e ) );
	}

	@Override
	public void mouseReleased( MouseEvent e )
	{
		this.view.handleFreeRotationEnd( this.getRelativeRotationSinceLastUpdate( e ) );
	}

	/**
	 * Returns the amount the rotation has changed since last mouse event and sets the current mouse position as last one
	 * 
	 * @param e
	 *        the latest mouse event
	 * @return the rotation amount
	 */
	private FreeRotationAngle getRelativeRotationSinceLastUpdate( MouseEvent e )
	{
		// Example: CLOCKWISE, previous y 200, new y 180 gives 1 × 20 × 0.1° = 2° relative.
		// Updating latestY afterwards makes the next event report only its own increment.
		FreeRotationAngle result = FreeRotationAngle.relative( this.direction.signum * ( this.latestY - e.getY() ) * PIXEL_TO_RADIANS_FACTOR );
		this.setLatestMousePosition( e );
		return result;
	}

	private void setLatestMousePosition( MouseEvent e )
	{
		this.latestY = e.getY();
	}
}
