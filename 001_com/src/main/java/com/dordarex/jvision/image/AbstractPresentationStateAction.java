/*
 * Builds the submenu of DICOM presentation states that can be picked for the current image, the
 * current display or the displays of a data provider. getPresentationStates gathers the candidate
 * states for the chosen scope, and isEnabledImpl compares how many there are with a minimum count
 * that subclasses set. Subclasses build the submenu entries in getSubactionsImpl, usually from
 * AbstractAnonymousPSAction, whose caption and icon come from createLabel and getIconImpl.
 * getSubactions caches the built entries: with a provider they live until selectionChanged clears
 * them, and without one they expire after CACHING_TIMEOUT.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ExternalPresentationStateInfo;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ImagePresentationStateInfo;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Serves only as a submenu, so perform throws and the real work happens in the subactions returned
 * by getSubactions.
 */
abstract class AbstractPresentationStateAction extends AbstractPAction {

	/**
	 * Either scope or provider picks the source of states in getPresentationStates, and scope is
	 * checked first.
	 */
	protected final PDataScope scope;
	protected final PDataProvider provider;
	
	/**
	 * Cached submenu entries, rebuilt by getSubactions when null or, without a provider, when
	 * older than CACHING_TIMEOUT.
	 */
	private PAction[] subActions;
	/**
	 * Time in milliseconds when subActions was last built, and zero once the cache is cleared.
	 */
	private long cacheTimestamp;

	AbstractPresentationStateAction(PDataScope scope, PDataProvider provider) {
		this.scope = scope;
		this.provider = provider;
	}
	
	@Override
	public String getID() {
		// Scoped instances get distinct IDs, for example a data action ID "X" with scope
		// CurrentImage gives "X@CurrentImage", while a null scope gives just "X".
		StringBuilder sb = new StringBuilder();
		sb.append(getDataActionID());
		if (scope != null) {
			sb.append('@');
			sb.append(scope.name());
		}
		return sb.toString();
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}
	
	@Override
	public String getToolTipText() {
		return null;
	}
	
	@Override
	protected boolean isEnabledImpl() {
		// Under CurrentDisplay the list always holds at least the image state added in
		// getSelectablePresStates, so a minimum of one is met there even with no stored states.
		List<IPresentationStateInfo> presStates = getPresentationStates();
		return presStates != null && presStates.size() >= getMinimumRequiredPresentationStateCount();
	}
	
	@Override
	public boolean perform(Component uiComponent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ActionType getActionType() {
		if (isSubmenuExclusive()) {
			return ActionType.SubmenuExclusive;
		}
		
		return ActionType.Submenu;
	}
	
	abstract int getMinimumRequiredPresentationStateCount();
	
	abstract boolean isSubmenuExclusive();
	
	/**
	 * Collects the states that apply to any image of the display, drops temporary external states
	 * from other display sets, adds the image's own state, keeps only the newest temporary state
	 * and sorts the result.
	 */
	private List<IPresentationStateInfo> getSelectablePresStates(VisDisplay2 visDisplay, boolean selectedOnly) {
		
		final List<VisData> visDatas = selectedOnly ? visDisplay.getSelectedVis() : visDisplay.getVis();
		
		List<IPresentationStateInfo> result = new ArrayList<>();
		
		// With no images there is no study to ask, so even the image state is left out and the
		// action is disabled.
		if (visDatas.isEmpty()) {
			return Collections.emptyList();
		}
		
		// The study of the first image supplies the states for all images, so all images are taken
		// to come from one study.
		FramePresentationStateProviderContainer psc = visDatas.get(0).getStudyData().getFramePresentationStateProviderContainer();
		List<IPresentationStateInfo> available = psc.getAllPresentationStateInfos();
		
		Iterator<IPresentationStateInfo> it = available.iterator();
		while (it.hasNext()) {
			IPresentationStateInfo psi = it.next();
			if (psi instanceof ExternalPresentationStateInfo) {
				ExternalPresentationStateInfo epsi = (ExternalPresentationStateInfo) psi;
				// A temporary external state is only offered on the display set it was made for.
				if(epsi.isTemporary() && visDisplay.getData().getDisplaySet().getID() != epsi.getDisplaySetID()) {
                    it.remove();
                }
			}
		}
		
		// Each matched state is removed from available, so a state that covers several images is
		// added once, and the loop stops early once every state has been matched.
		for (VisData vd : visDatas) {
			it = available.iterator();
			
			String instanceUID = vd.getFrameData().getSOPInstanceUID();
			
			while (it.hasNext()) {
				IPresentationStateInfo psi = it.next();
				
				// A frame number of -1 is passed, so the match here is by instance UID only.
				if (psi.containsFrame(instanceUID, -1)) {
					result.add(psi);
					it.remove();
				}
			}
			
			if (available.isEmpty()) {
				break;
			}
		}
		
		result.add(ImagePresentationStateInfo.staticInstance);
		result = getSelectablePresStates(result);
		Collections.sort(result, new PSComparator());
		return result;
	}
	
	/**
	 * Passes o2 before o1, reversing the order that compareAdvanced gives for creation times.
	 */
	private static class PSComparator implements Comparator<IPresentationStateInfo> {
		
		@Override
		public int compare(IPresentationStateInfo o1, IPresentationStateInfo o2) {
			return CompareUtils.compareAdvanced(o2.getCreationDateTime(), o1.getCreationDateTime());
		}
	}
	
	/**
	 * Keeps every non-temporary state in its order and collapses the temporary ones to the newest,
	 * which goes last; for example temporaries made at 10:00 and 10:05 leave only the 10:05 one.
	 */
	private List<IPresentationStateInfo> getSelectablePresStates(List<IPresentationStateInfo> allPresStates) {
		IPresentationStateInfo mostRecentTempPresState = null;
		List<IPresentationStateInfo> retList = new ArrayList<>();
		for (IPresentationStateInfo psi : allPresStates) {
			if (psi.isTemporary()) {
				// Because the test is strict, the first of several temporaries with equal times
				// wins.
				if (mostRecentTempPresState == null || mostRecentTempPresState.getCreationDateTime().before(psi.getCreationDateTime())) {
					mostRecentTempPresState = psi;
				}
			} else {
				retList.add(psi);
			}
		}
		
		if (mostRecentTempPresState != null) {
			retList.add(mostRecentTempPresState);
		}
		
		return retList;
	}
	
	
	/**
	 * Drops the cache and rebuilds the entries at once, before the forced change notification, so
	 * listeners see the new submenu.
	 */
	public void selectionChanged() {
		subActions = null;
		
		getSubactions();
		
		forcedSelectionChanged();
	}
	
	@Override
	public PAction[] getSubactions() {
		if (provider != null) {
			if (subActions != null) {
				return subActions;
			}
		} else {
			// Without a provider nothing clears the cache on a change of selection, so it expires
			// instead: a list built at time t is reused until t plus CACHING_TIMEOUT.
			if (subActions != null && (System.currentTimeMillis() - cacheTimestamp) < CACHING_TIMEOUT) {
				return subActions;
			}
			
			subActions = null;
			cacheTimestamp = 0;
		}
		
		// getSubactionsImpl is expected to return a non-null list, since toArray is called on it
		// straight away.
		List<PAction> actions = getSubactionsImpl();
		subActions = actions.toArray(new PAction[actions.size()]);
		cacheTimestamp = System.currentTimeMillis();
		
		return subActions;
	}
	
	List<IPresentationStateInfo> getPresentationStates() {

		if (scope == PDataScope.CurrentDisplay) {
			return getSelectablePresStates(AbstractPDataAction.getCurrentDisplay(), false);
		} else if (scope == PDataScope.CurrentImage) {
			VisData currentVis = AbstractPDataAction.getCurrentImage();
			if (currentVis == null)
				return Collections.emptyList();
			IFrameObjectData frame = currentVis.getFrameData();
			// Goes up two parent levels from the main frame to reach the object that holds the
			// frame's presentation state container.
			FramePresentationStateProviderContainer psc = frame.getMainFrame().getParent().getParent().getFramePresentationStateProviderContainer();
			List<IPresentationStateInfo> psgs = psc.getPresentationStateInfo(frame.getSOPInstanceUID(), frame.getFrameNumber());
			return getSelectablePresStates(psgs);
		} else if (provider != null) {
			// Only the first display of the provider is looked at.
			return getSelectablePresStates(provider.getVisDisplays().get(0), false);
		}
		
		return Collections.emptyList();
	}
	
	abstract List<PAction> getSubactionsImpl();
	
	abstract String getDataActionID();

	private String createLabel(IPresentationStateInfo psi) {
		StringBuilder label = new StringBuilder();
		label.append(psi.toString());
		// Only non-external states with a creation time get the time added, as in "Name (formatted
		// date)".
		if (!psi.isExternal() && psi.getCreationDateTime() != null) {
			label.append(" (");
			label.append(DateTimeUtils.dateTime2String(psi.getCreationDateTime()));
			label.append(")");
		}
		return label.toString();
	}
	
	/**
	 * Picks the icon from the kind of state, and only the plain external ones get their position
	 * number drawn on.
	 */
	private IconDefinition getIconImpl(IPresentationStateInfo ps, int position) {
		if (!ps.isExternal()) {
			return new IconDefinition("image_presstate_hr.svg", getClass());
		} else if (ps.isTemporary()) {
			return new IconDefinition("temp_presstate_hr.svg", getClass());
		} else {
			return new IconDefinition("neutral_presstate_hr.svg", getClass(), new PSIconModifier(position));
		}
	}
	
	/**
	 * Base for the subactions of one presentation state, with the caption worked out once at
	 * construction and used as tooltip too.
	 */
	abstract class AbstractAnonymousPSAction extends AnonymousPAction {
		
		protected IPresentationStateInfo ps;
		private String caption;
		
		/**
		 * Built without an icon, unlike the constructor that takes a position.
		 */
		AbstractAnonymousPSAction(IPresentationStateInfo ps) {
			this.ps = ps;
			this.caption = createLabel(ps);
		}
		
		AbstractAnonymousPSAction(IPresentationStateInfo ps, int position) {
			super(getIconImpl(ps, position));
			this.ps = ps;
			this.caption = createLabel(ps);
		}
		
		@Override
		public String getCaption() {
			return caption;
		}
		
		@Override
		public String getToolTipText() {
			return caption;
		}
		
	}
	
	/**
	 * Draws a number in the bottom right corner of a copy of the icon, so plain external states in
	 * the menu can be told apart.
	 */
	private static class PSIconModifier implements PActionIconModifier {
		
		private final int number;
		
		public PSIconModifier(int number) {
			this.number = number;
		}
		
		@Override
		public ImageIcon modifyIcon(ImageIcon icon) {
			int iconWidth = icon.getIconWidth();
			int iconHeight = icon.getIconHeight();
			BufferedImage image = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
			
			Graphics g = image.getGraphics();
			g.drawImage(icon.getImage(), 0, 0, null);
			
			String numberText = Integer.toString(number);
			
			Font font = g.getFont();
			// Font size is half the icon height; for a 32 pixel icon the text is 16 high, starts
			// at 32 minus text width minus 2, and has its baseline at 30.
			Font newFont = new Font(font.getName(), font.getStyle(), iconHeight / 2);
		    g.setFont(newFont);
		    int width = g.getFontMetrics().stringWidth(numberText);
			g.drawString(Integer.toString(number), iconWidth - width - 2, iconHeight - 2);
			
			g.dispose();
			
			return new ImageIcon(image);
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof PSIconModifier)) {
				return false;
			}
			PSIconModifier other = (PSIconModifier) obj;
			return number == other.number;
		}
		
		@Override
		public int hashCode() {
			return number;
		}
	}
	
}
