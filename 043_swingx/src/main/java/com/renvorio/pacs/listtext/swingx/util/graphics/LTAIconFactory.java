/*
 * Defines string keys for icons and a routine that builds the icons on the AWT event dispatch
 * thread. initIcons blocks the caller until that thread has touched the current look and feel and
 * then run AgfaIconFactory.initIcons with the given size.
 */
package com.renvorio.pacs.listtext.swingx.util.graphics;

import com.renvorio.pacs.listtext.swingx.plaf.agfa.AgfaIconFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.EventQueue;

import javax.swing.UIManager;

/**
 * This is the factory for everything in the LTA which needs icons.
 */
public class LTAIconFactory {

	/**
	 * The two Tree keys match standard Swing UIManager default names.
	 */
	public static final String TREE_EXPANDED_ICON = "Tree.expandedIcon";
	public static final String TREE_COLLAPSED_ICON = "Tree.collapsedIcon";
	public static final String WINDOW_EXPANDED_ICON = "window.expanded";
	public static final String WINDOW_COLLAPSED_ICON = "window.collapsed";
	public static final String TRIANGLE_UP_ICON = "Common.triangleupIcon";
	public static final String TRIANGLE_DOWN_ICON = "Common.triangledownIcon";
	public static final String TRIANGLE_LEFT_ICON = "Common.triangleleftIcon";
	public static final String TRIANGLE_RIGHT_ICON = "Common.trianglerightIcon";

	public static final String FILLED_TRIANGLE_UP_ICON = "triangle.up.filled";
	public static final String FILLED_TRIANGLE_DOWN_ICON = "triangle.down.filled";
	public static final String HALFFILLED_TRIANGLE_UP_ICON = "triangle.up.halffilled";
	public static final String HALFFILLED_TRIANGLE_DOWN_ICON = "triangle.down.halffilled";

	public static final String FILLED_TRIANGLE_LEFT_ICON = "triangle.left.filled";
	public static final String FILLED_TRIANGLE_RIGHT_ICON = "triangle.right.filled";

	public static final String FILLED_CIRCLE_ICON = "circle.filled";

	public static final String STOP_ENABLE_ICON = "stop.enabled";
	public static final String STOP_DISABLED_ICON = "stop.disabled";

	public static final String LOADING_IMAGES_IMAGE = "image.loading";

	public static final String CALENDAR_ICON = "calendar";
	public static final String CANCEL_ICON = "cancel.lta";
	
	public static final String IN_SYNC_ICON = "sync";
	
	public static final String DE_SYNC_ICON = "desync";
	
	public static final String SYNC_TEXT = "synctext";
	
	public static final String SYNC_IMAGE = "syncimg";
	
	/**
	 * Must not be called on the event dispatch thread itself, since invokeAndWait then throws an
	 * Error, which the catch for Exception does not handle.
	 */
	public static void initIcons(final int size) {
		try {
			// An exception thrown inside run comes back wrapped in an InvocationTargetException,
			// so it reaches the catch below as well.
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// force initialization of look and feel
					UIManager.getLookAndFeel().getID();
					AgfaIconFactory.initIcons(size);
				}
			});
		}
		catch (Exception e) {
			// Only this fixed message is logged and the method returns normally, so the caller
			// gets no sign that initialization failed.
			ALogger.getLogger(LTAIconFactory.class).warn("Could not init icons");
		}
	}

}
