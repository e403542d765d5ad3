/*
 * User action, bound to Shift+G by default, that opens the overlay statistics series selection
 * dialog for the current image. It is enabled only when the study has no lossy prefetched images
 * and the image belongs to the default plugin. perform repeats these checks and shows a warning
 * for whichever one fails. It then counts the overlays usable for statistics and opens the dialog
 * only when the count is between 1 and MAXIMUM_NUMBER_OF_OVERLAYS. Above that it explains the
 * limit in an info message, and at zero it does nothing. perform returns true only when the dialog
 * was opened.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

public class OverlayStatisticsAction extends AbstractPAction {

    public static final String ID = "OVERLAY_STATISTICS";

    /**
     * Upper bound on usable overlays for which a statistics chart is offered.
     */
    private static final int MAXIMUM_NUMBER_OF_OVERLAYS = 6;

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getCaption() {
        return Messages.getString("OverlayStatisticsAction.Caption");
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("OverlayStatisticsAction.ToolTip");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_G, KeyEvent.SHIFT_MASK);
    }

    @Override
    public String getGroupName() {
        return MARKUPS_GROUP;
    }

    @Override
    public boolean isEnabled(VisData current) {
        // The checks are chained with &&, so the study and plugin lookups run only when the base
        // conditions already hold.
        return super.isEnabled(current) && !current.getStudyData().getParent().hasLossyPrefetchedImages()
                && current.getParent().getPlugin().isDefaultPlugin();
    }

    @Override
    public boolean perform(Component uiComponent) {
        final VisData img = AbstractPDataAction.getCurrentImage();
        // Nothing happens, and false is returned, when there is no current image or an ROI is
        // still being drawn.
        if (img != null && !img.getView().getMouseHandler().roiCreationInProgress()) {
            // Fires the action-performed notification before the lossy, plugin and count checks,
            // so it fires even when one of them later stops the action.
            notifyActionPerformed();

            if (img.getStudyData().getParent().hasLossyPrefetchedImages()) {
                Message.warning(Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Title"),
                        Messages.getString("OverlayStatisticsAction.LossyImageWarning.Message"));
            } else if (!img.getParent().getPlugin().isDefaultPlugin()) {
                Message.warning(Messages.getString("OverlayStatisticsAction.PluginWarning.Title"),
                        Messages.getString("OverlayStatisticsAction.PluginWarning.Message"));
            } else {
                final long overlaysForStatistics = OverlayStatisticsManager.getUsableOverlayCount(img.getView());
                // With zero usable overlays the action ends silently and returns false.
                if (overlaysForStatistics > 0) {
                    if (overlaysForStatistics <= MAXIMUM_NUMBER_OF_OVERLAYS) {
                        OverlayStatisticsManager.INSTANCE.createSeriesSelectionDialog();
                        return true;
                    } else {
                        // The message is filled with the actual overlay count and the allowed
                        // maximum. Nothing is opened, and the method returns false.
                        final String message = MessageFormat.format(
                                Messages.getString("OverlayStatisticsAction.Dialog.StatisticsCreationNotPossible"),
                                overlaysForStatistics, MAXIMUM_NUMBER_OF_OVERLAYS);
                        Message.info(Messages.getString("OverlayStatisticsAction.Dialog.StatisticsCreationNotPossible.Title"),
                                message);
                    }
                }
            }
        }
        return false;
    }
}
