/*
 * Base for actions that exist once per data scope: init asks createDataAction for one action per
 * available scope and stores each in an array indexed by scope ordinal, and createAction builds a
 * further instance bound to a data provider. Static helpers resolve a scope to the studies, images
 * or displays it covers, most of them starting from the last-modified image. The inner action
 * classes carry either a scope or a provider, derive their ID from the outer ID plus the scope
 * name, and use these helpers to find the display or screen to work on.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractPDataAction implements PDataAction {

	/**
	 * Indexed by PDataScope ordinal and sized to every scope value; slots for scopes missing from
	 * getAvailableScopes stay null.
	 */
	protected PAction[] dynamicContentActions;
	
	/**
	 * Leaves dynamicContentActions unset, so init has to be called before getAction is used.
	 */
	public AbstractPDataAction(boolean doNotInit) {
		// does not call init()
	}

	public AbstractPDataAction() {
		// Calls the abstract createDataAction before any subclass constructor body runs; the
		// boolean constructor defers this.
		init();
	}
	
	public void init() {
		final PDataScope availableScopes[] = getAvailableScopes();
		// Each call creates a new array, so calling init again replaces every scoped action.
		dynamicContentActions = new PAction[PDataScope.values().length];
		
		for (PDataScope scope : availableScopes) {
			// Scope-bound actions get a null provider, while createAction passes a null scope
			// instead.
			dynamicContentActions[scope.ordinal()] = createDataAction(scope, null);
		}
	}

	protected abstract PAction createDataAction(PDataScope scope, PDataProvider dataProvider);

	@Override
	public final PAction getAction(PDataScope scope) {
		// A scope not returned by getAvailableScopes finds a null slot and raises
		// ActionNotFoundException with this ID and that scope.
		PAction action = dynamicContentActions[scope.ordinal()];
		if (action == null) {
			throw new ActionNotFoundException(getID(), scope);
		}
		return action;
	}
	
	@Override
	public final PAction createAction(PDataProvider dataProvider) {
		// Builds a new instance on each call; provider-bound actions are not cached in the array.
		return createDataAction(null, dataProvider);
	}
	
	@Override
	public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
		// By default only display providers are accepted.
		return PDataProvider.ProviderType.Display == provider;
	}

	/**
	 * @see VisData#getLastModified()
	 */
	public static VisData getCurrentImage() {
		return VisData.getLastModified();
	}

	/**
	 * @see VisData#getLastModified()
	 */
	public static VisDisplay2 getCurrentDisplay() {
		VisData vis = VisData.getLastModified();
		if (vis == null) {
			return null;
		}
		// Returns null only when no image has been modified yet; otherwise it returns the display
		// of that image's parent.
		return vis.getParent().getVisDisplay();
	}

	/**
	 * @see VisData#getLastModified()
	 */
	public static VisScreen2 getCurrentScreen() {
		VisData vis = VisData.getLastModified();
		if (vis == null) {
			return null;
		}
		return vis.getParent().getVisDisplay().getScreen();
	}

	/**
	 * Returns all IStudyData objects for a scope. Order is implementation dependent
	 */
	public static List<IStudyData> getDataObjects(final PDataScope scope) {
		VisData lastModified = VisData.getLastModified();

		// Only FullStudyGroup and FullStudy yield studies; every other scope, and the case of no
		// last-modified image, returns an empty list.
		if (lastModified != null) {
			switch (scope) {
			case FullStudyGroup:
				return lastModified.getParent().getDisplaySet().getStudyGroup().getStudies();

			case FullStudy:
				return Collections.singletonList(lastModified.getStudyData());

			default:
				break;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Returns all VisDatas for a scope. Order is implementation dependent
	 */
	public static List<VisData> getVisDatas(final PDataScope scope) {
		VisData vis = null;
		// The study-level scopes FullStudyGroup and FullStudy yield no images here.
		switch (scope) {
		case FullStudyGroup:
		case FullStudy:
			return Collections.emptyList();

		case SelectedImages:
			vis = VisData.getLastModified();
			if (vis == null) {
				return Collections.emptyList();
			}
			return vis.getParent().getSelectedVis();

		case KeyImages :
		{
			final Set<IFrameObjectData> keyImages;
			final IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
			
			if (patient == null) {
				return Collections.emptyList();
			}
			
			// The set gathers the key images of every study of the current patient and drops
			// duplicates.
			keyImages = new HashSet<>();
			for (IStudyData study : patient.getPatientData().getStudies()) {
				keyImages.addAll(study.getKeyImageManager().getKeyImages());
			}
			
			if (! keyImages.isEmpty()) {
				List<VisData> result = new ArrayList<>(keyImages.size());
				// Keeps the displayed images whose frame is one of those key images, in the order
				// getAllVisDatas returns them.
				List<VisData> candidates = JVision2.getMainFrame().getAllVisDatas();
				for (VisData visData : candidates) {
					IFrameObjectData object = visData.getFrameData();
					if (object != null && keyImages.contains(object)) {
						result.add(visData);
					}
				}
				return result;
			} else {
				return Collections.emptyList();
			}
		}
		
		case CurrentDisplay:
			vis = VisData.getLastModified();
			if (vis == null) {
				return Collections.emptyList();
			}
			// Returns a new list holding the images of the last-modified image's parent.
			return new ArrayList<VisData>(vis.getParent().getVis());

		case AllDisplayed:
			return JVision2.getMainFrame().getAllVisDatas();

		case CurrentStudy:
		{
			vis = VisData.getLastModified();
			if (vis == null) {
				return Collections.emptyList();
			}
			// Removes from the list returned by getAllVisDatas, in place, every image with no
			// image information or with a different study UID; for example, if the last-modified
			// image belongs to study S, only images of S remain.
			String studyUID = vis.getImageInformation().getStudyInstanceUID();
			List<VisData> result = JVision2.getMainFrame().getAllVisDatas();
			for (Iterator<VisData> it = result.iterator(); it.hasNext();) {
				VisData data = it.next();
				if ((data.getImageInformation() == null) || ( !data.getImageInformation().getStudyInstanceUID().equals(studyUID))) {
					it.remove();
				}
			}
			return result;
		}

		case CurrentImage:
			vis = VisData.getLastModified();
			if (vis == null) {
				return Collections.emptyList();
			}
			return Collections.singletonList(vis);

		default:
			break;
		}
		return Collections.emptyList();
	}

	/**
	 * Returns all VisDisplays for a scope. Order is implementation dependent
	 */
	public static List<VisDisplay2> getVisDisplays(final PDataScope scope) {
		switch (scope) {
		// Selected images, current display and current screen all map to the single display of the
		// last-modified image.
		case SelectedImages:
		case CurrentDisplay:
		case CurrentScreen:
			VisData vis = VisData.getLastModified();
			if (vis == null) {
				return Collections.emptyList();
			}
			return Collections.singletonList(vis.getParent().getVisDisplay());

		case KeyImages : 
		{
			List<VisDisplay2> result = new ArrayList<>();
			List<VisDisplay2> allDisplays = JVision2.getMainFrame().getAllDisplays();
			for (VisDisplay2 display : allDisplays) {
				// A display is kept when getFirstMarked finds a marked frame among all frames of
				// its display set.
				if (KeyImageManager.getFirstMarked(new TwoDArrayIterator(display.getData().getDisplaySet().getFrames())) != null) {
					result.add(display);
				}
			}
			return result;
		}
		
		case AllDisplayed:
			return JVision2.getMainFrame().getDisplays();

		case CurrentStudy :
		{
			vis = VisData.getLastModified();
			if (vis == null) {
				return Collections.emptyList();
			}
			String studyUID = vis.getImageInformation().getStudyInstanceUID();
			List<VisDisplay2> displays = JVision2.getMainFrame().getAllDisplays();
			for (Iterator<VisDisplay2> it = displays.iterator(); it.hasNext();) {
				// Each display is matched by the study UID of its first image and removed when
				// that UID differs.
				if( !it.next().getData().getFirstVis().getImageInformation().getStudyInstanceUID().equals(studyUID)) {
					it.remove();
				}
			}
			return displays;
		}
		
		default:
			break;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Searches a display below the mouse position
	 * 
	 * @return null if and only if the mouse position is not above a VisDisplay of current layout
	 */
	public static List<VisDisplay2> getVisDisplaysBasedOnMousePosition() {
		// Tests the displays in order and returns the first one containing the pointer; when none
		// does, it returns null rather than an empty list.
		Point location = MouseInfo.getPointerInfo().getLocation();
		for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
			Rectangle rect = display.getBounds();
			// Moves the bounds to the display's on-screen location so they can be compared with
			// the pointer location, which is in screen coordinates.
			rect.setLocation(display.getLocationOnScreen());
			if (rect.contains(location)) {
				return Collections.singletonList(display);
			}
		}
		return null;
	}

	/**
	 * For example, an ID of "Rotate" with scope CurrentImage gives "Rotate@CurrentImage", while a
	 * null scope, as for provider-bound actions, gives just "Rotate".
	 */
	protected String getID(PDataScope scope) {
		if (scope == null) {
			return getID();
		}
		StringBuilder sb = new StringBuilder(getID());
		sb.append('@').append(scope.name());
		return sb.toString();
	}

	/**
	 * Implements the detailed action classes for specific AbstractPDataAction
	 * objects.
	 * <ul>
	 * <li>if scope is not null, the object applies to VisDisplays defined by
	 * {@link AbstractPDataAction#getVisDisplays(PDataScope)}</li>
	 * <li>if provider is not null, the object applies directly to the VisDisplay</li>
	 * </ul>
	 * Combinations of the two variants are not allowed.
	 */
	protected abstract class AbstractInnerPAction extends AbstractPAction {
		protected PDataScope scope;
		protected PDataProvider provider;

		public AbstractInnerPAction(String iconName, PDataScope scope, PDataProvider provider) {
			super(iconName);
			// This is checked only when assertions are enabled, and it checks only that at least
			// one of the two is given.
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		public AbstractInnerPAction(IconDefinition icon, PDataScope scope, PDataProvider provider) {
			super(icon);
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		public AbstractInnerPAction(PDataScope scope, PDataProvider provider) {
			super();
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		@Override
		public String getID() {
			// All scope-bound actions of one scope share the outer ID plus the scope name, and
			// provider-bound ones share the plain outer ID.
			return AbstractPDataAction.this.getID(scope);
		}

		protected final VisDisplay2 getVisDisplay() {
			List<VisDisplay2> displays;
			// When a scope is set it takes precedence over the provider.
			if (this.scope != null) {
				displays = AbstractPDataAction.getVisDisplays(this.scope);
			} else {
				displays = this.provider.getVisDisplays();
			}

			// Returns null unless exactly one display results, so a scope that spans several
			// displays, such as AllDisplayed, gives null here.
			if ((displays != null) && (displays.size() == 1)) {
				return displays.get(0);
			}

			return null;
		}

		public final VisScreen2 getScreen() {
			// A provider is asked for the screen directly; otherwise the screen comes from the
			// scope's single display, if there is one.
			if (this.provider != null) {
				return this.provider.getVisScreen();
			}

			VisDisplay2 display = getVisDisplay();
			if (display != null) {
				return display.getVisScreen();
			}
			return null;
		}
	}

	protected abstract class SelectableInnerPAction extends AbstractInnerPAction {
		public SelectableInnerPAction(IconDefinition icon, PDataScope scope, PDataProvider provider) {
			super(icon, scope, provider);
		}

		public SelectableInnerPAction(String icon, PDataScope scope, PDataProvider provider) {
			super(icon, scope, provider);
		}

		public SelectableInnerPAction(PDataScope scope, PDataProvider provider) {
			super(scope, provider);
		}

		@Override
		public final boolean isSelectable() {
			// Only provider-bound instances are selectable; scope-bound ones report false and
			// never call isSelectedImpl.
			return this.provider != null;
		}

		protected abstract boolean isSelectedImpl();

		@Override
		public final boolean isSelected() {
			if (this.provider != null) {
				return isSelectedImpl();
			}
			return false;
		}
	}

	/**
	 * Submenu variant with the same scope or provider and the same ID scheme; its subaction array
	 * stays unset until a subclass calls init.
	 */
	protected abstract class CompoundInnerPAction extends CompoundAbstractPAction {

		protected PDataScope scope;
		protected PDataProvider provider;

		public CompoundInnerPAction(PDataScope scope, PDataProvider provider) {
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		@Override
		public String getID() {
			return AbstractPDataAction.this.getID(this.scope);
		}
	}
}
