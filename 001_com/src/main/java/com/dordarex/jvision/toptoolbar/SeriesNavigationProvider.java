/*
 * Supplies the actions that step displays to the next or previous series, plus one toolbar item
 * grouping both around a fixed text label. Each step calls nextSeries, which, depending on the
 * NextSeqIntoLastMod setting, either steps only the display holding the last-modified data or
 * shifts every filled display of the current study group with switchAllDisplays. switchAllDisplays
 * asks getNextDisplaySets for the following display sets in split-and-sort order and fills the
 * displays in order, clearing any left over. Displays cleared this way are kept in static state
 * (lastUsedStudyGroup, emptyDisplays), so the next step in the same group fills them again.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.FixTextPAction;
import com.renvorio.pacs.impaxee.actions.impl.FlatCompoundAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SeriesNavigationProvider implements PActionProvider {
	private static final ALogger LOG = ALogger.getLogger(SeriesNavigationProvider.class);

	public static final String NEXT_SERIE = "NEXT_SERIE"; //$NON-NLS-1$
	public static final String PREVIOUS_SERIE = "PREVIOUS_SERIE"; //$NON-NLS-1$
	private static final String SERIES_NAVIGATION = "SERIES_NAVIGATION";//$NON-NLS-1$

	/**
	 * The same next and previous instances sit inside the compound item and are also returned on
	 * their own by getActions.
	 */
	private NextSeriesAction next = new NextSeriesAction();
	private PreviousSeriesAction previous = new PreviousSeriesAction();

	private static class NextSeriesAction extends AbstractPAction {
		public NextSeriesAction() {
			super("next_item.svg"); //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return Messages.getString("GeneralActions.nextSerie.Name"); //$NON-NLS-1$
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public String getID() {
			return NEXT_SERIE;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			// Default shortcut is Ctrl+Right; the previous action uses Ctrl+Left.
			return new KeyShortcut(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("GeneralActions.nextSerie.ToolTip"); //$NON-NLS-1$
		}

		@Override
		public boolean perform(Component uiComponent) {
			return nextSeries(true);
		}
	}

	private static class PreviousSeriesAction extends AbstractPAction {
		public PreviousSeriesAction() {
			super("previous_item.svg"); //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return Messages.getString("GeneralActions.previousSerie.Name"); //$NON-NLS-1$
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public String getID() {
			return PREVIOUS_SERIE;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK);
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("GeneralActions.previousSerie.ToolTip"); //$NON-NLS-1$
		}

		@Override
		public boolean perform(Component uiComponent) {
			return nextSeries(false);
		}
	}

	/**
	 * Flat compound item made of three parts in this order: previous, a fixed text label, next.
	 */
	private static class SeriesNavigationAction extends FlatCompoundAbstractPAction {

		public SeriesNavigationAction(PAction previous, PAction next) {
			super(new PAction[] {previous,
					new FixTextPAction(Messages.getString("GeneralActions.scrollSeries.Text")),//$NON-NLS-1$
					next
			});
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}

		@Override
		public String getID() {
			return SERIES_NAVIGATION;
		}

		@Override
		public String getCaption() {
			return Messages.getString("GeneralActions.SeriesNavigation.ToolTip"); //$NON-NLS-1$
		}
	}

	/**
	 * Identifier of the study group that switchAllDisplays last filled; compared in
	 * addEmptyDisplays to decide whether the remembered empty displays still apply.
	 */
	private static String lastUsedStudyGroup = null;
	/**
	 * Weak references, so remembering a cleared display does not keep it reachable once it is
	 * dropped elsewhere.
	 */
	private static List<WeakReference<VisDisplay2>> emptyDisplays;

	/**
	 * Appends to vds the remembered empty displays that still exist, are still among the main
	 * frame's displays and still hold no data, but only while the group is unchanged; otherwise
	 * the list is forgotten. This keeps the number of displays in use steady when an earlier step
	 * ran short of series.
	 */
	private static void addEmptyDisplays(String groupIdentifier, List<VisDisplay2> vds) {

		if (CompareUtils.equals(lastUsedStudyGroup, groupIdentifier)) {
			List<VisDisplay2> displays = JVision2.getMainFrame().getDisplays();

			for (WeakReference<VisDisplay2> el : emptyDisplays) {
				VisDisplay2 display = el.get();
				if (display != null && displays.contains(display) && !display.hasData()) {
					vds.add(display);
				}
			}
		} else {
			emptyDisplays = Collections.emptyList();
		}
	}

	private static boolean switchAllDisplays(boolean forward) {
		IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();
		if(activeHanging == null) {
			return false;
		}
		ISplitAndSortRuntime sasRuntime = activeHanging.getSplitAndSortRuntime();
		VisDisplay2 previouslyFilled = null;
		VisData lastModified = VisData.getLastModified();
		IStudyDataGroup studyGroup;
		// With no last-modified data, the base study of the active hanging is used and
		// previouslyFilled stays null, so the finally block does not restore focus.
		if(lastModified == null) {
			IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
			if(hanging == null) {
				return false;
			}

			studyGroup = hanging.getStudyContainer().getBaseStudy();
		} else {
			studyGroup = lastModified.getParent().getDisplaySet().getStudyGroup();
			previouslyFilled = lastModified.getParent().getVisDisplay();
		}

		List<VisDisplay2> vds = JVision2.getMainFrame().getFilledDisplays();
		// Filters the list in place, through the iterator's remove, down to displays showing a
		// study of the chosen group.
		for(Iterator<VisDisplay2> it = vds.iterator(); it.hasNext();) {
			VisDisplay2 vd = it.next();
			if(!studyGroup.containsStudyWithStudyInstanceUID(vd.getData().getDisplaySet().getStudyUID())) {
				it.remove();
			}
		}

		if(vds.isEmpty()) {
			return false;
		}
		// Going forward starts after the last display, going back starts before the first. For
		// example, if the displays show positions 4, 5 and 6, forward asks for 7, 8 and 9, and
		// back asks for 3, 2 and 1. This position is read before empty displays are appended,
		// because those displays have no data.
		int startIndex =
				sasRuntime.getDisplaySetPosition(vds.get(forward ? vds.size() - 1 : 0).getData().getDisplaySet());
		// Appending empty displays enlarges vds, so more display sets are requested below.
		addEmptyDisplays(studyGroup.getIdentifier(), vds);

		// A negative position aborts before any display is changed.
		if(startIndex < 0) {
			return false;
		}


		List<IDisplaySet> displaySets = getNextDisplaySets(forward, startIndex, sasRuntime, vds.size(), studyGroup);
		if(displaySets.isEmpty()) {
			return false;
		}


		// Blocks last-modified updates while each initVisDisplay runs; the finally block unblocks
		// them and then sets the marker itself.
		VisData.blockLastModifiedChange(true);
		try {
			lastUsedStudyGroup = studyGroup.getIdentifier();
			emptyDisplays = new ArrayList<>();

			for(int i = 0; i < vds.size(); i++) {
				VisDisplay2 vd = vds.get(i);
				// Displays beyond the number of sets found are cleared, their type and filter are
				// reset, and they are remembered for the next step.
				if(i < displaySets.size()) {
					IDisplaySet ds = displaySets.get(i);

					// For layerable plugins the display is cleared first to force a palette refresh
					if(vd.getData() != null && vd.getData().getDisplayPlugin().isLayerable()) {
						vd.clear(false, false);
					}

					vd.initVisDisplay(ds, null, true, ActivationMode.MANUAL);
				} else {
					emptyDisplays.add(new WeakReference<>(vd));
					vd.clear(false, false);
					vd.resetType();
					vd.resetFilter();
				}
			}
		} finally {
			VisData.blockLastModifiedChange(false);
			// Moves the marker back to the first data of the display that held it before, else to
			// that of the first display in vds, else clears it.
			if(previouslyFilled != null) {
				VisData firstVisData = previouslyFilled.getFirstVis();
				if(firstVisData == null && !vds.isEmpty()) {
					firstVisData = vds.get(0).getFirstVis();
				}
				if(firstVisData == null) {
					VisData.resetLastModified();
				} else {
					firstVisData.makeTheLastModified();
				}
			}
		}

		return true;
	}

	/**
	 * Walks the runtime positions one step at a time from startIndex, collecting sets of the group
	 * until displaySetCount are found. With a runtime of 5 sets, startIndex 3, forward, a count of
	 * 3 and wrapping on, the walk visits 4, 0 and 1.
	 */
	private static List<IDisplaySet> getNextDisplaySets(boolean forward, Integer startIndex,
			ISplitAndSortRuntime sasRuntime, int displaySetCount, IStudyDataGroup group) {
		List<IDisplaySet> result = new ArrayList<>(displaySetCount);
		int index = startIndex;


		int length = sasRuntime.getDisplaySetCount();
		// get at most as many display sets as we have visdisplays
		while(result.size() < displaySetCount) {

			index += forward ? 1 : -1;
			// At either end, the walk wraps if DoWrapOnNextSeqEnd is set. Otherwise it stops when
			// something has already been collected, or else asks the user and wraps only if the
			// answer is 0.
			if(index < 0 || index >= length) {
				// check whether we are allowed to wrap around
				if(!Config.impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd.get()) {

					if(result.size() > 0) {
						break;
					}

					String message = forward ? Messages.getString("SEQPANEL_NO_NEXT_SEQ") : //$NON-NLS-1$
							Messages.getString("SEQPANEL_NO_PREV_SEQ"); //$NON-NLS-1$
					int ret = Message.yesNo(message);
					if(ret != 0) {
						break;
					}
				}

				index = forward ? 0 : length - 1;
			}

			IDisplaySet displaySet = sasRuntime.getDisplaySetAt(index);
			if(group.containsStudyWithStudyInstanceUID(displaySet.getStudyUID())) {
				result.add(displaySet);
			}

			// Returning to startIndex ends the walk when the group has fewer matching sets than
			// requested; the set at startIndex may itself be added just before.
			if((index == startIndex) || (result.size() == sasRuntime.getDisplaySetCount())) {
				break;
			}
		}

		// fix the order if we went backwards
		if(!forward) {
			// A backward walk collects in descending order; for example, 1 then 0 from start 2
			// becomes 0, 1, so the sets fill the displays in ascending order.
			Collections.reverse(result);
		}

		return result;
	}

	private static boolean nextSeries(boolean forward) {
		// When set, only the display holding the last-modified data is stepped; otherwise all
		// filled displays are shifted.
		boolean onlyLastModified = Config.impaxee.jvision.SEQPANEL.NextSeqIntoLastMod.get();
		if(onlyLastModified) {
			VisData lvd = VisData.getLastModified();
			VisDisplay2 lastMod = null;
			if(lvd != null) {
				lastMod = lvd.getParent().getVisDisplay();

				// A display with no screen is on a floating window, which this navigation refuses.
				if(lastMod.getVisScreen() == null) {
					// last modified VisDisplay is on a floating window
					LOG.warn("Next Displayset, not available on floating window."); //$NON-NLS-1$
					return false;
				}

				boolean doWrap = Config.impaxee.jvision.SEQPANEL.DoWrapOnNextSeqEnd.get();
				IDisplaySet nextSeries =
						(forward ? lastMod.displayNextSeries(doWrap, true) : lastMod.displayPreviousSeries(doWrap, true));
				// A null result with wrapping off means the end was reached. The user is asked, an
				// answer of 0 forces one wrapped step, and true is returned either way.
				if(nextSeries == null && !doWrap) {
					// wrapping not activated? ask the user if he wants to skip over to the other end
					String msgText = (forward ? Messages.getString("SEQPANEL_NO_NEXT_SEQ") : //$NON-NLS-1$
							Messages.getString("SEQPANEL_NO_PREV_SEQ")); //$NON-NLS-1$
					int ret = Message.yesNo(msgText);
					if(ret == 0) {
						// force next series with wrapping to the other end
						if(forward) {
							lastMod.displayNextSeries(true, true);
						} else {
							lastMod.displayPreviousSeries(true, true);
						}
					}
					// if he selected 'no', he wants to stay, so do nothing
					return true;
				}
				return false;
			} else {
				// no lastmodified (e.g.: no images loaded or user never clicked on the visdisplay)
				lastMod = JVision2.getMainFrame().getFirstDisplay();
				List<IDisplaySet> dss = DataSelectionManager.getInstance().getActiveHanging().getDisplaySets();
				if(dss.size() > 0) {
					IDisplaySet ds = dss.get(0);
					lastMod.initVisDisplay(ds, null, true, ActivationMode.MANUAL);
					return true;
				} else {
					return false;
				}
			}
		} else {
			return switchAllDisplays(forward);
		}
	}

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<>();

		// The compound item comes first; next and previous are added on their own too, so each is
		// also available by its own ID and shortcut.
		actions.add(new SeriesNavigationAction(previous, next));
		actions.add(next);
		actions.add(previous);

		return actions;
	}
}
