/*
 * Represents one saved session snapshot: the selected patient, the patients shown, one
 * SessionDisplay per main-frame display and a SessionLyt for the screen arrangement. capture fills
 * it from the live main frame, write and read move it through a binary stream in a fixed order,
 * and getAdditionalInformation supplies the per-screen and per-display extras that read later
 * receives as SessionSnapshotInformation. getLayout turns the stored layout and displays into a
 * LayoutRuntime, which depends on the display list lining up with the layout's display order.
 * Set-live display sets made during capture are kept so their unsaved data can be collected later.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.runtime.LayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.setlive.ISetLivePlugin;
import com.renvorio.pacs.impaxee.setlive.SetLiveSecondaryCaptures;
import com.renvorio.pacs.impaxee.setlive.SetLiveUtil;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Tag;
import org.dcm4che3.util.UIDUtils;

public class SessionSnapshotRuntime extends AbstractSnapshotRuntime {

  private String snapshotUID;
  /**
   * Entries hold patient name and ID joined by a bar, without duplicates after capture.
   */
  private List<String> patNames;
  private String selectedPatName = "";
  private String selectedPatID = "";
  private SessionLyt layout;
  /**
   * One entry per main-frame display, empty ones included, in the frame's display order.
   */
  private List<SessionDisplay> disps;

  private final IHangingSession parent;
  /**
   * Set-live secondary captures made by captureDisplays; collectUnsavedSetLiveData reads from it.
   */
  private final SetLiveSecondaryCaptures setLiveData;

  public SessionSnapshotRuntime(String name, IHangingSession parent) {
    super(name);
    snapshotUID = UIDUtils.createUID();
    patNames = new ArrayList<String>();
    disps = new ArrayList<SessionDisplay>();
    this.parent = parent;
    this.setLiveData = new SetLiveSecondaryCaptures();
  }

  public IHangingSession getParent() {
    return parent;
  }

  void write(DataOutput dataOutputStream) throws IOException {
    // The order of writes here must match read exactly.
    dataOutputStream.writeUTF(snapshotUID);
    dataOutputStream.writeUTF(getName());
    dataOutputStream.writeInt(patNames.size());
    for (String pn : patNames) {
      dataOutputStream.writeUTF(pn);
    }
    // Name and ID are joined with a bar; read splits them again at the first bar.
    dataOutputStream.writeUTF(selectedPatName + "|" + selectedPatID);

    // Only displays with a display set contribute a sequence UID, so this count can be lower than
    // the display count written below.
    List<String> sessSeqUIDs = new ArrayList<String>();
    for (SessionDisplay sd : disps) {
      ISessionDisplaySet sds = sd.getSessionDisplaySet();
      if (sds == null) {
        continue;
      }
      sessSeqUIDs.add(sds.getSessionSeqUID());
    }

    dataOutputStream.writeInt(sessSeqUIDs.size());
    for (String sessSeqUID : sessSeqUIDs) {
      dataOutputStream.writeUTF(sessSeqUID);
    }
    dataOutputStream.writeInt(disps.size());
    for (SessionDisplay sd : disps) {
      sd.write(dataOutputStream);
    }
    layout.write(dataOutputStream);
  }

  void read(DataInputStream dataInputStream, SessionSnapshotInformation additionalSnapshotInfo, ISessionDisplaySet[] sessionDisplaySets, int index) throws IOException {
    snapshotUID = dataInputStream.readUTF();
    String snapshotName = dataInputStream.readUTF();
    // A blank stored name becomes the one-based position; e.g. index 0 gives "1".
    if (StringUtils.isBlank(snapshotName)) {
      snapshotName = Integer.toString(index + 1);
    }
    setName(snapshotName);

    int nPats = dataInputStream.readInt();
    for (int i = 0; i < nPats; i++) {
      patNames.add(dataInputStream.readUTF());
    }

    String selectedPat = dataInputStream.readUTF();
    // Without a bar the whole string is the name and the ID is empty; e.g. "NAME|42" gives name
    // NAME and ID 42, and any later bars stay in the ID.
    int sep = selectedPat.indexOf('|');
    selectedPatName = sep < 0 ? selectedPat : selectedPat.substring(0, sep);
    selectedPatID = sep < 0 ? "" : selectedPat.substring(sep + 1);

    // The sequence UIDs are read only to advance the stream; they are not kept.
    int nSeqs = dataInputStream.readInt();
    for (int i = 0; i < nSeqs; i++) {
      dataInputStream.readUTF();
    }
    int nDisps = dataInputStream.readInt();

    disps.clear();
    for (int i = 0; i < nDisps; i++) {
      // Display i gets secondary index i from the snapshot information, or null when there is
      // none.
      disps.add(new SessionDisplay(dataInputStream, sessionDisplaySets, this, getSecondaryIndex(additionalSnapshotInfo, i)));
    }
    // The layout follows the displays in the stream, so it is read last.
    layout = new SessionLyt(dataInputStream, additionalSnapshotInfo);
  }

  private static Integer getSecondaryIndex(SessionSnapshotInformation additionalSnapshotInfo, int i) {
    if (additionalSnapshotInfo == null) {
      return null;
    }

    return additionalSnapshotInfo.getSecondaryIndex(i);
  }

  public List<SessionDisplay> displays() {
    return disps;
  }

  @Override
  public LayoutRuntime getLayout() {
    // A new LayoutRuntime is built on every call from the current layout and display list.
    return layout.convert(disps);
  }

  void capture() {
    DataSelectionManager pm = DataSelectionManager.getInstance();
    IPatientRepresentation currentPatient = pm.getCurrentPatient();
    selectedPatName = currentPatient.getPatientData().getDicomObject().getString(Tag.PatientName);
    selectedPatID = currentPatient.getPatientData().getDicomObject().getString(Tag.PatientID);

    // Displays are captured before the layout; both walk the main frame's displays in the same
    // order, which convert relies on when it indexes them together.
    List<IPatientData> involvedPatients = captureDisplays();

    layout = new SessionLyt(JVision2.getMainFrame());

    patNames.clear();

    for (IPatientData patData : involvedPatients) {
      // Each patient is keyed by name and ID joined with a bar and kept once, even when several
      // displays show the same patient.
      String patientName = patData.getDicomObject().getString(Tag.PatientName) + "|"
          + patData.getDicomObject().getString(Tag.PatientID);
      if (!patNames.contains(patientName)) patNames.add(patientName);
    }
  }

  private List<IPatientData> captureDisplays() {
    MainFrame2 mf = JVision2.getMainFrame();
    Session session = (Session) parent;
    
    List<IPatientData> involvedPatients = new ArrayList<IPatientData>();
    disps.clear();
    for (VisDisplay2 vd : mf.getDisplays()) {
      if (vd.hasData()) {
        IDisplaySet ds = null;
        // With set live enabled and a set-live plugin, the display's content becomes a
        // secondary-capture display set; a null result falls back to the display's own set.
        if (parent.isSetLiveEnabled() && vd.getData().getDisplayPlugin() instanceof ISetLivePlugin) {
          ds = SetLiveUtil.createSecondaryCapture(vd.getData(), (ISetLivePlugin) vd.getData().getDisplayPlugin());
        }
        if (ds == null) {
          ds = vd.getData().getDisplaySet();
        } else {
          setLiveData.addDisplaySet(ds);

          // add the set live display set to the sort view if it is not part of the session yet
          if (session.findDisplaySet(ds) == null) {
            parent.getSplitAndSortRuntime().addDisplaySet(ds, SplitAndSortChangeType.DATA_LOAD);
          }
        }

        IPatientData patData = vd.getData().getPatientRepresentation().getPatientData();
        involvedPatients.add(patData);

        // Display sets unknown to the session are captured and registered with split-and-sort
        // before the display refers to them.
        ISessionDisplaySet sds = session.findDisplaySet(ds);
        if (sds == null) {
          sds = SessionDisplaySetFactory.capture(ds, parent.getSplitAndSortRuntime());
          session.getSplitAndSortRuntime().addDisplaySet(sds, SplitAndSortChangeType.DATA_LOAD);
        }

        disps.add(new SessionDisplay(vd, sds, this));
      } else {
        // Empty displays still get a placeholder so display indices keep matching the main frame's
        // displays and the layout.
        disps.add(new SessionDisplay(this));
      }
    }

    // A single warning covers all displays, shown once if any of them lacks presentation states.
    if (isMissingPresentationStates()) {
      final String title = Messages.getString("SessionSnapshotRuntime.PresentationStateFailure.Title"); //$NON-NLS-1$
      final String msg = Messages.getString("SessionSnapshotRuntime.PresentationStateFailure.Message"); //$NON-NLS-1$
      Message.warning(title, msg);
    }

    return involvedPatients;
  }

  private boolean isMissingPresentationStates() {
    for (SessionDisplay display : disps) {
      if (display.isMissingPresentationStates()) {
        return true;
      }
    }

    return false;
  }

  void collectUnsavedSetLiveData(Collection<IObjectData> unsavedData) {
    setLiveData.collectUnsavedData(unsavedData);
  }

  SessionSnapshotInformation getAdditionalInformation() {
    // Special layouts are indexed by screen and secondary indices by display, the same indices
    // that read later passes to SessionSnapshotInformation.
    return new SessionSnapshotInformation(layout.getSpecialScreenLayouts(), disps.stream().mapToInt(SessionDisplay::getSecondaryIndex).toArray());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof SessionSnapshotRuntime) {
      SessionSnapshotRuntime other = (SessionSnapshotRuntime) obj;

      // Compared are the selected patient name, the patient list in order, the layout and the
      // displays in order; sizes are checked first so the index loops stay in range. Snapshot UID,
      // name and selected patient ID are not compared.
      if (!selectedPatName.equals(other.selectedPatName)) {
        return false;
      }

      if (patNames.size() != other.patNames.size()) {
        return false;
      }

      if (disps.size() != other.disps.size()) {
        return false;
      }

      for (int i = 0; i < patNames.size(); i++) {
        if (!patNames.get(i).equals(other.patNames.get(i))) {
          return false;
        }
      }

      if (!layout.equals(other.layout)) {
        return false;
      }

      for (int i = 0; i < disps.size(); i++) {

        if (!disps.get(i).equals(other.disps.get(i))) {
          return false;
        }
      }

      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this, new String[0]);
  }

  public SessionSnapshotRuntime cloneForSave() {
    SessionSnapshotRuntime s = new SessionSnapshotRuntime(getName(), getParent());
    s.snapshotUID = this.snapshotUID;
    // The layout object is shared with the clone while each display is cloned through
    // cloneForSave; the clone gets its own empty set-live store from the constructor.
    s.layout = layout;
    s.selectedPatName = this.selectedPatName;
    s.selectedPatID = this.selectedPatID;
    s.patNames.addAll(this.patNames);
    s.setActionID(getActionID());
    s.disps.clear();
    for (SessionDisplay sd : this.disps) {
      s.disps.add(sd.cloneForSave());
    }

    return s;
  }

  @Override
  public SessionSnapshotRuntime clone() {
    return cloneForSave();
  }
}
