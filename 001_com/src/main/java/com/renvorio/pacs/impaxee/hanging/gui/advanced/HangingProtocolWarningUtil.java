package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.IHangingDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;

import java.util.Collection;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Helpers for the errors and warnings of hanging protocols.
 */
public final class HangingProtocolWarningUtil {

    private HangingProtocolWarningUtil() {
    }

    /**
     * Builds an HTML tooltip listing the error messages first, then the warning messages.
     * 
     * @return the tooltip, or null when there are no messages
     */
    public static String createToolTipText(Collection<String> errorMessages, Collection<String> warningMessages) {
        // A null collection counts as empty.
        boolean noErrors = errorMessages == null || errorMessages.isEmpty();
        boolean noWarnings = warningMessages == null || warningMessages.isEmpty();
        if (noErrors && noWarnings) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html>"); //$NON-NLS-1$
        // Tracks whether a line has been written yet, so <br> goes only between lines and never
        // before the first.
        boolean first = true;
        if (!noErrors) {
            for (String message : errorMessages) {
                // Example: errors [a] and warnings [b, c] give "<html>a<br>b<br>c</html>".
                first = appendLine(sb, message, first);
            }
        }
        if (!noWarnings) {
            for (String message : warningMessages) {
                first = appendLine(sb, message, first);
            }
        }
        sb.append("</html>"); //$NON-NLS-1$
        return sb.toString();
    }

    private static boolean appendLine(StringBuilder sb, String message, boolean first) {
        if (!first) {
            sb.append("<br>"); //$NON-NLS-1$
        }
        // Escaped so a message containing < or & shows as text and is not read as markup.
        sb.append(StringEscapeUtils.escapeHtml4(message));
        // Always false: after any line, the next one needs a separator.
        return false;
    }

    /**
     * A protocol that hangs priors contradicts a screen that shows only one study: such a screen
     * can never show the current study beside its priors.
     * 
     * @return true if the protocol uses priors and a screen of one of its snapshots has
     *         only-one-study enabled
     */
    public static boolean hasOnlyOneStudyContradictions(IHangingProtocolDefinition hangingProtocol) {
        // A null usePriors is treated like NO_PRIORS.
        if (hangingProtocol == null || hangingProtocol.getUsePriors() == null
                || hangingProtocol.getUsePriors() == UsePriors.NO_PRIORS) {
            return false;
        }
        IHangingDefinition hangingDefinition = hangingProtocol.getHangingDefinition();
        if (hangingDefinition == null || hangingDefinition.snapshots() == null) {
            return false;
        }
        for (ISnapshotDefinition snapshot : hangingDefinition.snapshots()) {
            // Null snapshots and snapshots without a layout are skipped.
            if (snapshot == null || snapshot.getLayout() == null) {
                continue;
            }
            for (IScreenLayoutDefinition screenLayout : snapshot.getLayout().screenLayouts()) {
                // isTrue makes a null flag count as disabled; the check returns on the first
                // screen that has the flag.
                if (screenLayout != null && BooleanUtils.isTrue(screenLayout.getOnlyOneStudyEnabled())) {
                    return true;
                }
            }
        }
        return false;
    }
}
