/*
 * Maps mouse button and modifier masks to the drag handlers and wheel listeners used by the
 * viewer, and passes clicks on to the shared KeypressRegistry. One instance, built when the class
 * loads, fills two IntHashMap tables keyed by exact InputEvent modifier bits. Lookups try the
 * exact bits first and then only the Shift, Ctrl and Alt bits. Click handling picks the plugin of
 * the displayed data, or the default plugin when nothing is loaded, and reports whether the
 * registry accepted the interaction.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.data.shared.primitives.IntHashMap;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.keypress.KeypressRegistry;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.event.mouse.DefaultDraggerHandler;
import com.dordarex.jvision.vis.event.mouse.PanDraggerHandler;
import com.dordarex.jvision.vis.event.mouse.ScrollingWheeler;
import com.dordarex.jvision.vis.event.mouse.WindowLevelDragger;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;

public class MouseConfiguration {

	private static final ALogger LOGGER = ALogger.getLogger(MouseConfiguration.class);
	
	private IntHashMap<MouseWheelListener> mouseWheel =	new IntHashMap<MouseWheelListener>();
	
	private IntHashMap<DragHandler> mouseDragging =	new IntHashMap<DragHandler>();

	private KeypressRegistry registry = KeypressRegistry.getInstance();

	/**
	 *  The Shift, Ctrl and Alt modifier bits of InputEvent (704). A binary AND
	 *  between this mask and any other mask keeps only these modifier keys and
	 *  drops the mouse button bits.
	 */
   public static final int NO_MODIFIERS_MASK = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
   
   /**
    * Read once when the class loads; it must stay declared above INSTANCE, because static fields
    * initialize in order and init() reads this value while INSTANCE is being built.
    */
   private static final boolean WINDOWING_IMPAX_ES = Config.impaxee.jvision.DISPLAY.WindowingIMPAX_ES.get();
	
	private static final MouseConfiguration INSTANCE = new MouseConfiguration();
	
	private MouseConfiguration() {
		init();
	}
	
	private void init() {
		this.mouseDragging.put(InputEvent.BUTTON1_DOWN_MASK, new DefaultDraggerHandler());
		DragHandler wl = new WindowLevelDragger();

      // Window/level drags use the right button when this setting is on and the middle button
      // otherwise, alone or with Ctrl or Shift, and all three keys share one WindowLevelDragger.
      int baseWLModifier = WINDOWING_IMPAX_ES ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON2_DOWN_MASK;
      mouseDragging.put(baseWLModifier | InputEvent.CTRL_DOWN_MASK, wl);
      mouseDragging.put(baseWLModifier | InputEvent.SHIFT_DOWN_MASK, wl);
      mouseDragging.put(baseWLModifier, wl);                                                          // Default shortcut for WL in IMPAX EE

		int modifierMask = InputEvent.META_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
		this.mouseDragging.put(modifierMask, new PanDraggerHandler());
		
		MouseWheelListener wl2 = new ScrollingWheeler();
		// The same ScrollingWheeler serves no modifier, Meta, Ctrl and Alt; Shift and combinations
		// such as Ctrl+Alt get no entry here.
		this.mouseWheel.put(0, wl2);
		this.mouseWheel.put(MouseEvent.META_DOWN_MASK, wl2);
		this.mouseWheel.put(MouseEvent.CTRL_DOWN_MASK, wl2);
		this.mouseWheel.put(MouseEvent.ALT_DOWN_MASK, wl2);
	}
	
	public static MouseConfiguration getInstance() {
		return INSTANCE;
	}

	public boolean handleAction(KeyShortcut interaction, VisMouseHandler handler) {
		PluginName plugin = PluginName.DEFAULT;
		if (handler.getVis().hasData()) {
			plugin = handler.getVis().getVisDisplay().getData().getPlugin().getPluginName();
		}
		boolean processed = registry.handleMouse(interaction, handler, plugin);
		if(!processed) {
			LOGGER.info("Not recognized click:{}", interaction);
		}
		return processed;
	}

	/**
	 * Exact lookup first; on a miss the button bits are dropped and only the remaining
	 * Shift/Ctrl/Alt bits are tried, returning null when neither key is present.
	 */
	public DragHandler getDragHandler(int modifiers) {
		DragHandler handler = this.mouseDragging.get(modifiers);
		if (handler==null) {
			modifiers &= NO_MODIFIERS_MASK; 
			handler = this.mouseDragging.get(modifiers);
		}
		return handler;
	}

	/**
	 * Example: Ctrl with the middle button held gives 128|2048 = 2176, which has no entry; 2176 &
	 * 704 = 128 matches Ctrl and returns the ScrollingWheeler. Ctrl+Shift gives 192 in both
	 * lookups and returns null.
	 */
	public MouseWheelListener getWheelHandler(int modifiers) {
		MouseWheelListener handler = this.mouseWheel.get(modifiers);
		if (handler==null) {
			modifiers &= NO_MODIFIERS_MASK;
			handler = this.mouseWheel.get(modifiers);
		}
		return handler;
	}
	
}
