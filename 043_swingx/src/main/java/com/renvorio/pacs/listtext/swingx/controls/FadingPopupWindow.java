/*
 * Starts the popup fully transparent and fades it in once it opens: a 50 ms Swing timer adds
 * fadingSpeed to the opacity on each tick until it reaches 1. With the default speed of 0.1, that
 * takes about ten ticks, or roughly 500 ms. The timer is created once and stopped when the window
 * is closed; the shorter constructors pass a 2000 closing delay and no callback to PopupWindow.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Timer;

public class FadingPopupWindow extends PopupWindow {
	
	private double fadingSpeed;
	
	public FadingPopupWindow(Window owner) {
		this(owner, 2000, 0.1, null);
	}
	
	public FadingPopupWindow(Window owner, double fadingSpeed) {
		this(owner, 2000, fadingSpeed, null);
	}
	
	public FadingPopupWindow(Window owner, int closingDelay, double fadingSpeed, IPopupWindowClosingCallback callback)
	{
		super(owner, closingDelay, callback);
		this.setOpacity(0);
		this.addWindowListener(new FadingHandler());
		this.fadingSpeed = fadingSpeed;
	}
	
	private class FadingHandler implements WindowListener, ActionListener {

		private Timer windowFadingTimer = null;

		@Override
		public void windowActivated(WindowEvent e) {}

		@Override
		public void windowClosed(WindowEvent e) {
			if (windowFadingTimer != null)
				windowFadingTimer.stop();
		}

		@Override
		public void windowClosing(WindowEvent e) {}

		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e) {}

		@Override
		public void windowIconified(WindowEvent e) {}

		@Override
		public void windowOpened(WindowEvent winE) {
			if(windowFadingTimer == null)
				windowFadingTimer = new Timer(50, this);

			if(!windowFadingTimer.isRunning())
				windowFadingTimer.start();
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			if (isVisible()) {
				
				float opacity = getOpacity();
				if (opacity < 1f)
				{
					opacity += fadingSpeed;
					setOpacity(opacity > 1f ? 1f : opacity);
				}
			}
		}
		
		
	}

}
