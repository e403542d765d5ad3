/*
 * Panel that paints a fading background image through a BackgroundFader underneath its normal
 * painting. The user can change the image's opacity by dragging with the middle mouse button. The
 * image is sized and placed on the first paint because the panel has its real size only then. The
 * optional label is handed to the fader and gets its caption here.
 */
package com.renvorio.pacs.listtext.lta.base.about.plaf.basic;

import com.renvorio.pacs.listtext.swingx.impl.BackgroundFader;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class BackgroundPanel extends JPanel {
	
	private final BackgroundFader	fader;

	private boolean					isBackgroundImageInitializationPending	= true;

	BackgroundPanel( JLabel backgroundLabel ) {
		super();
		this.fader = new BackgroundFader( this, new Component[] { backgroundLabel } );
		if( backgroundLabel != null ) {
			backgroundLabel.setText( " \"Pufferfish\"" );
		}

		BackgroundImageWindowListener listener = new BackgroundImageWindowListener();
		this.addMouseListener( listener );
		this.addMouseMotionListener( listener );
	}

	@Override
	protected void paintComponent( Graphics g ) {
		super.paintComponent( g );

		// Runs only on the first paint, so the image height and upper-right anchor come from the
		// panel size at that moment.
		if( this.isBackgroundImageInitializationPending ) {
			// Set the height to window height:
			this.fader.setBackgroundImageHeight( this.getHeight() );

			// Position the image at the upper right:
			this.fader.setBackgroundImageLocation( this.getWidth(), 0, SwingConstants.RIGHT, SwingConstants.TOP );
			this.isBackgroundImageInitializationPending = false;
		}

		// The fader paints after super.paintComponent, so the image is drawn over the panel's own
		// background.
		this.fader.paintBackground( g );
	}

	private class BackgroundImageWindowListener extends MouseAdapter {

		/**
		 * NaN marks "no drag in progress"; a real value is the y position at which the middle
		 * button was pressed.
		 */
		private float	startY;
		private float	startAlpha;

		BackgroundImageWindowListener() {
			this.startY = Float.NaN;
		}

		@Override
		public void mousePressed( MouseEvent e ) {
			// Only the middle button starts an opacity drag. Other buttons leave startY as NaN, so
			// their drags change nothing.
			if( e.getButton() == MouseEvent.BUTTON2 ) {
				this.startY = e.getY();
				this.startAlpha = fader.getAlpha();
			}
		}

		@Override
		public void mouseReleased( MouseEvent e ) {
			// A release of any button ends the drag.
			this.startY = Float.NaN;
		}

		@Override
		public void mouseDragged( MouseEvent e ) {
			if( !Float.isNaN( this.startY ) ) {
				// Dragging upward raises the alpha and dragging downward lowers it, by 1.0 per 512
				// pixels. For example, a press at y = 300 with alpha 0.5 and a drag to y = 44
				// gives 0.5 + 256/512 = 1.0.
				fader.setAlpha( this.startAlpha + (this.startY - e.getY()) / 512 );
			}
		}
	}
}
