/*
 * Supplies the image-navigation actions of the image display to the action framework and carries
 * out each one by sending a VisNavigationEvent to the main frame's last modified display. Relative
 * actions step one image or use the screenwise move, each forwards or backwards. First and last
 * jump to the ends of the series. The key-image actions first work out an absolute position from
 * the display's marked images, and they report failure when there is none. Every event goes
 * through fireNavigEvent, which drops it when there is no display, so the relative and first/last
 * actions return true whether or not anything moved.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.event.VisNavigationEvent;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class ImageNavigationActions implements PActionProvider {

    /**
     * Each of these IDs is returned by getID of exactly one nested action, so every action
     * provided here has its own identifier.
     */
    public static final String FIRST_IMAGE_ID = "FIRST_IMAGE";
    public static final String LAST_IMAGE_ID = "LAST_IMAGE";
    public static final String PREVIOUS_IMAGE_PAGE_ID = "PREVIOUS_IMAGE_PAGE";
    public static final String PREVIOUS_IMAGE_ID = "PREVIOUS_IMAGE";
    public static final String NEXT_IMAGE_ID = "NEXT_IMAGE";
    public static final String NEXT_IMAGE_PAGE_ID = "NEXT_IMAGE_PAGE";
    public static final String PREVIOUS_KEY_IMAGE_ID = "PREVIOUS_KEY_IMAGE";
    public static final String NEXT_KEY_IMAGE_ID = "NEXT_KEY_IMAGE";
    public static final String FIRST_KEY_IMAGE_ID = "FIRST_KEY_IMAGE";
    public static final String LAST_KEY_IMAGE_ID = "LAST_KEY_IMAGE";

    /**
     * The target display is looked up when the action is performed, not when it is created, so the
     * move reaches whichever display was last modified at that moment.
     */
    private static void fireNavigEvent(VisNavigationEvent event) {
        fireNavigEvent(JVision2.getMainFrame().getLastModifiedDisplay(),
                event);
    }

    /**
     * A null display makes this a silent no-op. The caller gets no result back, which is why most
     * perform methods cannot tell whether navigation happened.
     */
    public static void fireNavigEvent(VisDisplay2 display,
            VisNavigationEvent event) {
        if (display != null) {
            display.handleNavigationEvent(event);
        }
    }

    @Override
    public List<PAction> getActions() {
        // Builds a new list with one new instance of each of the ten actions on every call.
        // Nothing is cached, so two calls yield distinct action objects.
        List<PAction> actions = new ArrayList<PAction>();
        actions.add(new NextImageAction());
        actions.add(new PreviousImageAction());
        actions.add(new NextImagePageAction());
        actions.add(new PreviousImagePageAction());
        actions.add(new FirstImageAction());
        actions.add(new LastImageAction());
        actions.add(new PreviousKeyImageAction());
        actions.add(new NextKeyImageAction());
        actions.add(new FirstKeyImageAction());
        actions.add(new LastKeyImageAction());

        return actions;
    }

    /**
     * Shared base that puts every navigation action into IMAGE_DISPLAY_GROUP. Its two constructors
     * pass an icon name to AbstractPAction or leave it out.
     */
    private static abstract class ImageAction extends AbstractPAction {

        public ImageAction(String iconName) {
            super(iconName);
        }

        public ImageAction() {
            super();
        }

        @Override
        public String getGroupName() {
            return IMAGE_DISPLAY_GROUP;
        }
    }

    private static class NextImageAction extends ImageAction {

        public NextImageAction() {
            super("next_item.svg"); //$NON-NLS-1$
        }

        @Override
        public String getID() {
            return NEXT_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_FORWARD_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_FORWARD"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_RIGHT);
        }

        @Override
        public boolean perform(Component uiComponent) {
            // A relative step of +1 moves one image forward from the current position. What
            // happens past the last image is left to the display's handleNavigationEvent.
            VisNavigationEvent event = VisNavigationEvent
                    .createRelativeMoveEvent(+1);
            fireNavigEvent(event);
            // Returns true even when there was no display and the event was dropped.
            return true;
        }
    }

    private static class PreviousImageAction extends ImageAction {

        public PreviousImageAction() {
            super("previous_item.svg"); //$NON-NLS-1$
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_BACKWARD"); //$NON-NLS-1$
        }

        @Override
        public String getID() {
            return PREVIOUS_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_BACKWARD_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_LEFT);
        }

        @Override
        public boolean perform(Component uiComponent) {
            // Same relative move as the next-image action but with a step of -1, one image back.
            VisNavigationEvent event = VisNavigationEvent
                    .createRelativeMoveEvent(-1);
            fireNavigEvent(event);
            return true;
        }
    }

    /**
     * Created without an icon name, and its getDefaultShortcut returns null rather than a key.
     */
    private static class NextImagePageAction extends ImageAction {

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_FAST_FORWARD"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return null;
        }

        @Override
        public String getID() {
            return NEXT_IMAGE_PAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_FAST_FORWARD_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        public boolean perform(Component uiComponent) {
            // Uses the screenwise variant of the relative move event rather than
            // createRelativeMoveEvent, with the same +1 direction as the single-image forward
            // action.
            VisNavigationEvent event = VisNavigationEvent
                    .createRelativeScreenwiseMoveEvent(+1);
            fireNavigEvent(event);
            return true;
        }
    }

    private static class PreviousImagePageAction extends ImageAction {

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_FAST_BACKWARD"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return null;
        }

        @Override
        public String getID() {
            return PREVIOUS_IMAGE_PAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_FAST_BACKWARD_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        public boolean perform(Component uiComponent) {
            // Screenwise counterpart of the previous-image action, with a step of -1.
            VisNavigationEvent event = VisNavigationEvent
                    .createRelativeScreenwiseMoveEvent(-1);
            fireNavigEvent(event);
            return true;
        }
    }

    private static class FirstImageAction extends ImageAction {

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_BEGIN"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_HOME);
        }

        @Override
        public String getID() {
            return FIRST_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_BEGIN_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        public boolean perform(Component uiComponent) {
            // Unlike the relative actions, first and last call notifyActionPerformed before the
            // event is built and fired.
            notifyActionPerformed();

            // No position is passed here. The event itself asks for the first image, and the
            // display resolves what that is.
            VisNavigationEvent event = VisNavigationEvent.createFirstImageEvent();
            fireNavigEvent(event);
            return true;
        }
    }

    private static class LastImageAction extends ImageAction {

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_END"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_END);
        }

        @Override
        public String getID() {
            return LAST_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_END_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            // Mirrors the first-image action: notify, then an event that asks for the last image
            // without giving a position.
            VisNavigationEvent event = VisNavigationEvent.createLastImageEvent();
            fireNavigEvent(event);
            return true;
        }
    }

    /**
     * Superclass for all navigation actions that perform an absolute move.
     */
    private static abstract class AbstractKeyImageNavigationAction extends ImageAction {

        /**
         * Creates a navigation action with the default icon.
         */
        AbstractKeyImageNavigationAction() {
            super();
        }

        /**
         * Creates a navigation action with the specified icon.
         *
         * @param iconName the icon
         */
        AbstractKeyImageNavigationAction(String iconName) {
            super(iconName);
        }

        /**
         * Final, so subclasses only choose the target position and cannot change how the move is
         * fired. The display is fetched once for getNavigPos. The event then goes through the
         * one-argument fireNavigEvent, which fetches the last modified display again.
         */
        @Override
        public final boolean perform(Component uiComponent) {
            VisDisplay2 display = JVision2.getMainFrame().getLastModifiedDisplay();
            // A null position means there is nothing to move to, so no event is fired and false is
            // returned. This is the only perform in the document that can report failure.
            Integer navigationPosition = getNavigPos(display);
            if (navigationPosition != null) {
                // The position from getNavigPos is sent as an absolute move, so the display jumps
                // straight to that index instead of stepping.
                fireNavigEvent(VisNavigationEvent.createAbsoluteMoveEvent(navigationPosition));
                return true;
            } else {
                return false;
            }
        }

        /**
         * Subclasses should return here the absolute navigation position of the
         * image to navigate to.
         *
         * @param display the display
         * @return the navigation position to go to or {@code null} if there is
         * no such position.
         */
        abstract Integer getNavigPos(VisDisplay2 display);
    }

    /**
     * Navigate to the previous key image.
     */
    private static class PreviousKeyImageAction extends AbstractKeyImageNavigationAction {

        public PreviousKeyImageAction() {
            super("previous_item.svg");
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_BACKWARD"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_PAGE_UP);
        }

        @Override
        public String getID() {
            return PREVIOUS_KEY_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_BACKWARD_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        Integer getNavigPos(VisDisplay2 display) {
            // Without a display or without data there is nothing to scan, so null tells perform to
            // fire nothing.
            if ((display == null) || !display.hasData()) {
                return null;
            }
            // Starts one before the current position, so the current image is never chosen even if
            // it is marked. The loop walks down until it finds a marked image or runs past 0.
            int navigPos = display.getNavigPos() - 1;
            // Example: current position 5 with marks at 1 and 3. The loop tests 4 (unmarked), then
            // 3 (marked) and stops, so 3 is returned. If none of 0..4 were marked, navigPos would
            // end at -1.
            for (; navigPos >= 0 && !display.getVis(navigPos).getFrameData().getKeyImageInfo().isMarked(); navigPos--) {
                // nothing to do
            }

            // A negative index means no earlier marked image. That includes starting at position
            // 0, where navigPos begins at -1 and the loop body never runs.
            if (navigPos >= 0) {
                return navigPos;
            } else {
                return null;
            }
        }
    }

    /**
     * Navigate to the next key image.
     */
    private static class NextKeyImageAction extends AbstractKeyImageNavigationAction {

        public NextKeyImageAction() {
            super("next_item.svg");
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_FORWARD"); //$NON-NLS-1$
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_PAGE_DOWN);
        }

        @Override
        public String getID() {
            return NEXT_KEY_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_FORWARD_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        Integer getNavigPos(VisDisplay2 display) {
            if ((display == null) || !display.hasData()) {
                return null;
            }
            // Starts one after the current position and scans upward to the last index,
            // getVisCount() - 1, stopping at the first marked image.
            int navigPos = display.getNavigPos() + 1;
            int maxPos = display.getVisCount() - 1;
            // Example: 10 images, current position 7, only image 9 marked. The loop tests 8, then
            // 9, and returns 9. At position 9, navigPos starts at 10, which exceeds maxPos, so the
            // loop is skipped.
            for (; navigPos <= maxPos && !display.getVis(navigPos).getFrameData().getKeyImageInfo().isMarked(); navigPos++) {
                // nothing to do
            }

            // navigPos above maxPos means the scan ran off the end without a mark, so null is
            // returned and perform fires nothing.
            if (navigPos <= maxPos) {
                return navigPos;
            } else {
                return null;
            }
        }
    }

    /**
     * Navigate to the first key image.
     */
    private static class FirstKeyImageAction extends AbstractKeyImageNavigationAction {

        /**
         * Passes no icon name and does not override getDefaultShortcut, unlike the previous and
         * next key-image actions.
         */
        FirstKeyImageAction() {
            super();
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_BEGIN"); //$NON-NLS-1$
        }

        @Override
        public String getID() {
            return FIRST_KEY_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_BEGIN_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        Integer getNavigPos(VisDisplay2 display) {
            if ((display == null) || !display.hasData()) {
                return null;
            }
            // Rather than scanning each image with getVis, this hands the current frame data to
            // KeyImageManager. Whatever Integer comes back, null included, decides in perform
            // whether an event is fired.
            return KeyImageManager.getFirstMarked(display.getData().getCurrentFrameData());
        }
    }

    /**
     * Navigate to the last key image.
     */
    private static class LastKeyImageAction extends AbstractKeyImageNavigationAction {

        LastKeyImageAction() {
            super();
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_END"); //$NON-NLS-1$
        }

        @Override
        public String getID() {
            return LAST_KEY_IMAGE_ID;
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_MAIN_NAVIGATION_KEYIMAGE_END_DESCRIPTION"); //$NON-NLS-1$
        }

        @Override
        Integer getNavigPos(VisDisplay2 display) {
            if ((display == null) || !display.hasData()) {
                return null;
            }
            // Last-image counterpart of the first-key-image lookup: same guard, with
            // KeyImageManager.getLastMarked on the current frame data supplying the absolute
            // position.
            return KeyImageManager.getLastMarked(display.getData().getCurrentFrameData());
        }
    }
}
