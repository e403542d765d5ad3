/*
 * Sets up the scaled icons and tree indents for this UI layer, then signals a latch that other
 * threads can wait on. initIcons hands an Init task to EventUtil.invoke, and waitUntilInitialized
 * blocks on the shared latch until that task ends. Init first passes a scaled base size to the
 * swingx AgfaIconFactory. It then rescales the tree indents stored in UIManager. Last, it loads
 * each image from the icon folder at its own size and stores it in UIManager under a key from
 * Icons.
 */
package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.util.graphics.IconLoader;

import java.util.concurrent.CountDownLatch;

import javax.swing.UIManager;

public class AgfaIconFactory
{

	/**
	 * File names are appended straight onto this path, so it must keep its trailing slash. The
	 * result is loaded through this class's class loader.
	 */
	private static String iconPath = "/com/renvorio/pacs/listtext/lta/base/icons/";
	/**
	 * Its count is one and it is never reset. After the first Init run ends, every later wait
	 * returns at once, even if initIcons is called again.
	 */
	private static final CountDownLatch iconsLoaded = new CountDownLatch(1);
	
	/**
	 * Only hands the work to EventUtil.invoke. Whether the icons exist when this returns depends
	 * on EventUtil, so code that reads them from another thread should call waitUntilInitialized
	 * first.
	 */
	public static void initIcons()
	{
		EventUtil.invoke(new Init());
	}
	
	/**
	 * Returns once Init has finished, whether or not it failed. It returns at once on each call
	 * after that.
	 */
	public static void waitUntilInitialized()
	{
		try {
			// If the thread is interrupted, the wait ends early and this method returns as if the
			// icons were ready.
			iconsLoaded.await();
		} catch (InterruptedException e) {
			// thread interrupted
		}
	}
	
	/**
	 * Builds every icon and indent value in one pass. It must run to its finally block for waiting
	 * threads to be released.
	 */
	private static class Init implements Runnable
	{
		@Override
		public void run()
		{
			// The try/finally makes sure a failed load still releases the latch, so waiters are
			// not blocked forever. They may then find some keys unset.
			try {
			
			int size = GUI.getScaledInt(12);
				
			// Hands the scaled 12 unit size to the swingx icon factory before any icons of this
			// layer are loaded.
			com.renvorio.pacs.listtext.swingx.plaf.agfa.AgfaIconFactory.initIcons(size);
			
			double treeChildIndentScale = GUI.getScaleFactor();
			// The stored indent is multiplied by the scale factor and cut to an int. For example,
			// 7 with a factor of 1.5 gives 10.5, which becomes 10. UIManager.getInt gives 0 when
			// the key is missing or not an Integer, so 0 would be stored back.
			int treeLeftChildIndent = (int) (UIManager.getInt("Tree.leftChildIndent") * treeChildIndentScale);
			int treeRightChildIndent = (int) (UIManager.getInt("Tree.rightChildIndent") * treeChildIndentScale);
			// The new values replace the ones they were computed from. Each further run of Init
			// would therefore scale them again.
			UIManager.put("Tree.leftChildIndent", treeLeftChildIndent);
			UIManager.put("Tree.rightChildIndent", treeRightChildIndent);
			
			int searchSize = GUI.getScaledInt(24);
			// Components find this icon by reading UIManager with the same Icons key, so the key
			// here and at the lookup must match.
			UIManager.put(Icons.SEARCH_STOPED_ICON, IconLoader.loadScaledIcon(
					iconPath + "searchStopped.gif", AgfaIconFactory.class.getClassLoader(), searchSize, searchSize));
			
			int cycleSize = GUI.getScaledInt(14);
			UIManager.put(Icons.CYCLE_STUDIES_ICON, IconLoader.loadScaledIcon(iconPath + "cycle_mono.gif",
					AgfaIconFactory.class.getClassLoader(), cycleSize, cycleSize));
			// The 64 by 64 size is passed as is, not through GUI.getScaledInt, so it does not
			// follow the scale factor. The same holds for the other literal sizes below.
			UIManager.put(Icons.DICOM_IMAGE_ICON, IconLoader.loadScaledIcon(iconPath + "dicom_image.gif",
					AgfaIconFactory.class.getClassLoader(), 64, 64));

			int thumbnailSize = GUI.getScaledInt(19);
			// The width is twice the height. A scaled height of 19 gives a 38 by 19 icon.
			UIManager.put(Icons.THUMBNAIL, IconLoader.loadScaledIcon(iconPath + "thumbnail.gif",
					AgfaIconFactory.class.getClassLoader(), 2 * thumbnailSize, thumbnailSize));
			UIManager.put(Icons.DELETE, IconLoader.loadScaledIcon(iconPath + "delete.gif",
					AgfaIconFactory.class.getClassLoader(), 12, 12));

			UIManager.put(Icons.DICOM_SEND_TEST, IconLoader.loadScaledIcon(iconPath + "send_test.gif",
					AgfaIconFactory.class.getClassLoader(), 16, 16));
			
			int keySize = GUI.getScaledInt(24);
			UIManager.put(Icons.KEYIMAGE_ICON, IconLoader.loadScaledIcon(iconPath + "keyimage.png",
					AgfaIconFactory.class.getClassLoader(), keySize, keySize));
			UIManager.put(Icons.OF_INTEREST_ICON, IconLoader.loadScaledIcon(iconPath + "diagrelevant.png",
					AgfaIconFactory.class.getClassLoader(), keySize, keySize));
			UIManager.put(Icons.PRINT_ICON, IconLoader.loadScaledIcon(iconPath + "printrelevant.png",
					AgfaIconFactory.class.getClassLoader(), keySize, keySize));

			int conferenceSize = GUI.getScaledInt(24);
			UIManager.put(Icons.CONFERENCE_ICON, IconLoader.loadScaledIcon(iconPath + "conferencerelevant.png",
					AgfaIconFactory.class.getClassLoader(), conferenceSize, conferenceSize));

			int eyeSize = GUI.getScaledInt(14);
			UIManager.put(Icons.EYE_LOAD_ICON, IconLoader.loadScaledIcon(iconPath + "eye_icon_mono.gif",
					AgfaIconFactory.class.getClassLoader(), eyeSize, eyeSize));
			UIManager.put(Icons.EYE_LOADED_ICON, IconLoader.loadScaledIcon(iconPath + "eye_loaded.gif",
					AgfaIconFactory.class.getClassLoader(), eyeSize, eyeSize));
			
			int tfSize = GUI.getScaledInt(22);
			UIManager.put(Icons.TEACHING_FILE_QUERY_ICON, IconLoader.loadScaledIcon(iconPath + "tf_query.gif",
					AgfaIconFactory.class.getClassLoader(), tfSize, tfSize));
			UIManager.put(Icons.TEACHING_FILE_EDIT_QUERY_ICON, IconLoader.loadScaledIcon(iconPath + "tf_edit_query.gif",
					AgfaIconFactory.class.getClassLoader(), tfSize, tfSize));

			UIManager.put(Icons.SNAPSHOT_ICON, IconLoader.loadScaledIcon(iconPath + "snapshot.gif",
					AgfaIconFactory.class.getClassLoader(), 16, 16));
			
			int imgSize = GUI.getScaledInt(22);
			UIManager.put(Icons.REVERT_CHANGES, IconLoader.loadScaledIcon(iconPath + "revert_changes.gif",
					AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));
			UIManager.put(Icons.FLIP_IMAGE_HORZ, IconLoader.loadScaledIcon(iconPath + "flip_image_horz.gif",
					AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));
			UIManager.put(Icons.FLIP_IMAGE_VERT, IconLoader.loadScaledIcon(iconPath + "flip_image_vert.gif",
					AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));
			UIManager.put(Icons.ROTATE_IMAGE_CLOCKWISE_90, IconLoader.loadScaledIcon(iconPath + "rotate_image_clockwise_90.gif",
					AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));
			UIManager.put(Icons.ROTATE_IMAGE_COUNTERCLOCKWISE_90,
					IconLoader.loadScaledIcon(iconPath + "rotate_image_counterclockwise_90.gif",
							AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));

			// This icon is not square: it is 18 wide and 15 high, and unscaled.
			UIManager.put(Icons.CHAIN_LINK_ICON, IconLoader.loadScaledIcon(iconPath + "chainlink.gif",
					AgfaIconFactory.class.getClassLoader(), 18, 15));

			// Computed once and shared by the small status and edit icons below.
			int scaled14 = GUI.getScaledInt(14);
			int scaled16 = GUI.getScaledInt(16);

			UIManager.put(Icons.SORTING, IconLoader.loadScaledIcon(iconPath + "sorting.gif",
					AgfaIconFactory.class.getClassLoader(), 12, 12));
			UIManager.put(Icons.PAN_GREEN, IconLoader.loadScaledIcon(iconPath + "green_hand.gif",
					AgfaIconFactory.class.getClassLoader(), 16, 16));
			UIManager.put(Icons.SEARCH_GREEN, IconLoader.loadScaledIcon(iconPath + "green_search.gif",
					AgfaIconFactory.class.getClassLoader(), 16, 16));

			UIManager.put(Icons.EDIT_DATA, IconLoader.loadScaledIcon(iconPath + "edit-data.gif",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.EDIT_DATA_MONO, IconLoader.loadScaledIcon(iconPath + "edit-data-mono.gif",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.SORT_TIME_ASCENDING, IconLoader.loadScaledIcon(iconPath + "sort_time_ascending.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.SORT_TIME_DESCENDING, IconLoader.loadScaledIcon(iconPath + "sort_time_descending.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));

			UIManager.put(Icons.INFO_ICON, IconLoader.loadScaledIcon(iconPath + "info.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.SCHEDULED_ICON, IconLoader.loadScaledIcon(iconPath + "scheduled.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.WARNING_ICON, IconLoader.loadScaledIcon(iconPath + "warning.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.ERROR_ICON, IconLoader.loadScaledIcon(iconPath + "error.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			UIManager.put(Icons.SUCCESS_ICON, IconLoader.loadScaledIcon(iconPath + "success.png",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));

			UIManager.put(Icons.SYNC_MONO_ICON, IconLoader.loadScaledIcon(iconPath + "sync_mono.png",
					AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));
			UIManager.put(Icons.UNSYNC_MONO_ICON, IconLoader.loadScaledIcon(iconPath + "unsync_mono.png",
					AgfaIconFactory.class.getClassLoader(), imgSize, imgSize));

			UIManager.put(Icons.REFRESH_ICON, IconLoader.loadScaledIcon(iconPath + "refresh.png",
					AgfaIconFactory.class.getClassLoader(), 16, 16));

			// +/- icons
			UIManager.put(Icons.REMOVE_ICON, IconLoader.loadScaledIcon(iconPath + "remove.gif",
					AgfaIconFactory.class.getClassLoader(), scaled14, scaled14));
			// The add icon uses the 16 unit size while remove uses 14, so the two are not the same
			// size.
			UIManager.put(Icons.ADD_ICON, IconLoader.loadScaledIcon(iconPath + "add.gif",
					AgfaIconFactory.class.getClassLoader(), scaled16, scaled16));
			
			} finally {
				// Runs even when a load above throws. This releases every thread in
				// waitUntilInitialized.
				iconsLoaded.countDown();
			}
		}
	}
}
