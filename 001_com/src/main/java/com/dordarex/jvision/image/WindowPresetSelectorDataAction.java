/*
 * Offers an exclusive submenu for the current display listing the window level presets and
 * original VOI LUTs of the grayscale transformation sequence behind the visual at the display's
 * navigation position. The entries are built in createSubactions and handed out through a
 * SubactionCache; the menu's caption and enabled state follow from what was built. A preset whose
 * description equals a VOI LUT explanation is hidden, so it appears only as the LUT entry.
 * Choosing an entry sends a window preset TEvent carrying the entry's description to the visual's
 * display, the event on which WindowHandlerVOILUT re-initializes from the current VOI LUT.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.actions.impl.SubactionCache;
import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.impaxee.gsts.ILUT;
import com.renvorio.pacs.impaxee.gsts.IWindowPreset;
import com.renvorio.pacs.impaxee.gsts.WindowLevelPreset;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class WindowPresetSelectorDataAction extends AbstractPDataAction
{
	private static final ALogger LOGGER = ALogger.getLogger(WindowPresetSelectorAction.class);
	private static final String CAPTION_PRESET = Messages.getString("WindowPresetSelectorAction.Caption.WindowPreset"); //$NON-NLS-1$
	private static final String CAPTION_VOILUT = Messages.getString("WindowPresetSelectorAction.Caption.VOILUT"); //$NON-NLS-1$

	public static final String ID = "WINDOW_PRESET_SELECTOR";

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public PDataScope[] getAvailableScopes()
	{
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
	{
		return new WindowPresetSelectorAction(scope, dataProvider);
	}

	/**
	 * Passes itself to the cache in getSubactions as the provider, while createSubactions builds
	 * the entries.
	 */
	private class WindowPresetSelectorAction extends AbstractInnerPAction implements SubactionCache.ISubactionProvider
	{
		private final SubactionCache subActionCache = new SubactionCache();
		/**
		 * Set only as a side effect of createSubactions, so getCaption returns null until the
		 * entries have been built once.
		 */
		private String caption;

		public WindowPresetSelectorAction(PDataScope scope, PDataProvider dataProvider)
		{
			super(scope, dataProvider);
		}

		@Override
		public PAction.ActionType getActionType()
		{
			return PAction.ActionType.SubmenuExclusive;
		}

		@Override
		public PAction[] getSubactions()
		{
			return subActionCache.getSubactions(this);
		}

		@Override
		public PAction[] createSubactions()
		{
			// Reset on every rebuild so that a rebuild without any shown preset falls back to the
			// VOI LUT caption.
			caption = CAPTION_VOILUT;

			VisData visData = getVisData();
			GrayScaleTransformationSequence gsts = getGSTS(visData);
			// Null when there is no visual, its view is not an ImgView2, or the view has no
			// transfer function; the menu then has no entries and is disabled.
			if (gsts == null)
			{
				return null;
			}

			WindowLevelPreset[] presets = gsts.getWindowLevelPresets();
			ILUT[] luts = gsts.getOriginalVOILUTs();
			int presetCount = getArraySize(presets);
			int lutCount = getArraySize(luts);
			// A lone preset is no choice, so no menu is offered. Example: 0 LUTs and 1 preset
			// returns null, while 1 LUT and 0 presets builds a menu.
			if (lutCount == 0 && presetCount <= 1)
			{
				return null;
			}

			List<PAction> result = new ArrayList<>(presetCount + lutCount);

			if (presets != null)
			{
				// Skip window presets which occur as VOILUT.
				Set<String> lutExplanations = collectLUTExplanations(luts);
				for (IWindowPreset preset : presets)
				{
					// Example: a preset described "Lung" next to a LUT explained "Lung" is skipped
					// here and is listed only once, as the LUT entry below.
					if (!lutExplanations.contains(preset.getDescription()))
					{
						result.add(new ApplyWindowPresetAction(visData, preset, gsts.isWindowPresetActive(preset
								.getDescription())));
						// Any shown preset switches the submenu caption to the preset caption.
						caption = CAPTION_PRESET;
					}
				}
			}

			if (luts != null)
			{
				if (result.isEmpty())
				{
					// The "None" entry is added only when no preset entry was added; it is shown
					// as selected while VOI LUTs are disabled in the sequence.
					result.add(new DisableVOILUTAction(visData, !gsts.isVOILUTEnabled()));
				}
				// LUT entries follow the presets in the sequence's own array order; each is marked
				// selected if its description is the active preset.
				for (int i = 0; i < luts.length; i++)
				{
					IWindowPreset lut = luts[i];
					result.add(new ApplyWindowPresetAction(visData, lut, gsts.isWindowPresetActive(lut.getDescription())));

				}
			}

			return result.toArray(new PAction[result.size()]);
		}

		@Override
		public String getCaption()
		{
			return caption;
		}

		@Override
		public String getName()
		{
			return Messages.getString("WindowPresetSelectorAction.Name"); //$NON-NLS-1$
		}

		@Override
		protected boolean isEnabledImpl()
		{
			// ArrayUtils.isNotEmpty treats a null array as empty, so a null result from
			// createSubactions disables the action.
			return ArrayUtils.isNotEmpty(getSubactions());
		}

		@Override
		public boolean isUpdatingListeners()
		{
			return false;
		}

		@Override
		public String getGroupName()
		{
			return WINDOW_LEVEL_GROUP;
		}

		@Override
		public String getID()
		{
			return ID;
		}

		@Override
		public String getToolTipText()
		{
			return null;
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			// The submenu itself cannot be run; only its entries act.
			throw new UnsupportedOperationException();
		}

		/**
		 * Yields the visual at the display's navigation position, or null without a display.
		 */
		private VisData getVisData()
		{
			VisDisplay2 vd = getVisDisplay();
			if (vd == null)
			{
				return null;
			}
			return vd.getVis(vd.getNavigPos());
		}
	}

	private static GrayScaleTransformationSequence getGSTS(VisData visData)
	{
		if (visData == null)
		{
			return null;
		}

		View view = visData.getView();
		if (!(view instanceof ImgView2))
		{
			return null;
		}

		ImgView2 iv2 = (ImgView2) view;
		TransferFunction tf = iv2.getTransferFunction();
		if (tf == null)
		{
			return null;
		}

		// Any other TransferFunction type fails this cast with a ClassCastException.
		return ((WindowTransferFunction) tf).getGSTS();
	}

	private static <T> int getArraySize(T[] array)
	{
		if (array == null)
		{
			return 0;
		}

		return array.length;
	}

	/**
	 * Gives an empty set for null input; equal explanations collapse into one element.
	 */
	private static Set<String> collectLUTExplanations(IWindowPreset[] luts)
	{
		if (luts == null)
		{
			return Collections.emptySet();
		}

		Set<String> result = new HashSet<>(luts.length);
		for (IWindowPreset lut : luts)
		{
			result.add(lut.getDescription());
		}

		return result;
	}

	/**
	 * Has no preset, so its description is null and performing it sends the preset event with a
	 * null description.
	 */
	private static class DisableVOILUTAction extends ApplyWindowPresetAction
	{
		DisableVOILUTAction(VisData visData, boolean isSelected)
		{
			super(visData, null, isSelected);
		}

		@Override
		public String getCaption()
		{
			return Messages.getString("WindowPresetSelectorAction.VOILUT.None"); //$NON-NLS-1$
		}
	}

	/**
	 * The selected flag is captured when the menu is built and does not follow later changes until
	 * the entries are rebuilt.
	 */
	private static class ApplyWindowPresetAction extends AnonymousPAction
	{
		private final VisData visData;
		private final IWindowPreset preset;
		private final boolean isSelected;

		ApplyWindowPresetAction(VisData visData, IWindowPreset preset, boolean isSelected)
		{
			this.visData = visData;
			this.preset = preset;
			this.isSelected = isSelected;
		}

		@Override
		public String getCaption()
		{
			return getPresetDescription();
		}

		@Override
		public boolean isSelectable()
		{
			return true;
		}

		@Override
		public boolean isSelected()
		{
			return isSelected;
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed(ID);

			LOGGER.debug("Activating window level preset: " + getCaption());
			// visData is never null here, because createSubactions returns before building entries
			// when no visual is found.
			TEventDispatch.sendEvent(visData.getParent().getVisDisplay(), new TEvent(TEvent.EVENTID_VISUAL_WINDOW_PRESET),
					getPresetDescription(), false);
			return true;
		}

		String getPresetDescription()
		{
			if (preset == null)
			{
				return null;
			}

			return preset.getDescription();
		}
	}
}
