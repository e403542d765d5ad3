package com.dordarex.jvision.vis;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.vis.event.mouse.DefaultDraggerHandler;
import com.dordarex.jvision.vis.event.mouse.PanDraggerHandler;
import com.dordarex.jvision.vis.event.mouse.ScrollingWheeler;
import com.dordarex.jvision.vis.event.mouse.WindowLevelDragger;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.awt.event.InputEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fixed mouse bindings of the image area: which drag handler and wheel handler a button and
 * modifier combination gets (window/level on the middle button with the default setting).
 */
class MouseConfigurationTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
		// the draggers ask for licences, which need the login data: the program's direct login
		if (!BaseTestPlatform.hasExtensions(IURLProvider.EXT_PT)) {
			BaseTestPlatform.extend(IURLProvider.EXT_PT,
					"<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		}
		// The login configuration the licence check reads.
		new WindowsSingleSignOn().createLoginConfiguration(null);
	}

	@Test
	void dragHandlersByButtonAndModifiers() {
		MouseConfiguration mouse = MouseConfiguration.getInstance();
		// Masks with an exact binding get their handler directly.
		assertSame(DefaultDraggerHandler.class, mouse.getDragHandler(InputEvent.BUTTON1_DOWN_MASK).getClass());
		assertSame(PanDraggerHandler.class,
				mouse.getDragHandler(InputEvent.BUTTON1_DOWN_MASK | InputEvent.META_DOWN_MASK).getClass());
		assertSame(WindowLevelDragger.class, mouse.getDragHandler(InputEvent.BUTTON2_DOWN_MASK).getClass());
		assertSame(WindowLevelDragger.class,
				mouse.getDragHandler(InputEvent.BUTTON2_DOWN_MASK | InputEvent.CTRL_DOWN_MASK).getClass());
		// no exact binding: only Shift/Ctrl/Alt are kept, and those alone drag nothing
		assertNull(mouse.getDragHandler(InputEvent.BUTTON3_DOWN_MASK));
		assertNull(mouse.getDragHandler(InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
	}

	@Test
	void wheelScrollsWithoutOrWithCtrlAltMetaButNotShift() {
		MouseConfiguration mouse = MouseConfiguration.getInstance();
		// 0 means no modifier held.
		assertSame(ScrollingWheeler.class, mouse.getWheelHandler(0).getClass());
		assertSame(ScrollingWheeler.class, mouse.getWheelHandler(InputEvent.CTRL_DOWN_MASK).getClass());
		// a held button is dropped from the modifiers
		assertSame(ScrollingWheeler.class, mouse.getWheelHandler(InputEvent.BUTTON1_DOWN_MASK).getClass());
		// Shift alone gives no wheel handler.
		assertNull(mouse.getWheelHandler(InputEvent.SHIFT_DOWN_MASK));
	}
}
