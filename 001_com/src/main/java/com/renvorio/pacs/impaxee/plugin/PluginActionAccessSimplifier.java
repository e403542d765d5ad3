package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeFillActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.toptoolbar.DisplayLayoutDataActionProvider;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.WindowingActions;
import com.dordarex.jvision.toptoolbar.ZoomModeRectangleAction;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class providing all the Actions as a List.
 *
 */
public class PluginActionAccessSimplifier {
    
    /**
     * Constructs the List with all the Zoom Actions which exist in the top Toolbar.
     */
    public static List<PAction> getTopToolbarZoomActions() {
        // Each entry is whatever the registry returns for the ID, so a list may hold nulls for
        // unregistered actions.
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getAction(ZoomModeRectangleAction.ID));
        invalidActions.add(PActionRegistry.getAction("MAGNIFIER"));
        invalidActions.add(PActionRegistry.getDataAction("ZOOM_NORMAL", PDataScope.CurrentDisplay));
        invalidActions.add(PActionRegistry.getDataAction("ZOOM_PIXEL_1x1", PDataScope.CurrentDisplay));
        invalidActions.add(PActionRegistry.getDataAction("ZOOM_TRUE_SIZE", PDataScope.CurrentDisplay));
        return invalidActions;
    }
    
    /**
     * Constructs the List with all the Zoom Actions which exist in the Display Toolbar.
     */
    public static List<PAction> getDisplayToolBarZoomActions(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("ZOOM_NORMAL", display));
        invalidActions.add(PActionRegistry.getDataAction("ZOOM_PIXEL_1x1", display));
        invalidActions.add(PActionRegistry.getDataAction("ZOOM_TRUE_SIZE", display));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions which exist in the top Toolbar for the Series Navigation.
     */
    public static List<PAction> getTopToolbarSeriesNavigationActions() {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getAction("LOOP_MODE_SELECTION"));
        return invalidActions;
    }
    
    /**
     * Gets the Action of the plugin transfer function.
     */
    public static PAction getPluginTFAction() {
        return PActionRegistry.getAction("TF_PLUGIN");
    }
    
    /**
     * Constructs the List of all the Actions which exist in the Mousemode Pulldown Menu.
     */
    public static List<PAction> getMouseModeActions() {
        List<MouseSubModes> modes = MouseModeActionProvider.getUsableEnums();
        // Sized for the usable mouse sub-modes plus the three fill-mode actions added after the
        // loop.
        List<PAction> invalidActions = new ArrayList<>(modes.size() + 3);
        for (MouseSubModes mode : modes) {
            invalidActions.add(PActionRegistry.getAction(mode.getActionID()));
        }
        invalidActions.add(PActionRegistry.getAction(MouseModeFillActionProvider.getIDForMode(MouseModeFillActionProvider.FillMode.Normal)));
        invalidActions.add(PActionRegistry.getAction(MouseModeFillActionProvider.getIDForMode(MouseModeFillActionProvider.FillMode.Filled)));
        invalidActions.add(PActionRegistry.getAction(MouseModeFillActionProvider.getIDForMode(MouseModeFillActionProvider.FillMode.Shutter)));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the filtering which exist in the top Toolbar.
     */
    public static List<PAction> getTopToolbarFilterActions() {
        List<PAction> invalidActions = new ArrayList<>();
        for (FilterActions.FilterType type : FilterActions.FilterType.values()) {
            invalidActions.add(PActionRegistry.getDataAction(FilterActions.getFilterActionID(type),
                    PDataScope.CurrentDisplay));
        }
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the filtering which exist in the Display Toolbar.
     */
    public static List<PAction> getDisplayToolbarFilterActions(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        for (FilterActions.FilterType type : FilterActions.FilterType.values()) {
            invalidActions.add(PActionRegistry.getDataAction(FilterActions.getFilterActionID(type), display));
        }
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions which exist in the top Toolbar in the transformation
     * Pulldown Menu.
     */
    public static List<PAction> getGeometryActions() {
        // Builds on the free-rotation list, which is a new mutable list per call, so adding to it
        // here has no effect on other callers.
        List<PAction> invalidActions = getFreeRotationActions();
        invalidActions.add(PActionRegistry.getAction("ROTATE_LEFT"));
        invalidActions.add(PActionRegistry.getAction("ROTATE_RIGHT"));
        invalidActions.add(PActionRegistry.getAction("FLIP_HORIZONTAL"));
        invalidActions.add(PActionRegistry.getAction("FLIP_VERTICAL"));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions which exist in the top Toolbar in the transformation
     * Pulldown Menu concerning the free rotation.
     */
    public static List<PAction> getFreeRotationActions() {
        // Capacity 6 covers these two entries plus the four added by getGeometryActions.
        List<PAction> invalidActions = new ArrayList<>(6);
        invalidActions.add(PActionRegistry.getAction(MouseSubModes.FREE_ROTATION.getActionID()));
        invalidActions.add(PActionRegistry.getAction(MouseSubModes.STRAIGHTEN_IMAGE.getActionID()));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions which exist in the top Toolbar for the windowing.
     */
    public static List<PAction> getTopToolbarWindowingActions() {
        List<PAction> invalidActions = new ArrayList<>();
        // Slots 0 to 11 inclusive, twelve slots, each giving an apply and an edit action, 24
        // actions in total.
        for (int i = 0; i <= 11; i++) {
            // edit and apply windowing
            invalidActions.add(PActionRegistry.getAction("APPLY_WINDOWING_" + WindowingActions.formatSlot(i)));
            invalidActions.add(PActionRegistry.getAction("EDIT_WINDOWING_" + WindowingActions.formatSlot(i)));
        }
        invalidActions.add(PActionRegistry.getDataAction("INVERT", PDataScope.CurrentDisplay)); //$NON-NLS-1$
        invalidActions.add(PActionRegistry.getDataAction("WINDOWING_DIALOG_ADVANCED", PDataScope.CurrentDisplay));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions which exist in the Display Toolbar for the windowing.
     */
    public static List<PAction> getDisplayToolbarWindowingActions(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("INVERT", display)); //$NON-NLS-1$
        invalidActions.add(PActionRegistry.getDataAction("WINDOWING_DIALOG_ADVANCED", display));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the plugin transfer function.
     */
    public static List<PAction> getTransferFunctionActions() {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getAction("TF_PLUGIN"));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Display Layout Actions in the top Toolbar.
     */
    public static List<PAction> getTopToolbarDisplayLayoutActions() {
        List<PAction> invalidActions = new ArrayList<>();
        for (DisplayLayoutDataActionProvider.DISPLAY_LAYOUT dl : DisplayLayoutDataActionProvider.DISPLAY_LAYOUT.values()) {
            invalidActions.add(PActionRegistry.getDataAction(dl.getActionID(), PDataScope.CurrentDisplay));
        }
        invalidActions.add(PActionRegistry.getDataAction("DISPLAY_LAYOUT_CHOOSER", PDataScope.CurrentDisplay));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Display Layout Actions in the Display Toolbar.
     */
    public static List<PAction> getDisplayToolbarDisplayLayoutActions(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        for (DisplayLayoutDataActionProvider.DISPLAY_LAYOUT dl : DisplayLayoutDataActionProvider.DISPLAY_LAYOUT.values()) {
            invalidActions.add(PActionRegistry.getDataAction(dl.getActionID(), display));
        }
        return invalidActions;
    }
    
    /**
     * Constructs the List with the Toggle Localizer Action.
     */
    public static List<PAction> getDisplayToolbarToggleLocalizerCalculationAction(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        // Uses the current-display scope, not the given display, unlike the other display-toolbar
        // methods.
        invalidActions.add(PActionRegistry.getDataAction("TOGGLE_LOCALIZER", PDataScope.CurrentDisplay));
        return invalidActions;
    }
    
    /**
     * Constructs the List with the Toggle Mini Localizer Action.
     */
    public static List<PAction> getDisplayToolbarToggleMiniLocalizerAction() {
        List<PAction> invalidActions = new ArrayList<>();
        // Uses the current-image scope and takes no display.
        invalidActions.add(PActionRegistry.getDataAction("TOGGLE_MINI_LOCALIZER", PDataScope.CurrentImage));
        return invalidActions;
    }
    
    /**
     * Gets the Action for the localizer calculation
     * @return The corresponding Action
     */
    public static PAction getTopToolbarToggleLocalizerCalculationAction() {
        return PActionRegistry.getAction("LOCALIZER_CALCULATION");
    }
    
    /**
     * Gets the Action for toggling picture in picture
     * @return The corresponding Action
     */
    public static PAction getTopToolbarTogglePictureInPictureAction() {
        return PActionRegistry.getAction("TOGGLE_PICTURE_IN_PICTURE");
    }
    
    /**
     * Gets the Action for toggling the hot region painting
     * @return The corresponding Action
     */
    public static PAction getToggleHotregionPaintAction() {
        return PActionRegistry.getAction("HOTREGION_PAINTED");
    }
    
    /**
     * Constructs the List of all the Actions for the Print function in the top Toolbar.
     */
    public static List<PAction> getTopToolbarPrintActions() {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("PRINT", PDataScope.CurrentDisplay));
        invalidActions.add(PActionRegistry.getDataAction("PRINT", PDataScope.AllDisplayed));
        invalidActions.add(PActionRegistry.getDataAction("PRINT", PDataScope.CurrentImage));
        invalidActions.add(PActionRegistry.getDataAction("PRINT", PDataScope.CurrentStudy));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the Print function in the Display Toolbar.
     */
    public static List<PAction> getDisplayToolbarPrintActions(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("PRINT", display));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the Export function in the top Toolbar.
     */
    public static List<PAction> getTopToolbarExportActions() {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", PDataScope.CurrentDisplay));
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", PDataScope.AllDisplayed));
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", PDataScope.SelectedImages));
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", PDataScope.CurrentStudy));
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", PDataScope.FullStudyGroup));
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", PDataScope.FullStudy));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the Export function in the Display Toolbar.
     */
    public static List<PAction> getDisplayToolbarExportActions(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("EXPORT", display));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the Series Chooser function in the Display Toolbar.
     */
    public static List<PAction> getDisplayToolbarPSChooserAction(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("PS_CHOOSER", display));
        return invalidActions;
    }
    
    /**
     * Constructs the List of all the Actions for the Series Chooser function in the top Toolbar.
     */
    public static List<PAction> getTopToolbarPSChooserAction() {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getDataAction("PS_CHOOSER", PDataScope.CurrentDisplay));
        return invalidActions;
    }
    
    /**
     * Gets the Synchronize Action from the top Toolbar.
     */
    public static PAction getTopToolbarSynchronizeAction() {
        return PActionRegistry.getDataAction("SYNCHRONIZE", PDataScope.CurrentDisplay);
    }
    
    /**
     * Gets the Synchronize Action for a given {@link VisDisplay2}
     */
    public static PAction getDisplayToolbarSynchronizeAction(VisDisplay2 display) {
        return PActionRegistry.getDataAction("SYNCHRONIZE", display);
    }
    
    /**
     * Gets the Simple Playback Action from the top Toolbar.
     */
    public static PAction getTopToolbarSimplePlaybackAction() {
        return PActionRegistry.getDataAction("SIMPLE_PLAYBACK", PDataScope.CurrentDisplay);
    }
    
    /**
     * Gets the Simple Playback Action for a given {@link VisDisplay2}
     */
    public static PAction getDisplayToolbarSimplePlaybackAction(VisDisplay2 display) {
        return PActionRegistry.getDataAction("SIMPLE_PLAYBACK", display);
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the 3D plugin in the TopToolbar.
     */
    public static List<PAction> getInvalid3DActionsTopToolbar() {
        // Lists are concatenated without removing duplicates, so an action may appear more than
        // once.
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.addAll(getGeometryActions());
        for (MouseSubModes mode : MouseSubModes.getMeasurementSubModes()) {
            invalidActions.add(PActionRegistry.getAction(mode.getActionID()));
        }
        invalidActions.addAll(getTopToolbarFilterActions());
        invalidActions.addAll(getTopToolbarZoomActions());
        invalidActions.add(getTopToolbarSynchronizeAction());
        invalidActions.addAll(getTopToolbarDisplayLayoutActions());
        invalidActions.add(PActionRegistry.getAction("TOGGLE_PICTURE_IN_PICTURE"));
        return invalidActions;
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the 3D plugin in the DisplayToolbar.
     */
    public static List<PAction> getInvalid3DActionsDisplayToolbar(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.addAll(getDisplayToolbarDisplayLayoutActions(display));
        invalidActions.addAll(getDisplayToolbarFilterActions(display));
        invalidActions.add(getDisplayToolbarSynchronizeAction(display));
        invalidActions.addAll(getDisplayToolBarZoomActions(display));
        return invalidActions;
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the XERO plugin in the TopToolbar.
     */
    public static List<PAction> getInvalidXeroActionsTopToolbar() {
        return getInvalidVideoAndXeroActionsTopToolbar();
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the Video plugin in the TopToolbar.
     */
    public static List<PAction> getInvalidVideoActionsTopToolbar() {
        return getInvalidVideoAndXeroActionsTopToolbar();
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the TomTec plugin in the TopToolbar.
     */
    public static List<PAction> getInvalidTomTecActionsTopToolbar() {
        // Matches the shared Video/XERO top list except that display layout and mouse mode actions
        // are left out. Windowing actions are added twice.
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getAction("DELETE_ALL_ROIS")); //$NON-NLS-1$
        invalidActions.add(PActionRegistry.getAction("DELETE_ALL_ROI_IN_DISPLAY"));
        invalidActions.add(PActionRegistry.getAction("DELETE_ROI")); //$NON-NLS-1$
        invalidActions.add(PActionRegistry.getAction("IMAGE_CALIBRATION"));
        invalidActions.addAll(getTopToolbarExportActions());
        invalidActions.addAll(getGeometryActions());
        invalidActions.addAll(getTopToolbarWindowingActions());
        invalidActions.addAll(getTopToolbarZoomActions());
        invalidActions.addAll(getTopToolbarFilterActions());
        invalidActions.addAll(getTopToolbarWindowingActions());
        invalidActions.add(getPluginTFAction());
        invalidActions.add(getTopToolbarToggleLocalizerCalculationAction());
        invalidActions.add(getTopToolbarTogglePictureInPictureAction());
        invalidActions.add(getToggleHotregionPaintAction());
        return invalidActions;
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the XERO plugin in the DisplayToolbar.
     */
    public static List<PAction> getInvalidXeroActionsDisplayToolbar(VisDisplay2 display) {
        return getInvalidVideoAndXeroActionsDisplayToolbar(display);
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the Video plugin in the DisplayToolbar.
     */
    public static List<PAction> getInvalidVideoActionsDisplayToolbar(VisDisplay2 display) {
        return getInvalidVideoAndXeroActionsDisplayToolbar(display);
    }
    
    /**
     * Gets a list of all the Actions which cannot be used for the TomTec plugin in the DisplayToolbar.
     */
    public static List<PAction> getInvalidTomTecActionsDisplayToolbar(VisDisplay2 display) {
        // Same contents as the shared Video/XERO display-toolbar list.
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.addAll(getDisplayToolbarPSChooserAction(display));
        invalidActions.add(getDisplayToolbarSynchronizeAction(display));
        invalidActions.addAll(getDisplayToolbarExportActions(display));
        invalidActions.addAll(getDisplayToolbarFilterActions(display));
        invalidActions.addAll(getDisplayToolbarWindowingActions(display));
        invalidActions.addAll(getDisplayToolBarZoomActions(display));
        invalidActions.addAll(getDisplayToolbarDisplayLayoutActions(display));
        return invalidActions;
    }
    
    /**
     * Lists all the possibilities which are invalid for both XERO and Video
     */
    private static List<PAction> getInvalidVideoAndXeroActionsTopToolbar() {
        // Windowing actions are added twice, so those entries appear in duplicate in the result.
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.add(PActionRegistry.getAction("DELETE_ALL_ROIS")); //$NON-NLS-1$
        invalidActions.add(PActionRegistry.getAction("DELETE_ALL_ROI_IN_DISPLAY"));
        invalidActions.add(PActionRegistry.getAction("DELETE_ROI")); //$NON-NLS-1$
        invalidActions.add(PActionRegistry.getAction("IMAGE_CALIBRATION"));
        invalidActions.addAll(getTopToolbarExportActions());
        invalidActions.addAll(getGeometryActions());
        invalidActions.addAll(getTopToolbarWindowingActions());
        invalidActions.addAll(getTopToolbarZoomActions());
        invalidActions.addAll(getTopToolbarFilterActions());
        invalidActions.addAll(getTopToolbarWindowingActions());
        invalidActions.addAll(getTopToolbarDisplayLayoutActions());
        invalidActions.addAll(getMouseModeActions());
        invalidActions.add(getPluginTFAction());
        invalidActions.add(getTopToolbarToggleLocalizerCalculationAction());
        invalidActions.add(getTopToolbarTogglePictureInPictureAction());
        invalidActions.add(getToggleHotregionPaintAction());
        return invalidActions;
    }
    
    /**
     * Lists all the possibilities which are invalid for both XERO and Video
     */
    private static List<PAction> getInvalidVideoAndXeroActionsDisplayToolbar(VisDisplay2 display) {
        List<PAction> invalidActions = new ArrayList<>();
        invalidActions.addAll(getDisplayToolbarPSChooserAction(display));
        invalidActions.add(getDisplayToolbarSynchronizeAction(display));
        invalidActions.addAll(getDisplayToolbarExportActions(display));
        invalidActions.addAll(getDisplayToolbarFilterActions(display));
        invalidActions.addAll(getDisplayToolbarWindowingActions(display));
        invalidActions.addAll(getDisplayToolBarZoomActions(display));
        invalidActions.addAll(getDisplayToolbarDisplayLayoutActions(display));
        return invalidActions;
    }
}
