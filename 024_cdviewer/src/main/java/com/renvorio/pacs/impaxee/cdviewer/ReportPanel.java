/*
 * Shows a set of reports in a combo box, with a button that opens the selected one. setReports
 * fills the combo box and sets the shared isEnabled flag, which the inner action reads to decide
 * whether its button is active. When the button is pressed, a document report's encapsulated file
 * is written to a temporary file and opened by the operating system. Every other report type goes
 * to the injected visualizer instead. The renderer builds each entry's label from the study's
 * modalities, study date, report title and verification state.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.hap.pacs.impaxee.import_.MimeTypeMapper;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.IActionUI;
import com.renvorio.pacs.impaxee.cdviewer.doc.DocumentReport;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.OpenLink;
import com.renvorio.pacs.tools.StreamUtil;
import com.renvorio.pacs.tools.TempDirectoryProvider;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorCellRenderer;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ReportPanel extends MultiMonitorPanel
{
    private static final ALogger log = ALogger.getLogger(ReportPanel.class);
    
    /**
     * Receives every non-document report chosen through the button; the inner action calls it on
     * each press.
     */
    private final IReportVisualizer visualizer;
    
    private JComboBox<IReport> comboBox;
    private IActionUI actionUI; 
    /**
     * True only while the current combo model holds at least one report.
     * OpenStructuredReportAction.isEnabledImpl reads it, so it must be updated before the
     * enabled-changed event is fired.
     */
    private boolean isEnabled;
    
    
    public ReportPanel(IReportVisualizer visualizer)
    {
        super(new BorderLayout());
        this.visualizer = visualizer;
        // Runs after the visualizer field is set, so the action created inside can already reach
        // it.
        this.initComponents();
    }


    private void initComponents()
    {
        comboBox = ComponentFactory.instance.createMultiMonitorComboBox(IReport.class);
        comboBox.setRenderer(new ReportCellRenderer());
        comboBox.setToolTipText(Messages.getString("Action.SelectStructuredReport.ToolTip"));
        
        this.add(comboBox, BorderLayout.CENTER);
        
        // Hinzufuegen eines Buttons, um im Item die Structured 
        // Report anzeigen zu lassen
        try 
        {
            // If the factory throws or returns null, the panel still shows the combo box without a
            // button, so actionUI stays null and later code must check for that.
            actionUI = ActionUIFactory.createUI(new OpenStructuredReportAction(), ActionUIScope.Other);
            if(actionUI != null)
            {
                this.add(actionUI.getComponent(), BorderLayout.EAST);
            }
        }
        catch(Exception e)
        {
            log.error("Initializing OpenSR action failed.", e);
        }
    }
    
    /**
     * Replaces the combo box contents. A null or empty array yields an empty model, which disables
     * both the combo box and the button. With three reports, both are enabled and the array-based
     * DefaultComboBoxModel selects the first report.
     */
    void setReports(IReport[] reports)
    {
        ComboBoxModel<IReport> model;
        if(reports == null || reports.length == 0)
        {
            model = new DefaultComboBoxModel<IReport>();
        }
        else
        {
            model = new DefaultComboBoxModel<IReport>(reports);
        }
        comboBox.setModel(model);
        this.isEnabled = model.getSize() > 0;
        comboBox.setEnabled(isEnabled);
        // Tells the action's UI that isEnabledImpl may now return a different value, so the button
        // follows the new list.
        if(actionUI != null) actionUI.getAction().fireEnabledChanged();
    }
    
    
    /*
     * ----------------   Inner Class  ------------------------------------------------
     */
    private class OpenStructuredReportAction extends AnonymousPAction
    {
        public OpenStructuredReportAction()
        {
            super(new IconDefinition("openSR.svg", OpenStructuredReportAction.class));
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("Action.OpenStructuredReport.Caption");
        }

        @Override
        public String getToolTipText()
        {
            return Messages.getString("Action.OpenStructuredReport.ToolTip");
        }

        @Override
        protected boolean isEnabledImpl()
        {
            return isEnabled;
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            IReport selected = (IReport)comboBox.getSelectedItem();
            // Document reports carry their content as an encapsulated file and are opened
            // externally. Every other report is first made the visualizer's selection, and only
            // then is display called.
            if(selected instanceof DocumentReport)
            {
                openDocumentReport(selected);
            } 
            else 
            {
                visualizer.selectReport(selected);
                visualizer.display();
            }
            
            // Failures while opening a document are only logged inside openDocumentReport, so this
            // always reports success.
            return true;
        }
    }
    
    
    /**
     * Writes the report's encapsulated document to a temporary file and opens it with the system's
     * default handler. The file name is the product group name plus "_", and the extension is
     * derived from the report's MIME type. An unmapped MIME type only logs a warning, and every
     * failure is logged without reaching the caller.
     */
    private static void openDocumentReport(IReport report)
    {
        Attributes reportObject = report.getReportObject();
        try {
            String extension = MimeTypeMapper.getInstance().getExtensionForMimeType(reportObject.getString(Tag.MIMETypeOfEncapsulatedDocument));
            if(extension != null) 
            {
                File documentFile = TempDirectoryProvider.createTemporaryFile(Product.getProductGroupName() + "_", "."+extension);
                // The temporary file stays on disk until the JVM exits, so the external
                // application can still read it after this method returns.
                documentFile.deleteOnExit();
                
                try(OutputStream fos = Files.newOutputStream(documentFile.toPath())) 
                {
                    byte[] encapsulatedDocument = reportObject.getBytes(Tag.EncapsulatedDocument);
                    int realFileSize = encapsulatedDocument.length;
                    // private DORDAREX tag holding the real file size, which may be smaller than the encapsulated data
                    try {
                        // Reads a private-creator tag. When the tag is absent, the default (the
                        // full array length) comes back, and the int cast drops any fraction. With
                        // 10,240 encapsulated bytes and a tag of 10,000, only the first 10,000
                        // bytes are written; a tag of 20,000 is clamped back to 10,240.
                        realFileSize = (int) reportObject.getDouble("DORDAREX", 0x00710066, encapsulatedDocument.length);
                        // sanity check: confirm that the real file size is not larger than expected
                        if(realFileSize > encapsulatedDocument.length) {
                            log.error("The tag RealFileSize indicates a file size that is larger than the encapsulated document!");
                            realFileSize = encapsulatedDocument.length;
                        }
                    } catch (Exception e) {
                        // A parse failure leaves realFileSize at the full array length assigned
                        // above, so all encapsulated bytes are written.
                        log.error("Unable to parse tag RealFileSize as number", e);
                    }
                    StreamUtil.writeStream(encapsulatedDocument, 0, realFileSize, fos);
                    OpenLink.openFile(documentFile);
                } catch (Exception e) {
                    log.error("Could not write to file", e);
                }
            } else {
                log.warn("Unknown mime type");
            }
        } catch (Exception e) {
            log.error("Failed to store/open document report", e);
        }
    }
    
    
    /*
     * ----------------   InnerClass  ------------------------------------------------
     * 
     */
    private static class ReportCellRenderer extends MultiMonitorCellRenderer<IReport>
    {
        @Override
        protected String getText(IReport value)
        {
            // Builds labels of the form "modalities | study date and time | title". The
            // verification state follows in parentheses when one is set, for example "CT | … |
            // Findings (state)".
            final IStudyInfo study = value.getReportInfo().getSeries().getStudy();
            String modalities = DicomUtils.getModalitiesInStudiesAsString(study, true, true, true);
            StringBuilder s = new StringBuilder();
            
            // fall back to a less restrictive modality lookup if nothing was found
            if(modalities.isEmpty()) {
                modalities = DicomUtils.getModalitiesInStudiesAsString(study, false, false, true);
            }
            s.append(modalities);
            s.append(" | ").append(DateTimeUtils.dateTime2String(study.getAttributes().getDate(Tag.StudyDateAndTime)));
            s.append(" | ").append(value.getTitle());
            if(value.getVerificationState()!=null) {
                s.append(" (").append(value.getVerificationState()).append(')');
            }
            return s.toString();
        }
        
        @Override
        protected String getToolTipText(IReport value, final String text) {
            // Reuses the rendered label unchanged, so the tooltip shows the full modality, date,
            // title and state string.
            return text;
        }
    }
}
