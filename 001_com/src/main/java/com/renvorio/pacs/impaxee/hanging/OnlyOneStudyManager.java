package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.listtext.lta.util.WeakListenerSupport;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Provides the central management of the <i>Only one study</i> feature.
 *
 */
public final class OnlyOneStudyManager {

	private static OnlyOneStudyManager instance;

	private static final ALogger LOG = ALogger.getLogger(OnlyOneStudyManager.class);

	/**
	 * A key mapped to null means the screen is restricted but no study is fixed yet; a missing key
	 * means the screen is not restricted.
	 */
	private Map<VisScreen2, String> screensToStudies;

	/**
	 * Set while a panel is being refreshed; activation requests
	 * are ignored meanwhile.
	 */
	private boolean isRefreshingScreen;

	private WeakListenerSupport<IOnlyOneStudyManagerListener> listenerSupport;

	private OnlyOneStudyManager() {
		this.listenerSupport = new WeakListenerSupport<>();
		this.screensToStudies = new HashMap<>(8);
	}

	/**
	 * Only creation of the instance is synchronized; the map and flag are used without locking.
	 */
	public static synchronized OnlyOneStudyManager get() {
		if (instance == null) {
			instance = new OnlyOneStudyManager();
		}
		return instance;
	}

	/**
	 * The identifier of the only allowed study group for
	 * a panel of the JVision instance (internal main screen
	 * or any external jvision)
	 *
	 * @param screen a JVision panel (internal or external
	 * @return the identifier of the only allowed study group
	 * of the panel or {@code null}, if there's no active
	 * <i>only one study</i> instance for this panel.
	 */
	public String getAllowedStudyGroupIdentifierOnScreen(VisScreen2 screen) {
		return screensToStudies.get(screen);
	}

	/**
	 * Indicates if the {@code study} is allowed on the given
	 * {@code screen}.
	 * <p>
	 * As it might be beneficial to allow the study for
	 * placing it on the screen (e.g. it might be the only
	 * study left on the screen) the study <a><b>is</b></a>
	 * <i>allowed</i> on the screen first and the allowed study
	 * group identifier is set to the study.
	 *
	 * @param screen a jvision panel
	 * @param study a study group
	 * @return {@code true}, if this study is allowed on this screen because
	 * either the screen has not been activated, so it accepts all studies or it is the
	 * only study allowed on this screen.
	 */
	public boolean isAllowedOnScreen(VisScreen2 screen, IStudyDataGroup study) {
		return isAllowedOnScreen(screen, study, true);
	}

	/**
	 * Indicates if the {@code study} is allowed on the given
	 * {@code screen}.
	 * <p>
	 * As it might be beneficial to allow the study for
	 * placing it on the screen (e.g. it might be the only
	 * study left on the screen) the study <a><b>is</b></a>
	 * <i>allowed</i> on the screen first and the allowed study
	 * group identifier is set to the study if the 3rd parameter,
	 * {@code placing} is {@code true}, which lets the caller
	 * decide about the intention.
	 *
	 *
	 * @param screen a jvision panel
	 * @param study a study group
	 * @return {@code true}, if this study is allowed on this screen
	 * @param placing {@code true}, if the image is would be or has been
	 * 	shown on the given {@code screen}, {@code false} otherwise (a.k.a. it is not placed on the screen,
	 * but the caller wants to know if it is allowed on the screen)
	 */
	public boolean isAllowedOnScreen(VisScreen2 screen, IStudyDataGroup study, boolean placing) {
		if (this.screensToStudies.containsKey(screen)) {

			String identifier = study.getIdentifier();
			String allowedIdentifier = this.screensToStudies.get(screen);
			// The first study asked about while placing becomes the fixed one, with no
			// state-change event.
			if (allowedIdentifier == null) {
				if (placing) {
					// This stores the identifier silently, without fireStateChanged.
					this.screensToStudies.put(screen, identifier);
				}
				return true;
			}
			return Objects.equals(allowedIdentifier, identifier);
		}
		return true;
	}


	/**
	 * Indicates if the given {@code displaySet} is allowed on the
	 * initial {@code display}.
	 * <p>
	 * If allowed, the the study group identifier becomes the allowed
	 * identifier on the screen.
	 *
	 * @param display a display of a panel
	 * @param displaySet the displaySet to be placed on the display?
	 * @return {@code true}, if {@code displaySet} is allow displayed on {@code display}, {@code false} otherwise.
	 */
	public boolean isAllowedOnDisplay(VisDisplay2 display, IDisplaySet displaySet) {
		return isAllowedOnDisplay(display, displaySet, true);
	}

	/**
	 * Indicates if the given {@code displaySet} is allowed on the
	 * initial {@code display}.
	 * <p>
	 * If allowed and {@code placing} is {@code true}, the the study group identifier
	 * becomes the allowed identifier on the screen.
	 *
	 * @param display a display of a panel
	 * @param displaySet the displaySet to be placed?
	 * @param placing {@code true}, if it is intended to place the display set, {@code false} otherwise
	 * @return {@code true}, if {@code displaySet} is allow displayed on {@code display}, {@code false} otherwise.
	 */
	public boolean isAllowedOnDisplay(VisDisplay2 display, IDisplaySet displaySet, boolean placing) {
		return isAllowedOnScreen(display.getVisScreen(), displaySet.getStudyGroup(), placing);
	}

	/**
	 * Indicates if the given {@code screen} is activated, meaning that
	 * there's an only allowed study group for this screen.
	 *
	 * @param screen a JVision screen like the workspace or an external JVision instance.
	 * @return {@code true}, if {@code screen} has been activated, {@code false} otherwise.
	 */
	public boolean isActivatedOnScreen(VisScreen2 screen) {
		return screensToStudies.containsKey(screen);
	}

	/**
	 * Activates the {@code screen} with the only allowed {@link IStudyDataGroup}
	 * {@code studyGroup}.
	 * <p>
	 * If the activation status changes, the {@code stateChanged()} method of
	 * an {@link IOnlyOneStudyManagerListener listener} will be invoked.
	 *
	 * @param screen a JVision screen like the workspace or an external JVision instance.
	 * @param studyGroup a study group providing the only allowed study on this {@code screen}.
	 *
	 * @return {@code true}, if the {@code screen} has been activated or the study has changed
	 * (because it wasn't activated or the allowed StudyDataGroup was different from the
	 * newly set one) and {@code false} otherwise.
	 */
	public boolean activateOnScreen(VisScreen2 screen, IStudyDataGroup studyGroup) {
		if (!this.isRefreshingScreen) {
			// A null group restricts the screen without fixing a study; see isAllowedOnScreen.
			String identifier = studyGroup != null ? studyGroup.getIdentifier() : null;
			String old = this.screensToStudies.get(screen);
			// Both the key test and the value test are needed, because a stored null value is the
			// same as a missing key for get().
			if (!this.screensToStudies.containsKey(screen) || !CompareUtils.equals(old, identifier)) {
				this.screensToStudies.put(screen, identifier);
				fireStateChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * Deactivates a previously activated {@code screen}.
	 *
	 * If the screen has not been activated, this call does nothing (and
	 * no event will be thrown).
	 * <p>
	 * If the activation status changes, the {@code stateChanged()} method of
	 * an {@link IOnlyOneStudyManagerListener listener} will be invoked.
	 *
	 * @param screen a JVision screen like the workspace or an external JVision instance.
	 */
	public boolean deactivateOnScreen(VisScreen2 screen) {
		if (isActivatedOnScreen(screen)) {
			this.screensToStudies.remove(screen);
			fireStateChanged();
			return true;
		}
		return false;
	}

	/**
	 * Deactivates all panels of all forms.
	 * <p>
	 * If there's at least on currently active screen,
	 * the {@code stateChanged()} method of
	 * an {@link IOnlyOneStudyManagerListener listener} will be invoked.
	 */
	public boolean deactivateOnAllScreens() {
		if (!this.screensToStudies.isEmpty()) {
			this.screensToStudies.clear();
			fireStateChanged();
			return true;
		}
		return false;
	}

	/**
	 * Clears all displays of a screen which show an
	 * {@link IDisplaySet} that is not allowed on it.
	 *
	 * @param screen an activated screen.
	 */
	public void purgeScreen(VisScreen2 screen) {
		List<VisDisplay2> displays = screen.getAllDisplays();
		// clear every display showing a display set that is not allowed
		for (VisDisplay2 display : displays) {
			VisDisplayData data = display.getData();
			if (data != null) {
				IDisplaySet displaySet = data.getDisplaySet();
				// The check is made with placing set, so on a screen with no fixed study the first
				// display set found fixes the study and later ones from other studies are cleared.
				if (displaySet != null && !isAllowedOnDisplay(display, displaySet)) {
					display.clear(false, false);
				}
			}
		}
	}

	public void refreshScreen(VisScreen2 screen) {

		try {
			// While set, activateOnScreen returns false, so placement during the refresh cannot
			// switch the fixed study; the finally block resets it even if the refresh throws.
			this.isRefreshingScreen = true;
			JVision2.getMainFrame().refreshCurrentHangupOnScreen(screen);
		} catch (Exception e) {
			LOG.error(null, e);
		} finally {
			this.isRefreshingScreen = false;
		}

	}

	/**
	 * The listener support containing a list of all listeners
	 * of {@link IOnlyOneStudyManagerListener}.
	 * <p>
	 * To be exposed to outside classes.
	 *
	 * @return the listener support for this manager.
	 */
	public WeakListenerSupport<IOnlyOneStudyManagerListener> getListenerSupport() {
		return this.listenerSupport;
	}

	private void fireStateChanged() {
		// Listeners are held weakly, so callers must keep their own reference or they stop being
		// notified.
		for (IOnlyOneStudyManagerListener l : this.listenerSupport.getAllListeners()) {
			l.stateChanged();
		}
	}

	/**
	 * A listener instance called when an state change
	 * of the study manager takes places.
	 * <p>
	 * One instance listens to the entire manager instead of
	 * listening to each and every single screen.
	 *
	 */
	public interface IOnlyOneStudyManagerListener {

		/**
		 * Called when the state of the activated screens of
		 * the JVision instance changes.
		 */
		void stateChanged();

	}

}
