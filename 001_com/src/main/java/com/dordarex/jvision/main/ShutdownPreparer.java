/*
 * Before shutdown, lets the user deal with unsaved data and blocks shutdown when that step returns
 * false. After that it removes all patients, except during automated tests, and passes the manager
 * to the JVision2 instance if one exists.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.renvorio.pacs.listtext.lta.base.shutdown.IShutdownPreparer;
import com.renvorio.pacs.listtext.lta.base.shutdown.ShutdownType;

/**
 * This {@link IShutdownPreparer} lets the user handle unsaved data before
 * the shutdown.
 */
public class ShutdownPreparer implements IShutdownPreparer {
	public boolean requestShutdown(ShutdownType type) {
		// PASTA and headless products approve shutdown at once, with no save handling.
		if (Product.isPasta() || Product.isHeadless()) {
			// this preparer is skipped for PASTA and headless
			return true;
		}

		UnsavedDataManager unsavedHangingsManager = new UnsavedDataManager();
		// A silent shutdown is passed as true; a false result from manageSave blocks the shutdown.
		if(!unsavedHangingsManager.manageSave(JVision2.getMainFrame(), null, null, type == ShutdownType.SILENT)) {
			return false;
		}

		if (!Product.isRunningAutoTests()) {
			// Patients are kept when automated tests are running.
			DataManager.getInstance().removeAllPatients(false, false);
		}


		JVision2 imageArea = JVision2.getInstance();
		// The instance may be null, in which case the manager is not stored.
		if (imageArea != null) {
			imageArea.setUnsavedData(unsavedHangingsManager);
		}

		return true;
	}

	public int getPriority() {
		return -1;
	}
}
