package com.renvorio.pacs.listtext.lta.integration.audit;

import com.renvorio.integration.IScriptHelperCreator;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;

import javax.swing.JLabel;

public class AuditLogViewerProvider implements IScriptHelperCreator {

    private static final ALogger LOG = ALogger.getLogger(AuditLogViewerProvider.class);
    
    private static final String HOST = "host";
    private static final String AUDITING = "auditing";
    
    private boolean closeAfterLoading = false;

    private AuditLogViewer alv;
    
    /**
     * Lazily created without synchronization, so getInstance is only single-instance when called
     * from one thread.
     */
    private static AuditLogViewerProvider INSTANCE;
    
    public static AuditLogViewerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuditLogViewerProvider();
        }
        return INSTANCE;
    }
    
    @Override
    public Object createHelper() {
        return this;
    }
    
    /**
     * The user ID (a nonempty String) is just a subspecies of user filtering: either use a user ID or a user filter. (Currently, both are admitted)
     * 
     * @param userIDorUserFilterOrNull A user ID or a user filter, for instance: a concrete user ID or a whole user filter.
     * @param countOrNull A list of integers or an empty list. (empty is treated as null)
     * @param takeAll Passed to the viewer; if not set and the user filter is empty, the user is first warned about a long query.
     * @param startDateOrNull A null or an empty String value are the same -> just give no start date.
     * @param endDateOrNull A null or an empty String value are the same -> just give no enddate.
     */
    public void showAuditMessages(String userIDorUserFilterOrNull, int[] countOrNull, boolean takeAll, String startDateOrNull, String endDateOrNull) {
        // An empty array for the additional event IDs is passed because the full overload reads
        // its length and would fail on null.
        showAuditMessages(userIDorUserFilterOrNull, countOrNull, new int[0], takeAll, startDateOrNull, endDateOrNull);
    }
    
    /**
     * @param countOrNull A list of integers or an empty list. (empty is treated as null)
     * @param startDateOrNull A null or an empty String value are the same -> just give no start date.
     * @param endDateOrNull A null or an empty String value are the same -> just give no enddate.
     */
    public void showAuditMessagesForCurrentUser(int[] countOrNull, String startDateOrNull, String endDateOrNull) {
        // An empty array rather than null is passed, since the overload dereferences the array
        // before normalizing it.
        showAuditMessagesForCurrentUser(countOrNull, new int[0], startDateOrNull, endDateOrNull);
    }

    private boolean nullOrEmpty(String value) {
        return (value == null || value.isEmpty());
    }
    
    /**
     * @param countOrNull A list of integers or an empty list. (empty is treated as null)
     * @param otherCountsOrNull list of additional event ids, should be an empty list - if there are not additional event ids
     * to consider.
     * @param startDateOrNull A null or an empty String value are the same -> just give no start date.
     * @param endDateOrNull A null or an empty String value are the same -> just give no enddate.
     */
    public void showAuditMessagesForCurrentUser(int[] countOrNull, int[] otherCountsOrNull, String startDateOrNull, String endDateOrNull) {
        // Full range audit log with
        // - current user (ID only, no user group)
        // - concrete event ID(s)
        // - optional date ranges
        
        // avoid having empty lists instead of null.
        if (countOrNull.length == 0) {
            // The length check runs before the null assignment, so a null array passed in here
            // throws instead of being treated as empty.
            countOrNull = null;
        }

        // avoid having empty lists instead of null.
        if (otherCountsOrNull.length == 0) {
            otherCountsOrNull = null;
        }

        if (nullOrEmpty(startDateOrNull)) {
            startDateOrNull = null;
        }
        if (nullOrEmpty(endDateOrNull)) {
            endDateOrNull = null;
        }
        
        
        // The current user is fetched on every call, even when the no-host dialog is shown instead
        // of a viewer.
        final String userIdOrNull = URLProviderFactory.getProvider().getLoginInformation().getUserID();
        
        IConfigurationProvider auditcfg = ConfigurationProviderFactory.getConfig().getNode(AUDITING);
        String hostname = auditcfg.getString(HOST);
        if ((hostname == null) || (hostname.trim().isEmpty())) {
            LOG.error("No AuditLog host configured.");
            
            JLabel messageComponent = new JLabel(Messages.getString("AuditLogDlg.NoHostMessage"));
            MessageDialog dlg = MessageDialog.createMessageDialog(LTAUtil.getMainWindow(), Messages.getString("AuditLogDlg.NoHostMessageTitle"), messageComponent, true, 0, "OK_OPTION");
            dlg.showCenteredInComponent(LTAUtil.getMainWindow());
        } else {
            
            // If a viewer is already showing, it is only brought up again; the new user, event IDs
            // and dates of this call are ignored.
            if ((alv != null) && (alv.isVisible())) {
                alv.setVisible(true);
            } else {
                hostname = auditcfg.getString(HOST);

                // Current-user viewers take the user ID in the second argument with no filter,
                // always pass true for the take-all flag, and receive closeAfterLoading.
                alv = new AuditLogViewer(null, userIdOrNull, countOrNull, otherCountsOrNull, true, startDateOrNull, endDateOrNull, hostname, closeAfterLoading);
                alv.showDialog();
            }
        }        
    }
    
    /**
     * @param userIDorUserFilterOrNull A user ID or a user filter, for instance: a concrete user ID or a whole user filter.
     * @param countOrNull A list of integers or an empty list. (empty is treated as null)
     * @param otherCountsOrNull list of additional event ids, should be an empty list - if there are not additional event ids
     * to consider.
     * @param takeAll Passed to the viewer; if not set and the user filter is empty, the user is first warned about a long query.
     * @param startDateOrNull A null or an empty String value are the same -> just give no start date.
     * @param endDateOrNull A null or an empty String value are the same -> just give no enddate.
     */
    public void showAuditMessages(String userIDorUserFilterOrNull, int[] countOrNull, int[] otherCountsOrNull, boolean takeAll, String startDateOrNull, String endDateOrNull) {
        // Only an empty, non-null filter triggers the long-query warning; null skips it, although
        // both end up as null below.
        if ((userIDorUserFilterOrNull != null) && (userIDorUserFilterOrNull.isEmpty()) && (!takeAll)) {
            // If there is no user filter, the query might take too long.
            JLabel messageComponent = new JLabel(Messages.getString("AuditLogDlg.LongWaitingMessage"));
            MessageDialog dlg = MessageDialog.createMessageDialog(LTAUtil.getMainWindow(), Messages.getString("AuditLogDlg.LongWaitingMessageTitle"), messageComponent, true, 1, "OK_CANCEL_OPTION");
            dlg.showCenteredInComponent(LTAUtil.getMainWindow());
            // Compared by reference, so this only matches if the dialog returns the same String
            // instance as the literal.
            if (dlg.getSelectedOption() == "CANCEL_OPTION") {
                return;
            }            
        }

        // avoid having empty strings instead of null
        if (nullOrEmpty(userIDorUserFilterOrNull)) {
            // Normalized after the warning check, because that check needs to tell an empty filter
            // from null.
            userIDorUserFilterOrNull = null;
        }

        // avoid having empty lists instead of null.
        if (countOrNull.length == 0) {
            // A null array throws here, since the length is read before any null check.
            countOrNull = null;
        }

        // avoid having empty lists instead of null.
        if (otherCountsOrNull.length == 0) {
            otherCountsOrNull = null;
        }

        if (nullOrEmpty(startDateOrNull)) {
            startDateOrNull = null;
        }
        if (nullOrEmpty(endDateOrNull)) {
            endDateOrNull = null;
        }
        
        IConfigurationProvider auditcfg = ConfigurationProviderFactory.getConfig().getNode(AUDITING);
        String hostname = auditcfg.getString(HOST);
        if ((hostname == null) || (hostname.trim().isEmpty())) {
            LOG.error("No AuditLog host configured.");
            
            JLabel messageComponent = new JLabel(Messages.getString("AuditLogDlg.NoHostMessage"));
            MessageDialog dlg = MessageDialog.createMessageDialog(LTAUtil.getMainWindow(), Messages.getString("AuditLogDlg.NoHostMessageTitle"), messageComponent, true, 0, "OK_OPTION");
            dlg.showCenteredInComponent(LTAUtil.getMainWindow());
        } else {
            
            // An open viewer is reused unchanged, so the filter and ranges of this call take
            // effect only after it is closed.
            if ((alv != null) && (alv.isVisible())) {
                alv.setVisible(true);
            } else {
                hostname = auditcfg.getString(HOST);

                // Unlike the current-user variant, closeAfterLoading is not passed here, so
                // setCloseAfterLoading has no effect on this viewer.
                alv = new AuditLogViewer(userIDorUserFilterOrNull, null, countOrNull, otherCountsOrNull, takeAll, startDateOrNull, endDateOrNull, hostname);
                alv.showDialog();
            }
        }        
    }

    /**
     * Sets the flag that is passed to the audit log viewer opened next for the current user.
     * 
     * @param closeAfterLoading
     */
    public void setCloseAfterLoading(boolean closeAfterLoading) {
        // Stays set for all later current-user viewers until changed again.
        this.closeAfterLoading = closeAfterLoading;
    }
    
}
