package com.renvorio.pacs.impaxee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The error dialogs of the action-config panels: made unsized by
 * MessageDialog.createMessageDialog and shown through ImpaxEEUtils.showMessageDialogCenteredInWindow,
 * they must open at their packed size, not as a 1x1 modal window.
 */
class MessageDialogCenteredInWindowTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.login.URLProviderFactoryEclipseImpl.class };

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
		// the dialog is centred on the monitor of the LayoutConfig, which asks the licence of the logged-in user
		BaseTestPlatform.extend(IURLProvider.EXT_PT, "<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		// Logs in with null arguments, so that the licence of a logged-in user can be asked when
		// the dialog is centred.
		WindowsSingleSignOn login = new WindowsSingleSignOn();
		login.verifyLogin(null);
		login.createLoginConfiguration(null);
	}

	@Test
	void anUnsizedErrorDialogOpensAtItsPreferredSize() throws Exception {
		// A modal dialog cannot be shown without a display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		MessageDialog[] dlg = new MessageDialog[1];
		// Arrays let the lambdas hand back results: [0] is the size on screen, [1] the packed
		// size.
		Dimension[] shown = new Dimension[2];
		SwingUtilities.invokeAndWait(() -> dlg[0] = MessageDialog.createMessageDialog(null, "Error",
				"Importing top-toolbar configuration failed!", true, 2, "OK_OPTION"));

		// The showing call below blocks in the modal loop until the dialog closes. This timer
		// fires on the event thread during that loop, measures the dialog once it is visible and
		// disposes it, which lets the call return. It stops itself first so it measures only once.
		Timer timer = new Timer(100, e -> {
			if (dlg[0].isShowing()) {
				((Timer) e.getSource()).stop();
				shown[0] = dlg[0].getSize();
				shown[1] = dlg[0].getPreferredSize();
				dlg[0].dispose();
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(() -> ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg[0]));

		// Null means the timer never saw the dialog showing.
		assertNotNull(shown[0], "the modal dialog was never shown");
		// Equal sizes mean the dialog opened at its packed size and not as a 1x1 window.
		assertEquals(shown[1], shown[0]);
	}
}
