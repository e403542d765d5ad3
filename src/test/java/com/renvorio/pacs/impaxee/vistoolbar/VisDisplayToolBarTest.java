package com.renvorio.pacs.impaxee.vistoolbar;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every display's toolbar follows the one shared display-toolbar model (the action config dialog
 * changes it); displays made for a while, as the statistics dialog makes them, are cleaned up.
 */
class VisDisplayToolBarTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
		// no actions: the shipped entries are skipped as not found
		BaseTestPlatform.declare(PAction.EXT_PT, PActionProvider.EXT_PT, PDataAction.DATA_EXTENSION_POINT,
				PDataActionProvider.EXT_PT);
	}

	@Test
	void aReleasedToolbarNoLongerFollowsTheSharedModel() {
		VisDisplayToolBar toolBar = new VisDisplayToolBar(null);
		// as VisDisplay2.cleanUp does
		toolBar.release();
		JLabel kept = new JLabel();
		toolBar.add(kept);

		// the model takes its own entries again, which rebuilds every toolbar that follows it
		VisDisplayToolbarModel.getRuntimeInstance()
				.init(VisDisplayToolbarModel.createInstance(ConfigurationProviderFactory.getConfig()));

		assertSame(toolBar, kept.getParent());
	}
}
