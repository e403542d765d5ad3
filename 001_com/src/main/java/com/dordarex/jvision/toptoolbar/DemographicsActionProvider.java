/*
 * Offers one selectable toolbar action per LevelOfDetail value, which sets how much demographic
 * text the image views show. Picking a level stores it in View and in the configuration, remaps
 * every open view and requests a repaint. It then tells all sibling actions to re-check their
 * selection. isSelected compares against the single level held by View, so only the matching
 * action shows as selected. The provider also listens to that configuration key, and a change
 * there runs the same selection refresh.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DemographicsActionProvider implements PActionProvider,
		IConfigurationChangeListener {

	private static final String DEMOGRAPHICS_PREFIX = "DEMOGRAPHICS_";

	/**
	 * Filled only by getActions, and notifySelectionChanged iterates it, so getActions must have
	 * run before a selection or configuration change is reported.
	 */
	private List<PAction> demoActions;

	@Override
	public List<PAction> getActions() {
		// Each call builds new action objects and registers the listener again; demoActions holds
		// the list returned last.
		demoActions = new ArrayList<>();
		for (LevelOfDetail el : LevelOfDetail.values()) {
			demoActions.add(new DemographicsAction(el));
		}
		ConfigurationProviderFactory.getConfig()
				.registerConfigurationChangeListener(Config.impaxee.jvision.MAPPING.LevelOfDetail.getKey(), this);
		return demoActions;
	}

	/**
	 * ALL and LIMITED have their own icons; any other level gets the None icon.
	 */
	private String getIconForLevel(LevelOfDetail level) {
		if (level == LevelOfDetail.ALL) {
			return "demographicsModeAll.svg";
		} else if (level == LevelOfDetail.LIMITED) {
			return "demographicsModeLimited.svg";
		} else {
			return "demographicsModeNone.svg";
		}
	}

	/**
	 * Builds the registry ID, e.g. LIMITED gives DEMOGRAPHICS_LIMITED; DemographicsSelectionAction
	 * looks the actions up by this same ID.
	 */
	public static String getActionIDForLevel(LevelOfDetail level) {
		return DEMOGRAPHICS_PREFIX + level.name();
	}

	private class DemographicsAction extends SelectablePAction {

		private final LevelOfDetail level;

		public DemographicsAction(LevelOfDetail level) {
			super(getIconForLevel(level));
			this.level = level;
		}

		@Override
		public String getCaption() {
			return Messages.getString("Action.Demographics.CaptionPrefix") + " - "
					+ level.getDescription();
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}

		@Override
		public String getID() {
			return getActionIDForLevel(level);
		}

		@Override
		public String getToolTipText() {
			return getCaption();
		}

		@Override
		public boolean isSelected() {
			return View.getLevelOfDetailForDemographics() == level;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Clicking the level already in effect changes nothing and reports not performed,
			// while forcedSelectionChanged keeps the button shown as pressed.
			if (isSelected()) {
				forcedSelectionChanged();
				return false;
			} else {
				notifyActionPerformed();
			}
			
			setLevelOfDetail(level);
			
			// Refreshes every level's action so the one chosen before loses its selected state.
			DemographicsActionProvider.this.notifySelectionChanged();
			 
			return true;
		}

		private void setLevelOfDetail(LevelOfDetail levelOfDetail) {
			if (levelOfDetail != null) {
				View.setLevelOfDetailForDemographics(levelOfDetail);
				// The name is stored under the same configuration key the provider listens to.
				Config.impaxee.jvision.MAPPING.LevelOfDetail.set(levelOfDetail.name());

				// Each view rebuilds its mapping so the new level shows at once on every open
				// view.
				List<VisData> allVis = JVision2.getMainFrame().getAllVisDatas();
				for (VisData v : allVis) {
					v.getView().updateMapping(true);
				}

				TEvent tev = new TEvent(TEvent.EVENTID_VISUAL_REPAINT);
				TEventDispatch.sendEvent(tev, null, 20);
			}
		}
		
	}
	
	private void notifySelectionChanged() {
		for (PAction el : demoActions) {
			el.fireSelectionChanged();
		}
	}

	@Override
	public void configurationChanged(String path) {
		notifySelectionChanged();
	}

}
