/*
 * Builds the RGB windowing menu for the current image: a fixed heading followed by one selectable
 * entry per windowing mode. Each entry reads the mode from the RGB container of the current
 * image's renderer to show which mode is selected. Choosing an entry broadcasts a
 * COLOR_WINDOWING_SYNC event carrying the mode. RDCRendererRGB.handleTEvent then sets that mode on
 * its container and either drops or creates its window handler.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.FixTextMenuPAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.base.data.RawDataContainerRGB;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class RGBWindowingActions extends CompoundAbstractPAction
{
	public static final String ID = "RGB_WINDOWING";
	private static final String ID_PREFIX = "RGB_";

	// indexed by windowing mode: 0 = none, 1 = all, 2 = gray
	private String[] captions = new String[] { Messages
			.getString("VISPOPUP_RGB_WINDOW_NONE"), Messages
			.getString("VISPOPUP_RGB_WINDOW_ALL"), Messages
			.getString("VISPOPUP_RGB_WINDOW_GRAY") };
	
	/**
	 * getCaption and getName index both arrays directly by mode, so only modes 0 to 2 are valid.
	 */
	private String[] names = new String[] { Messages
			.getString("VISPOPUP_RGB_WINDOW_NONE_NAME"), Messages
			.getString("VISPOPUP_RGB_WINDOW_ALL_NAME"), Messages
			.getString("VISPOPUP_RGB_WINDOW_GRAY_NAME") };

	public RGBWindowingActions()
	{
		List<PAction> actions = new ArrayList<PAction>();
		// The heading is fixed text and carries no mode, so the mode entries follow it in the
		// order all, gray, none.
		actions.add(new FixTextMenuPAction(Messages
				.getString("VISPOPUP_RGB_WINDOW")));
		actions.add(new RGBWindowingMode(1));
		actions.add(new RGBWindowingMode(2));
		actions.add(new RGBWindowingMode(0));
		init(actions);
	}
	
	/**
	 * Returns null when no image is current or its renderer is not RGB; isEnabledImpl then
	 * disables the group and isSelected reports false.
	 */
	private RDCRendererRGB getRenderer()
	{
		VisData vis = AbstractPDataAction.getCurrentImage();
		if (vis == null)
		{
			return null;
		}
		Renderer r = vis.getView().getRenderer(); 
		if (r instanceof RDCRendererRGB)
			return (RDCRendererRGB) r;
		return null;
	}

	private class RGBWindowingMode extends SelectablePAction
	{
		private int mode;

		public RGBWindowingMode(int mode)
		{
			this.mode = mode;
		}

		@Override
		public boolean isSelected()
		{
			RDCRendererRGB renderer = getRenderer();
			if (renderer == null) return false;
			
			// The cast holds because RDCRendererRGB.getRawDataContainer returns its
			// RawDataContainerRGB field.
			RawDataContainerRGB rdc = (RawDataContainerRGB) renderer.getRawDataContainer();
			return rdc.getWindowableMode() == mode;
		}

		@Override
		public boolean isUpdatingListeners()
		{
			return false;
		}
		
		@Override
		public String getCaption()
		{
			return captions[mode];
		}
		
		@Override
		public String getName()
		{
			return names[mode];
		}

		@Override
		public String getGroupName()
		{
			return WINDOW_LEVEL_GROUP;
		}

		@Override
		public String getID()
		{
			// Gives "RGB_0", "RGB_1" and "RGB_2", one per mode.
			return ID_PREFIX + mode;
		}

		@Override
		public String getToolTipText()
		{
			return null;
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed();			
			// RGB windowable mode changed event
			TEvent tev = new TEvent(TEvent.EVENTID_COLOR_WINDOWING_SYNC);
			// The payload must be an Integer, because RDCRendererRGB.handleTEvent casts it back to
			// Integer; mode 0 clears its window handler.
			TEventDispatch.sendEvent(tev, Integer.valueOf(mode) , 36);
			return true;
		}

	}

	@Override
	protected boolean isEnabledImpl()
	{
		return getRenderer() != null;
	}

	@Override
	public String getCaption()
	{
		return Messages.getString("VISPOPUP_RGB_WINDOW");
	}
	

	@Override
	public String getGroupName()
	{
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public boolean isUpdatingListeners()
	{
		return false;
	}
}
