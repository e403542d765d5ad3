/*
 * Decides how to activate a window: restore an iconified frame, bring it to front, or request
 * focus. The choice depends on the requested action, a configuration flag and whether exactly one
 * screen device exists. Both flags are fixed once in the static initializer, and the activation
 * work runs on the Swing event thread. It also keeps a list of windows registered as docked.
 */
package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class FocusUtil {

	public enum WindowAction {
		Deiconify, RequestFocus, ToFrontAndRequestFocus
	}

	/**
	 * Stays false in headless mode or when the screen query throws, which turns off the
	 * single-monitor shortcut in activateWindow.
	 */
	private static boolean hasSingleMonitor = false;
	private static final boolean requestFocusOnImageLoading;
	private static List<Window> ltaDockedWindows;

	static {
		requestFocusOnImageLoading = ConfigurationProviderFactory.getConfig().getBoolean( "listtext.service.requestFocusOnImageLoad" );
		try {
			if( !Product.isHeadless() )
				hasSingleMonitor = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length == 1;
		} catch( HeadlessException e ) {
			ALogger.getLogger( FocusUtil.class ).error( "Error in initialisation", e );
		}
		// Plain unsynchronized list; addLTADockedWindow skips windows already present.
		ltaDockedWindows = new ArrayList<Window>( 3 );
	}

	private FocusUtil() {
		// block default c'tor
	}

	public static final boolean hasSingleMonitor() {
		return hasSingleMonitor;
	}

	/**
	 * If one of the <tt>iaWindow</tt> or <tt>ltaWindow</tt> instances is focused
	 * or focus request is set in configuration, the method will request focus
	 * for the <tt>iaWindow</tt> instance. Otherwise the method will deiconify
	 * the <tt>iaWindow</tt> instance.
	 * Both parameters may be <code>null</code>
	 */
	public static void requestFocusAfterImageLoading( Window iaWindow, Window ltaWindow ) {
		WindowAction action = WindowAction.Deiconify;
		// If either window holds focus, the action becomes RequestFocus, and the configuration
		// flag does the same. Otherwise only deiconify is done, unless a single monitor is
		// present.
		if( ((iaWindow != null && iaWindow.isFocused()) || (ltaWindow != null && ltaWindow.isFocused())) ) {
			action = WindowAction.RequestFocus;
		} else if( requestFocusOnImageLoading ) {
			action = WindowAction.RequestFocus;
		}
		activateWindow( iaWindow, action );
	}

	public static void activateWindow( final Window window, final WindowAction action ) {
		// Returns with no effect when headless or for a null window.
		if( Product.isHeadless() || window == null ) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if( window instanceof Frame ) {
					Frame f = ((Frame) window);
					if( (f.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED ) {
						// XOR clears only the iconified bit and keeps the rest. For example, state
						// 7 (ICONIFIED 1 plus MAXIMIZED_BOTH 6) becomes 6, which restores a
						// maximized frame.
						f.setExtendedState( f.getExtendedState() ^ Frame.ICONIFIED );
					}
				}
				// With a single monitor every action, Deiconify included, brings the window to
				// front and requests focus. Otherwise RequestFocus only requests focus.
				if( hasSingleMonitor || action == WindowAction.RequestFocus || action == WindowAction.ToFrontAndRequestFocus ) {
					if( hasSingleMonitor || action == WindowAction.ToFrontAndRequestFocus ) {
						window.toFront();
					}
					window.requestFocus();
				}
			}
		};
		if( SwingUtilities.isEventDispatchThread() ) {
			task.run();
		} else {
			SwingUtilities.invokeLater( task );
		}
	}

	public static void addLTADockedWindow( Window w ) {
		if( !ltaDockedWindows.contains( w ) ) {
			ltaDockedWindows.add( w );
		}
	}

	public static void clearLTADockedWindows() {
		ltaDockedWindows.clear();
	}

	public static Window[] getLTADockedWindows() {
		return ltaDockedWindows.toArray( new Window[ltaDockedWindows
				.size()] );
	}
}
