/*
 * Static helpers that turn the current on-screen pointer position into coordinates local to a
 * component, and that find the view an action should act on.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.dordarex.gui.util.LocationUtil;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.annotation.Nullable;

public class MouseUtils {

	@Nullable
	public static MouseEvent generateVirtualClick(Component component) {
		// Local coordinates are the screen position minus the component's screen origin: pointer
		// at (500,300) and component at (420,260) gives (80,40). The result is null when the
		// component is not showing.
		Point mouse = LocationUtil.getCurrentAbsoluteMousepointerLocation();
		if (component.isShowing()) {
			Point location = component.getLocationOnScreen();
			return new MouseEvent(
					component,
					MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(),
					0,
					mouse.x - location.x,
					mouse.y - location.y,
					1,
					false,
					MouseEvent.BUTTON1);
		}
		return null;
	}

	public static MouseEvent generateMouseRelease(Component component, int modifiers) {
		Point mouse = LocationUtil.getCurrentAbsoluteMousepointerLocation();
		// There is no isShowing check here, so the component must be showing or
		// getLocationOnScreen throws.
		Point location = component.getLocationOnScreen();
		return new MouseEvent(
				component,
				MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(),
				modifiers,
				mouse.x - location.x,
				mouse.y - location.y,
				1,
				false,
				MouseEvent.BUTTON1);
	}

    public static Point mouseLocationForComponent(Component component) {
        Point mouse = LocationUtil.getCurrentAbsoluteMousepointerLocation();
        Point location = component.getLocationOnScreen();
        return new Point(mouse.x - location.x, mouse.y - location.y);
    }

	public static View getAssociatedView(Component uiComponent) {
		View view = null;
		// Only a VisMouseHandler maps directly to a view; any other component, null included,
		// falls back to the last modified VisData, and the result is null when there is none.
		if (uiComponent instanceof VisMouseHandler) {
			view = ((VisMouseHandler)uiComponent).getVis().getView();
		} else {
			VisData last = VisData.getLastModified();
			if (last != null) view = last.getView();
		}
		return view;
	}

}
