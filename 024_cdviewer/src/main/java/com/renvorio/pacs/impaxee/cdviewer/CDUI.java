/*
 * Collects report objects from the patients found on the CD, groups them by patient, and shows the
 * current patient's reports in a palette panel and in a non-modal dialog. The constructor fills
 * the report lists first, then on the event thread installs a ReportPanel and, where needed, a
 * patient selection listener that drives setCurrentPatient. selectReport changes the shown report
 * and rebuilds an open dialog, while display creates the dialog only when none exists. The dialog
 * field is cleared on close or when a patient has no reports, so the next display builds it again.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.hap.pacs.impaxee.reports.ReportMetaDataSorter;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.cdviewer.doc.DocumentReport;
import com.renvorio.pacs.impaxee.cdviewer.doc.DocumentReportMetadata;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.lta.base.PrintRenderer;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportFactory;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.ReportViewFactory;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;

public class CDUI implements IReportVisualizer {
	private static final float PRINT_FONT_SIZE = 10f; // pt
	/**
	 * Fraction of the main frame's width and height the dialog may take, e.g. a 1920x1080 frame
	 * allows at most 1152x648.
	 */
	private static final double MAX_RELATIVE_DIALOG_SIZE = 0.6;

	private static final ALogger log = ALogger.getLogger(CDUI.class);

	/**
	 * Accepted reports of all patients; the print action compares creation dates across this whole
	 * list, not just the current patient's.
	 */
	private List<IReport> reports = null;
	/**
	 * The same report objects keyed by patient key, each list sorted on its own so
	 * setCurrentPatient can select its first entry.
	 */
	private Map<String, List<IReport>> reportsByPatientKey = null;

	/**
	 * Changed only through selectReport; display and the print action work on it.
	 */
	private IReport actualReport = null;
	/**
	 * Replaced on every getActualView call, so the print action uses the view created last.
	 */
	private IReportView actualReportView = null;
	private IStudyInfo study;
	/**
	 * Null while no report dialog exists; display creates one only in that case.
	 */
	private JDialog dlg = null;
	private ReportPanel panel;

	public CDUI(List<IPatientInfo> pats) {
		// Takes the first child of the first patient as the study, so pats must hold at least one
		// patient with at least one child.
		this.study = (IStudyInfo) pats.get(0).children().get(0);

		// Runs on the calling thread before the Swing work, so reports and reportsByPatientKey are
		// filled when the runnable reads them.
		this.initReports(pats);

		EventUtil.invokeSynchronous(new Runnable() {
			public void run() {
				// Without any report no panel and no listener are created, so panel stays null and
				// setCurrentPatient is never reached.
				if (!reports.isEmpty()) {
					panel = new ReportPanel(CDUI.this);

					MainFrame2 mainFrame = JVision2.getMainFrame();
					mainFrame.setSeriesPaletteToolBarPanel(panel);
					DataSelectionManager dsm = DataSelectionManager.getInstance();
					IPatientRepresentation currentPatient = dsm.getCurrentPatient();
					if (currentPatient != null) {
						setCurrentPatient(currentPatient);
					}

					// The listener is needed when no patient is selected yet or when several
					// patients have reports; with one patient already selected, its list stays in
					// place.
					if (currentPatient == null || reportsByPatientKey.size() > 1) {
						DataSelectionManager.getInstance().addListener(new DataSelectionListenerAdapter() {
							@Override
							public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient,
									IPatientRepresentation currPatient, IPatientRepresentation nextPatient) {
								setCurrentPatient(currPatient);
							}
						});
					}
				}
			}

		});

	}

	/**
	 * Raw Data Storage and Encapsulated PDF objects are read as documents; raw data is kept only
	 * when its modality is DOC or SR, a PDF always. Other objects are used when ReportFactory
	 * supports them, minus mammo preprocessing reports. An object that fails to load is logged and
	 * skipped.
	 */
	private void initReports(List<IPatientInfo> pats) {
		this.reports = new ArrayList<IReport>();
		this.reportsByPatientKey = new HashMap<>(pats.size());

		List<IObjectInfo> objs = DataInfoUtilities.getLevel(pats, IObjectInfo.class);
		for (IObjectInfo el : objs) {
			if (UID.RawDataStorage.equals(el.getSOPClassUID()) || UID.EncapsulatedPDFStorage.equals(el.getSOPClassUID())) {
				try {
					DocumentReportMetadata metadata = new DocumentReportMetadata();
					DocumentReport report = new DocumentReport(el, null, metadata);
					Attributes reportObject = report.getReportObject();
					String modality = reportObject.getString(Tag.Modality);
					if ("DOC".equals(modality) || "SR".equals(modality)
							|| UID.EncapsulatedPDFStorage.equals(el.getSOPClassUID())) {
						metadata.setReportAttributes(reportObject);
						addReport(report, el);
					}
				} catch (Exception e) {
					CDUI.log.error("Failed to read Raw Data Storage Object as document");
				}
			} else if (ReportFactory.supportsReport(el)) {
				try {
					IReport report = ReportFactory.createReport(el, false);
					if (report.getType() == ReportType.MammoPreprocessingReport) {
						continue;
					}
					addReport(report, el);
				} catch (Exception e) {
					CDUI.log.error("SR could not be loaded: " + el);
				}
			}
		}
		// The flat list and every per-patient list are sorted the same way, so the first entry
		// picked by setCurrentPatient follows the sorter's order.
		ReportMetaDataSorter.sortReportsByDateDescending(this.reports);
		for (List<IReport> reportList : this.reportsByPatientKey.values()) {
			ReportMetaDataSorter.sortReportsByDateDescending(reportList);
		}
	}

	/**
	 * Adds one report object to both the flat list and the list of its patient, found through
	 * series, study and patient.
	 */
	private void addReport(IReport report, IObjectInfo el) {
		this.reports.add(report);
		String patientKey = el.getSeries().getStudy().getPatient().getKey();
		List<IReport> list = this.reportsByPatientKey.computeIfAbsent(patientKey, key -> new ArrayList<IReport>());
		list.add(report);
	}

	/**
	 * A null patient or one without reports clears the panel and hides and drops the dialog;
	 * otherwise the panel gets the patient's reports and the first one is selected.
	 */
	protected void setCurrentPatient(IPatientRepresentation currentPatient) {
		List<IReport> list;
		if (currentPatient == null) {
			list = null;

		} else {
			list = reportsByPatientKey.get(currentPatient.getPatientKey());
		}

		if (list == null || list.isEmpty()) {
			panel.setReports(null);
			if (dlg != null && dlg.isVisible()) {
				dlg.setVisible(false);
			}
			// Dropping the reference makes the next display build a fresh dialog for the next
			// patient.
			dlg = null;
		} else {
			this.panel.setReports(list.toArray(new IReport[list.size()]));
			selectReport(list.get(0));
		}

	}

	/**
	 * Class that handles the closing of the report window.<br>
	 * Sets the member to null to allow garbage collection.
	 */
	private class MyWindowListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// Clearing the field lets display create a new dialog after the user closed this one.
			dlg = null;
		}
	}

	/**
	 * Does nothing while a dialog exists or no report is selected, and also returns when the view
	 * gives no root component.
	 */
	public void display() {
		if (null == dlg && null != this.actualReport) {
			final Component comp = getActualView().getAWTRootComponent();
			if (null == comp)
				return;

			final MainFrame2 mainFrame = JVision2.getMainFrame();
			int maxWidth = (int) (mainFrame.getWidth() * MAX_RELATIVE_DIALOG_SIZE);
			int maxHeight = (int) (mainFrame.getHeight() * MAX_RELATIVE_DIALOG_SIZE);
			dlg = new JDialog(mainFrame, Messages.getString("StructuredReports.ReportsTitle"));
			dlg.addWindowListener(new MyWindowListener());
			dlg.setModal(false);
			dlg.getContentPane().add(createContentPane(comp));

			Dimension prefSizeOfReportUI = comp.getPreferredSize();
			// A preferred size of zero inside the component's insets (content not rendered yet) gives
			// nothing useful to pack, so the maximum size is used.
			Insets insets = ((Container) comp).getInsets();
			// Otherwise the packed size is clipped per side, e.g. a 1000x800 frame gives a 600x480
			// limit, and a packed 700x300 dialog becomes 600x300.
			if (prefSizeOfReportUI.width <= insets.left + insets.right || prefSizeOfReportUI.height <= insets.top + insets.bottom) {
				dlg.setSize(maxWidth, maxHeight);
			} else {

				dlg.pack();
				Rectangle b = null;
				if (dlg.getBounds().height > maxHeight) {
					b = new Rectangle(dlg.getBounds());
					b.height = maxHeight;
				}
				if (dlg.getBounds().width > maxWidth) {
					if (b == null) {
						b = new Rectangle(dlg.getBounds());
					}
					b.width = maxWidth;
				}
				if (b != null) {
					dlg.setBounds(b);
				}
			}

			SwingUtilities2.centerOnFrame(JVision2.getMainFrame(), dlg);
			dlg.setVisible(true);
		}
	}

	private JPanel createContentPane(Component comp) {
		// Two columns and three rows: the optional print button in the top left cell, a separator
		// across row 1, and the report component filling row 2.
		TableLayout l = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.FILL },
				new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL });

		JPanel mainPane = new JPanel(l);
		if (this.actualReportView.isPrintSupported()) {
			JButton printButton = SwingUtilities2.createButton(new PrintAction());
			mainPane.add(printButton, "0,0");
		}
		mainPane.add(new JSeparator(JSeparator.HORIZONTAL), "0,1,1,1");
		mainPane.add(comp, "0,2,1,2");
		return mainPane;
	}

	public IStudyInfo getAssociatedStudy() {
		return this.study;
	}

	/**
	 * Returns all reports, no matter which study was selected.
	 */
	public Iterable<IReport> getReports() {
		return reports;
	}

	public Component getVisibleComponent() {
		return dlg;
	}

	/**
	 * Selecting the current report again does nothing; with no dialog open only the field changes
	 * and the next display shows the new report.
	 */
	public void selectReport(IReport report) {
		if (this.actualReport != report) {
			this.actualReport = report;
			if (null != dlg) {
				dlg.getContentPane().removeAll();
				dlg.getContentPane().add(createContentPane(getActualView().getAWTRootComponent()));
				dlg.getContentPane().validate();
				dlg.repaint();
			}
		}
	}

	/**
	 * Creates a new view on each call and stores it, which is why createContentPane can read
	 * actualReportView right after.
	 */
	private IReportView getActualView() {
		this.actualReportView = ReportViewFactory.createView(this, this.actualReport);
		return actualReportView;
	}

	private class PrintAction extends AbstractAction {
		private static final int ICON_SIZE = 21;

		PrintAction() {
			super("", StandardIcon.PRINT.getLTAIcon(ICON_SIZE));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Stays null unless the report has no creation date or some report of any patient was
			// created later; the chosen text goes to PrintRenderer.
			String notMostRecentReport = null;
			if (actualReport.getCreationDate() == null) {
				notMostRecentReport = Messages.getString("CDUI.NoDateAvailable");
			} else {
				for (IReport report : reports) {
					Date creationDate = report.getCreationDate();
					if (creationDate != null && creationDate.after(actualReport.getCreationDate())) {
						notMostRecentReport = Messages.getString("CDUI.NotMostRecentReport");
						break;
					}
				}
			}

			JComponent component = actualReportView.getPrintComponent();

			// The print component's font is set to 10 pt before the job is built.
			Font printFont = component.getFont().deriveFont(PRINT_FONT_SIZE);
			component.setFont(printFont);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(new PrintRenderer(component, notMostRecentReport));
			// Printing happens only if the user confirms the print dialog; a failing job is
			// logged.
			boolean doPrint = job.printDialog();
			if (doPrint) {
				try {
					job.print();
				} catch (PrinterException e2) {
					log.error("Printing report failed.", e2);
				}
			}
		}
	}

}
