/*
 * Exclusive submenu offering value mappings for the current image: first a default entry built
 * from the window handler's window, then one entry per real-world value mapping from the image
 * information. Each entry records whether it matched the image state's current mapping when the
 * menu was built. Choosing one sends a value-mapping-changed event with the chosen option to all
 * visuals of the view's display.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingOption;
import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.valuemapping.DefaultValueMappingOption;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class RealWorldValueMappingSelector extends AbstractDynamicGroupPAction {

	public static final String ID = "REAL_WORLD_VALUE_MAPPING_SELECTOR";

	private static final ALogger LOGGER = ALogger.getLogger(RealWorldValueMappingSelector.class);

	@Override
	public ActionType getActionType() {
		// Exclusive, so the entries act as a one-of-many choice.
		return ActionType.SubmenuExclusive;
	}

	@Override
	public PAction[] createSubactions() {
		VisData vis = AbstractPDataAction.getCurrentImage();
		if (vis == null)
			return new PAction[0];

		List<PAction> actions = new ArrayList<PAction>();

		if (vis.getView() instanceof ImgView2) {

			ImgView2 view = (ImgView2) vis.getView();
			List<RealWorldValueMapping> mappings = view.getImageInformation().getRealWorldValueMappings();
			if (!mappings.isEmpty()) {

				actions = collectValueMappings(view, mappings);
			}
		}
		return actions.toArray(new PAction[actions.size()]);
	}

	private List<PAction> collectValueMappings(ImgView2 view, List<RealWorldValueMapping> mappings) {
		// One extra slot for the default entry, which always comes first: two mappings give three
		// actions, the default at index 0.
		List<PAction> actions = new ArrayList<PAction>(mappings.size() + 1);

		IValueMapping current = view.getImageState().getCurrentValueMapping();

		IValueMapping defaultMapping = view.getWindowHandler().getWindow();
		// The default option keeps only the unit of the window mapping. It is matched to the
		// current mapping with equals, while real-world mappings below use isEquivalent.
		actions.add(new RealWorldValueMappingAction(view, new DefaultValueMappingOption(defaultMapping.getUnit()), defaultMapping.equals(current)));

		for (RealWorldValueMapping opt : mappings) {
			boolean isCurrent = opt.isEquivalent(current);
			actions.add(new RealWorldValueMappingAction(view, opt, isCurrent));
		}

		return actions;
	}

	private static class RealWorldValueMappingAction extends AnonymousPAction {

		private final ImgView2 view;
		private final IValueMappingOption option;
		/**
		 * Fixed when the menu is built; it does not follow later mapping changes.
		 */
		private final boolean selected;

		public RealWorldValueMappingAction(ImgView2 view, IValueMappingOption option, boolean selected) {
			this.view = view;
			this.option = option;
			this.selected = selected;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		@Override
		public String getCaption() {
			return option.getLabel();
		}

		@Override
		public String getToolTipText() {
			return option.getDescription();
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Reports the selector's ID rather than an ID of this entry.
			notifyActionPerformed(ID);
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Activating value mapping: " + option);

			TEvent t = new TEvent(TEvent.EVENTID_VALUE_MAPPING_CHANGED);
			// The change goes to all visuals on the display, so every image there switches
			// mapping, not only this view.
			TEventDispatch.sendEventToVis(view.getDisplay(), t, option, TEventDispatch.ALL_VISUALS);
			return true;
		}

	}

	@Override
	public boolean isUpdatingListeners() {
		return false;
	}

	@Override
	public String getCaption() {
		return Messages.getString("ValueMapping.Label");
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

}
