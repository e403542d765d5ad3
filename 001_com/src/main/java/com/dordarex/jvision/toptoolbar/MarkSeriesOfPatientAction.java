/*
 * Provides a toolbar action that opens the clinical trials modification dialog for every series of
 * the patient behind the current image. It registers itself with the DataSelectionManager when
 * constructed and enables itself only while a display is selected. On perform it finds the study
 * of the current image and gathers series keys across all studies of that study's patient. It
 * sends those keys, the study's source name, the main frame and the component factory as the
 * parameters of a dialog event. It is available only with the CLINICAL_TRIALS license outside the
 * reduced product.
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
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.ISelectionListener;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MarkSeriesOfPatientAction extends AbstractPAction implements ISelectionListener {

  private static final ALogger log = ALogger.getLogger(MarkSeriesOfPatientAction.class);

  public static final String ID = "MARK_SERIES_OF_PATIENT";

  public MarkSeriesOfPatientAction() {
    super("mark_series_patient.svg");
    // Each instance registers here, so every new action gets lastModifiedChanged callbacks from
    // this point on.
    DataSelectionManager.getInstance().addSelectionListener(this);
  }

  @Override
  public String getCaption() {
    return Messages.getString("ImgView2.MarkSeriesOfPatient");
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
    return Messages.getString("ImgView2.MarkSeriesOfPatient.ToolTip");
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
      // The receiver gets the parameters in this order: series keys, source identifier name, main
      // frame, component factory.
      IEvent event =
          EventEngineFactory.getInstance().createEvent(EventConst.SHOW_CLINICAL_TRIALS_MODIFICATION_DIALOG_EVENT_ID,
              null, null,
              new Object[] { encodeSeries(study), study.getQueryObject().getSource().getIdentifier().getName(),
                JVision2.getMainFrame(), ComponentFactory.instance },
              null);
      EventEngineFactory.getInstance().sendEvent(event);
      notifyActionPerformed();
      return true;
    }
    else {
      // Reached when there is no current image or study; no event is sent and perform returns
      // false.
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
    // Null when no image is current, in which case getStudy also returns null.
    VisData vis = AbstractPDataAction.getCurrentImage();
    if (vis != null) {
      return vis.getStudyData();
    }
    return null;
  }

  private String[] encodeSeries(IStudyData study) {
    List<String> keys = new ArrayList<String>();

    // Goes up to the patient so that series from the patient's other studies are included as well.
    IPatientData patient = study.getParent();
    Collection<IStudyData> studies = patient.getStudies();
    // Null or empty study and series collections are skipped, so the result can be an empty array,
    // and perform still sends it. Example: two studies with three and one series give four keys.
    if (studies != null && !studies.isEmpty()) {
      for (IStudyData s : studies) {
        Collection<ISeriesData> series = s.getSeries();
        if (series != null && !series.isEmpty()) {
          for (ISeriesData serie : series) {
            keys.add(serie.getKey());
          }
        }
      }
    }
    return keys.toArray(new String[keys.size()]);
  }

}
