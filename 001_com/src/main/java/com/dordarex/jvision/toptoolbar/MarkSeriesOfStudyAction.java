/*
 * Provides a toolbar action that opens the clinical trials modification dialog for the series of
 * the study shown in the current image. It listens for selection changes from construction on and
 * is enabled only while a display is selected. It is available only with the CLINICAL_TRIALS
 * license outside the reduced product. Perform finds the study, collects that study's series keys
 * and sends them with the source name, main frame and component factory in a dialog event.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.swing.util.EventConst;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.ISelectionListener;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;
import java.util.List;

public class MarkSeriesOfStudyAction extends AbstractPAction implements ISelectionListener {

  private static final ALogger log = ALogger.getLogger(MarkSeriesOfStudyAction.class);

  public static final String ID = "MARK_SERIES_OF_STUDY";

  public MarkSeriesOfStudyAction() {
    super("mark_series.svg");
    DataSelectionManager.getInstance().addSelectionListener(this);
  }

  @Override
  public String getCaption() {
    return Messages.getString("ImgView2.MarkSeriesOfStudy");
  }

  @Override
  public String getGroupName() {
    return GENERAL_GROUP;
  }

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getToolTipText() {
    return Messages.getString("ImgView2.MarkSeriesOfStudy.ToolTip");
  }

  @Override
  public void lastModifiedChanged(int lastModifiedDisplaySetID, VisDisplayData selected) {
    // A null selection means no display set is selected, and the action is disabled.
    setEnabled(selected != null);
  }

  @Override
  public boolean perform(Component uiComponent) {
    IStudyData study = getStudy();
    if (study != null) {
      String[] seriesKeys = encodeSeries(study);
      // A study without series yields null here, so perform returns false with no event and no
      // warning logged.
      if (seriesKeys != null) {
        IEvent event =
            EventEngineFactory.getInstance().createEvent(EventConst.SHOW_CLINICAL_TRIALS_MODIFICATION_DIALOG_EVENT_ID,
                null, null,
                new Object[] { seriesKeys, study.getQueryObject().getSource().getIdentifier().getName(),
                  JVision2.getMainFrame(), ComponentFactory.instance },
                null);
        EventEngineFactory.getInstance().sendEvent(event);
        notifyActionPerformed();
        return true;
      }
    }
    else {
      // Reached only when no study could be found; nothing is sent.
      log.warn("Performing action discarded: No active study!");
    }
    return false;
  }

  @Override
  public boolean isAvailable() {
    return LicenseManager.getInstance().isLicenseIDSupported("CLINICAL_TRIALS") &&
      !Product.isReducedVersion();
  }

  private IStudyData getStudy() {
    VisData vis = AbstractPDataAction.getCurrentImage();
    if (vis != null) {
      return vis.getStudyData();
    }
    return null;
  }

  private String[] encodeSeries(IStudyData study) {
    // Keys keep the list's order; for example, a study with three series yields an array indexed 0
    // to 2.
    List<ISeriesData> series = study.getSeries();
    if (series != null && !series.isEmpty()) {
      String[] keys = new String[series.size()];
      for (int i = 0; i < series.size(); i++) {
        keys[i] = series.get(i).getKey();
      }
      return keys;
    }
    // Null, not an empty array, marks a study with nothing to mark, which perform checks for.
    return null;
  }

}
