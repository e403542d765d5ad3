/*
 * Asks the user whether loading may go on when objects referenced by a session or key object
 * cannot be found, returning true only on a yes answer. Without a UI it answers false at once.
 * Otherwise the dialog is built and shown synchronously on the event dispatch thread, and the
 * answer travels back to the calling thread through a ResultHolder. A session with nothing
 * resolved gets an error message only; every other case gets a yes/no warning with a collapsible
 * HTML list of the missing objects grouped by series.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.FocusUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.LTAMessage;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IUnresolvedReferencedObjectHandler;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ImpaxEEUnresolvedReferencedObjectHandler implements IUnresolvedReferencedObjectHandler {

  /**
   * Margin in unscaled units, passed to createEmptyBorder around the details label.
   */
  private static final int UNSCALED_DETAILS_DEFAULT_MARGIN = 5;
  /**
   * A maximum height for the details.
   */
  private static final int DETAILS_MAXIMUM_HEIGHT = LTAComponentFactory.instance.scaleInt(280);

  @Override
  public boolean isUnresolvedReferencedObjectsAcceptable(String userMessage, ReferringObjectType type, int resolvedObjectCount,
      Collection<ReferencedSOP> unresolvedReferencedObjects) {
    // No dialog can be shown, so loading is refused.
    if (Product.isHeadless()) {
      return false;
    }
    // Selects the title message key; every type other than SESSION uses the KeyObject title.
    String typePropertySuffix;
    if (type == ReferringObjectType.SESSION) {
      typePropertySuffix = "Session";
    } else {
      typePropertySuffix = "KeyObject";
    }

    // The anonymous Runnable cannot assign a local variable, so the answer is written into this
    // holder on the event thread and read here afterwards.
    ResultHolder holder = new ResultHolder();
    // Show the dialog synchronously on the event dispatch thread
    EventUtil.invokeSynchronous(new Runnable() {
      @Override
      public void run() {
        Object message;
        boolean isError;
        if (type == ReferringObjectType.SESSION && resolvedObjectCount == 0) {
          // Nothing of the session could be resolved: only report the error, loading is not resumed
          message = userMessage;
          isError = true;

        } else {
          // Details are built up front because both the label and the panel's text form use them.
          String details = compileReferenceObjectsList(unresolvedReferencedObjects);

          JComponent label = LTAComponentFactory.instance.createLabel(details);
          label.setBorder(LTAComponentFactory.instance.createEmptyBorder(UNSCALED_DETAILS_DEFAULT_MARGIN));

          JScrollPane list = LTAComponentFactory.instance.createScrollPane(label, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, null, null);
          // The list starts hidden, so the toggle button's first caption shows ">>".
          list.setVisible(false);

          // Limit the height of the details
          Dimension dim = list.getPreferredSize();
          // Only tall lists are capped: a preferred height above the scaled 280 becomes exactly
          // that, and the vertical scrollbar appears as needed; shorter lists keep their own
          // height.
          if (dim.height > DETAILS_MAXIMUM_HEIGHT) {
            dim.height = DETAILS_MAXIMUM_HEIGHT;
            list.setPreferredSize(dim);
          }

          /*
           * A toggle button shows and hides the details.
           */
          ToggleVisibilityAction action = new ToggleVisibilityAction(list);
          JPanel detailsPanel = new JPanel(new GridBagLayout()) {
            @Override public String toString() {
              /*
               * Text form of the panel: the button caption followed by the details.
               */
              return Objects.toString(action.getValue(Action.NAME)) + '\n' + details;
            }
          };

          // One constraints object is reused, so each field set here carries over to later add
          // calls unless reset.
          GridBagConstraints gbc = new GridBagConstraints();

          gbc.gridy = 0;
          gbc.weightx = 1.0;
          // In row 0 an empty label with weight 1.0 takes all spare width, pushing the button with
          // weight 0.0 to the right.
          detailsPanel.add(LTAComponentFactory.instance.createLabel((String)null), gbc);

          gbc.weightx = 0.0;
          detailsPanel.add(LTAComponentFactory.instance.createButton(action), gbc);

          // Row 1 puts the details list under both cells, stretched horizontally.
          gbc.gridx = 0;
          gbc.gridy = 1;
          gbc.gridwidth = 2;
          gbc.fill = GridBagConstraints.HORIZONTAL;
          detailsPanel.add(list, gbc);

          // Message parts in order: the caller's text, the details panel, then the question
          // whether to proceed.
          message = new Object[] {
              userMessage,
              detailsPanel,
              Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Question.Proceed") //$NON-NLS-1$
          };
          isError = false;
        }

        // Bring the main window to the front
        FocusUtil.activateWindow(LTAUtil.getMainWindow(), FocusUtil.WindowAction.ToFrontAndRequestFocus);

        String title = Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Title." + typePropertySuffix); //$NON-NLS-1$

        boolean isLoadingResumed;
        // The error path never resumes loading.
        if (isError) {
          LTAMessage.error(title, message);
          isLoadingResumed = false;

        } else {
          int result = LTAMessage.yesNo(title, message, null, JOptionPane.WARNING_MESSAGE);
          // Only an explicit YES resumes loading; any other result counts as no.
          isLoadingResumed = (result == JOptionPane.YES_OPTION);
        }
        holder.setResult(isLoadingResumed);
      }
    });
    // Read after invokeSynchronous has run the dialog, so it holds the user's answer.
    return holder.getResult();
  }

  /**
   * Compiles an HTML list of the unresolved referenced objects, grouped by series.
   *
   * @return an HTML String
   */
  public static String compileReferenceObjectsList(Collection<ReferencedSOP> referencedObjects) {
    // Groups object UIDs by series UID; series order follows the HashMap, while objects keep input
    // order within a series.
    Map<String, List<String>> seriesMap = new HashMap<>();
    for (ReferencedSOP referencedObject : referencedObjects) {
      String series = referencedObject.getSeries().getSeriesInstanceUID();
      List<String> objects = seriesMap.get(series);
      if (objects == null) {
        objects = new ArrayList<>(2);
        seriesMap.put(series, objects);
      }
      objects.add(referencedObject.getSOPInstanceUID());
    }

    StringBuilder html = new StringBuilder();
    html.append("<html>"); //$NON-NLS-1$
    html.append(Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Details.Header")); //$NON-NLS-1$
    html.append(":<ul>"); //$NON-NLS-1$
    for (Map.Entry<String,List<String>> entry : seriesMap.entrySet()) {
      html.append("<li>"); //$NON-NLS-1$
      html.append(MessageFormat.format(Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Details.Series"), entry.getKey())); //$NON-NLS-1$
      List<String> objects = entry.getValue();
      // The count suffix appears only for series with more than one object, e.g. three objects
      // give " (" + formatted count 3 + ")".
      if (objects.size() > 1) {
        html.append(" ("); //$NON-NLS-1$
        html.append(MessageFormat.format(Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Details.ObjectCount"), objects.size())); //$NON-NLS-1$
        html.append(')');
      }
      html.append("<ul>"); //$NON-NLS-1$
      for (String uid : objects) {
        html.append("<li>"); //$NON-NLS-1$
        html.append(MessageFormat.format(Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Details.Object"), uid)); //$NON-NLS-1$
        html.append("</li>"); //$NON-NLS-1$
      }
      html.append("</ul></li>"); //$NON-NLS-1$
    }
    html.append("</ul></html>"); //$NON-NLS-1$
    return html.toString();
  }

  /**
   * A simple toggle button implementation.
   */
  private static class ToggleVisibilityAction extends AbstractAction {
    /**
     * The details component whose visibility this action flips.
     */
    private final Component component;

    ToggleVisibilityAction(Component comp) {
      // A null component is refused because both the caption and the toggle read its visibility.
      if (comp == null) {
        throw new IllegalArgumentException("Component must not be null."); //$NON-NLS-1$
      }
      this.component = comp;
      // Initial caption matches the component's current visibility.
      updateActionName();
    }

    @Override public void actionPerformed(ActionEvent e) {
      // Flip, then relabel, then resize the owning window so showing or hiding the list changes
      // the dialog size.
      component.setVisible(!component.isVisible());
      updateActionName();
      packOwnerWindow();
    }

    private void updateActionName() {
      StringBuilder name = new StringBuilder();
      name.append(Messages.getString("UnresolvedReferencedObjects.ErrorDialog.Details.Button")); //$NON-NLS-1$
      name.append(' ');
      // "<<" while the details show, ">>" while hidden.
      if (component.isVisible()) {
        name.append("<<"); //$NON-NLS-1$
      } else {
        name.append(">>"); //$NON-NLS-1$
      }
      putValue(Action.NAME, name.toString());
    }

    private void packOwnerWindow() {
      // Nothing is packed when the component is not inside a window.
      Window owner = SwingUtilities2.windowForComponent(component);
      if (owner != null) {
        owner.pack();
      }
    }
  }

  /**
   * Passes the dialog answer between threads; the volatile field makes the value written on the
   * event thread visible to the caller.
   */
  private static class ResultHolder {
    private volatile boolean result;

    boolean getResult() {
      return result;
    }

    void setResult(boolean result) {
      this.result = result;
    }

  }
}
