/*
 * Shows the properties of one teaching file in a read-only Swing panel: a bold title with the
 * image count, a separator, and below them either a tabbed pane or a single tab's content. The
 * constructor receives the properties chosen for display, creates every label and text area once,
 * and then builds the tab components once from that choice, so the layout is fixed for the panel's
 * lifetime. Each call to initComponents fills in the values of a given file and decides which of
 * the prebuilt tabs appear. getTextValue turns raw property values into display text for every
 * field, and isFreeTextProperty decides whether a property gets its own tab or a row in the
 * general tab.
 */
package com.renvorio.pacs.impaxee.tce.report;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.export.tce.TeachingFile;
import com.renvorio.pacs.data.export.tce.TeachingFile.ObjectReference;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.impaxee.tce.Messages;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2.SeparatorOrientation;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2.SeparatorType;
import com.renvorio.pacs.listtext.swingx.layout.RowLayout;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Call initComponents with a file (or null) before the panel shows any values; until then the
 * value labels and areas are empty and no tab has been added.
 */
public class TeachingFilesTextAreaPanel extends JPanel {

	
	/**
	 * Properties chosen for display; only contains() is used on it, and only while the tab
	 * components are built in the constructor.
	 */
	private Collection<TeachingFileProperty<?>> props;
	/**
	 * Key label for every known property, not just the chosen ones, so labels.get never returns
	 * null for a property used in the layout.
	 */
	private Map<TeachingFileProperty<?>, JLabel> labels;

	/**
	 * Emptied and refilled on every initComponents call; it is only placed on screen when more
	 * than one tab is added.
	 */
	private JTabbedPane tabbedPane;
	/**
	 * Holds, in its BorderLayout centre, either the tabbed pane or the sole tab component, or
	 * nothing when no file is shown.
	 */
	private JPanel tabPanel;
	private JLabel emptyLabel;
	
	/**
	 * Number of images is not a TeachingFileProperty, so its key label is created separately from
	 * the labels map.
	 */
	private JLabel numberOfImagesKeyLabel;
	private JLabel numberOfImagesValueLabel;
	
	private JLabel titleLabel;
	private JLabel createdOnLabel;
	private JLabel purposeLabel;
	private JLabel anatomyLabel;
	private JLabel pathologyLabel;
	private JLabel categoryLabel;
	private JLabel levelLabel;
	private JLabel modalitiesLabel;
	private JLabel patientSexLabel;
	private JLabel patientAgeLabel;
	private JLabel patientRaceLabel;
	private JLabel authorNameLabel;
	private JLabel authorAffiliationLabel;
	/**
	 * Diagnosis, differential diagnosis, findings and organ systems each have a label and an area
	 * holding the same text; the label is laid out when the property is not free text, the area
	 * (in its own tab) when it is.
	 */
	private JLabel diagnosisLabel;
	private JLabel diagnosisConfirmedLabel;
	private JLabel diffDiagnosisLabel;
	private JLabel findingsLabel;
	private JLabel organSystemsLabel;
	/**
	 * Added straight into the general tab without a scroll pane, so it grows with its wrapped
	 * text.
	 */
	private JTextArea keywordsArea;
	private JTextArea authorContactArea;
	private JTextArea abstractArea;
	private JTextArea diagnosisArea;
	private JTextArea diffDiagnosisArea;
	private JTextArea findingsArea;
	private JTextArea organSystemsArea;
	private JTextArea discussionArea;
	private JTextArea historyArea;
	private JList<String> bibliographyList;
	
	/**
	 * Built once in installLayout; a null tab means that property is not shown in a tab of its
	 * own, and initComponents then skips it.
	 */
	private JComponent generalTab;
	private JComponent historyTab;
	private JComponent discussionTab;
	private JComponent diagnosisTab;
	private JComponent diffDiagnosisTab;
	private JComponent findingsTab;
	private JComponent organSystemsTab;
	private JComponent biblioTab;
	
	/**
	 * createComponents must run before installLayout, because the tab builders add the components
	 * created there.
	 */
	public TeachingFilesTextAreaPanel(Collection<TeachingFileProperty<?>> props) {
		this.props = props;
		this.createComponents();
		this.installLayout();
	}
	
	private void createComponents() {
		this.labels = new HashMap<>();
		// Loops over all properties rather than props, so every key label exists whatever the
		// selection.
		for(TeachingFileProperty<?> p : TeachingFileProperty.properties()) {
			this.labels.put(p, createKeyLabel(p));
		}

		this.bibliographyList = SwingUtilities2.createList(new DefaultListModel<String>());
		this.tabbedPane = SwingUtilities2.createTabbedPane(SwingConstants.RIGHT, 0, true, false);
		this.tabPanel = SwingUtilities2.createPanel(false, null);
		this.emptyLabel = SwingUtilities2.createLabel(Messages.getString("TeachingFileTextAreaView.Empty.Text"), null, null, null);
		this.titleLabel = SwingUtilities2.createLabel(null, null, null, null);

        this.numberOfImagesKeyLabel = createKeyLabel(Messages.getString("TeachingFileTextAreaView.NumberOfImages.Text"));
        this.numberOfImagesValueLabel = createValueLabel();
        
        this.createdOnLabel = createValueLabel();
        this.purposeLabel = createValueLabel();
        this.anatomyLabel = createValueLabel();
        this.pathologyLabel = createValueLabel();
        this.categoryLabel = createValueLabel();
        this.levelLabel = createValueLabel();
        this.modalitiesLabel = createValueLabel();
        this.patientSexLabel = createValueLabel();
        this.patientAgeLabel = createValueLabel();
        this.patientRaceLabel = createValueLabel();
        this.authorNameLabel = createValueLabel();
        this.authorAffiliationLabel = createValueLabel();
        this.diagnosisLabel = createValueLabel();
        this.diagnosisConfirmedLabel = createValueLabel();
        this.diffDiagnosisLabel = createValueLabel();
        this.findingsLabel = createValueLabel();
        this.organSystemsLabel = createValueLabel();
        this.abstractArea = createValueArea(false);
        this.diagnosisArea = createValueArea(true);
        this.diffDiagnosisArea = createValueArea(true);
        this.findingsArea = createValueArea(true);
        this.organSystemsArea = createValueArea(true);
        this.discussionArea = createValueArea(true);
        this.historyArea = createValueArea(true);
        this.authorContactArea = createValueArea(false);
        this.keywordsArea = createValueArea(false);

        this.titleLabel.setVerticalAlignment(SwingConstants.CENTER);
        this.titleLabel.setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledInt(20), 0, 0));
        this.emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        this.bibliographyList.setCellRenderer(new BibliographyListCellRenderer());
        // A null background makes the list take its parent's background.
        this.bibliographyList.setBackground(null);
	}
	
	private void installLayout() {
		this.generalTab = this.createGeneralTab();
		this.historyTab = this.createHistoryTab();
		this.organSystemsTab = this.createOrganSystemsTab();
		this.diagnosisTab = this.createDiagnosisTab();
		this.diffDiagnosisTab = this.createDifferentialDiagnosisTab();
		this.findingsTab = this.createFindingsTab();
		this.discussionTab = this.createDiscussionTab();
		this.biblioTab = this.createBibliographyTab();
		
        this.tabPanel.setLayout(new BorderLayout());
        
        // Three columns and three rows: the title sits in the top-left cell, row 1 is a fixed
        // 16-pixel (scaled) band for the separator, and the tab area fills the remaining height
        // across all three columns.
        TableLayout l = new TableLayout(new double[] {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED}, new double[] {TableLayout.PREFERRED, GUI.getScaledInt(16), TableLayout.FILL});
        l.setHGap(GUI.getScaledInt(10));
        this.setBorder(BorderFactory.createEmptyBorder(GUI.getScaledInt(5), 0, 0, 0));
        this.setLayout(l);
        this.add(this.titleLabel, "0,0");
        this.add(SwingUtilities2.createSeparator(SeparatorOrientation.HORIZONTAL, SeparatorType.LINE, null), "0,1,2,1");
        this.add(this.tabPanel, "0,2,2,2");
	}
	
	/**
	 * A null file is allowed: every value becomes null, the image count becomes 0 and no tab is
	 * added, leaving the tab area empty.
	 */
	public void initComponents(TeachingFile<ObjectReference> tf) {
        // Clearing both containers first lets tab components from the previous call, whether
        // inside the tabbed pane or placed directly in tabPanel, be added again.
        this.tabPanel.removeAll();
        this.tabbedPane.removeAll();
        
		this.createdOnLabel.setText(this.getTextValue(tf, TeachingFileProperty.CreatedOn));
		this.purposeLabel.setText(this.getTextValue(tf, TeachingFileProperty.Purpose));
		this.anatomyLabel.setText(this.getTextValue(tf, TeachingFileProperty.Anatomy));
		this.pathologyLabel.setText(this.getTextValue(tf, TeachingFileProperty.Pathology));
		this.categoryLabel.setText(this.getTextValue(tf, TeachingFileProperty.Category));
		this.levelLabel.setText(this.getTextValue(tf, TeachingFileProperty.Level));
        this.keywordsArea.setText(this.getTextValue(tf, TeachingFileProperty.Keywords));
        
        this.modalitiesLabel.setText(this.getTextValue(tf, TeachingFileProperty.AcquisitionModalities));
        this.patientSexLabel.setText(this.getTextValue(tf, TeachingFileProperty.PatientSex));
        this.patientAgeLabel.setText(this.getTextValue(tf, TeachingFileProperty.PatientAge));
        // The species value is shown in patientRaceLabel.
        this.patientRaceLabel.setText(this.getTextValue(tf, TeachingFileProperty.PatientSpecies));
        
        this.authorNameLabel.setText(this.getTextValue(tf, TeachingFileProperty.AuthorName));
        this.authorAffiliationLabel.setText(this.getTextValue(tf, TeachingFileProperty.AuthorAffiliation));
        this.authorContactArea.setText(this.getTextValue(tf, TeachingFileProperty.AuthorContact));
        
        // These labels receive the same text as the matching areas below; which of the two is on
        // screen was decided when the tabs were built.
        this.diagnosisLabel.setText(this.getTextValue(tf, TeachingFileProperty.Diagnosis));
        this.diagnosisConfirmedLabel.setText(this.getTextValue(tf, TeachingFileProperty.DiagnosisConfirmed));
        this.diffDiagnosisLabel.setText(this.getTextValue(tf, TeachingFileProperty.DifferentialDiagnosis));
        this.findingsLabel.setText(this.getTextValue(tf, TeachingFileProperty.Findings));
        this.organSystemsLabel.setText(this.getTextValue(tf, TeachingFileProperty.OrganSystems));
        this.abstractArea.setText(this.getTextValue(tf, TeachingFileProperty.Abstract));
        
        this.diagnosisArea.setText(this.getTextValue(tf, TeachingFileProperty.Diagnosis));
        this.diffDiagnosisArea.setText(this.getTextValue(tf, TeachingFileProperty.DifferentialDiagnosis));
        this.findingsArea.setText(this.getTextValue(tf, TeachingFileProperty.Findings));
        this.organSystemsArea.setText(this.getTextValue(tf, TeachingFileProperty.OrganSystems));
        
        this.discussionArea.setText(this.getTextValue(tf, TeachingFileProperty.Discussion));
        this.historyArea.setText(this.getTextValue(tf, TeachingFileProperty.History));
        
        // The image count is the number of referenced objects; a null file or a null list both
        // give 0.
        List<ObjectReference> refs = tf != null ? tf.getReferencedObjects() : null;
        int numberOfImages = refs != null ? refs.size() : 0;
        this.numberOfImagesValueLabel.setText(Integer.toString(numberOfImages));
        
        // The title is rendered as HTML, so the title text is appended without escaping; when the
        // Title value is missing, getTextValue returns null and the title stays empty.
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("<html><b>");
        sbuilder.append(Objects.toString(this.getTextValue(tf, TeachingFileProperty.Title), ""));
        sbuilder.append("</b>   [");
        sbuilder.append(numberOfImages);
        sbuilder.append(" ");
        sbuilder.append(Messages.getString("TeachingFileTextAreaView.Images.Text"));
        sbuilder.append("]</html>");
        this.titleLabel.setText(sbuilder.toString());
                
        ((DefaultListModel<String>)this.bibliographyList.getModel()).removeAllElements();
        // The model is cleared first so entries from the previous file do not pile up; each
        // bibliographic reference becomes one list row.
        String[] biblioRefs = tf != null ? tf.getValues(TeachingFileProperty.BibliographicReferences) : null;
        if(biblioRefs != null) {
        	for(String s : biblioRefs) {
        		((DefaultListModel<String>)this.bibliographyList.getModel()).addElement(s);
        	}
        }

        // createGeneralTab never returns null, so any non-null file always gets the general tab
        // first; the other tabs follow in this fixed order.
        if(this.generalTab != null && tf != null) {
        	this.tabbedPane.addTab(Messages.getString("TeachingFileTextAreaView.GeneralTab.Title"), this.generalTab);
        }

        // A tab appears only if it was built and the file actually has a value, with the
        // property's own name as tab title.
        if(this.historyTab != null && tf != null && tf.hasValue(TeachingFileProperty.History)) {
        	this.tabbedPane.addTab(TeachingFileProperty.History.getName(), this.historyTab);
        }
        
        if(this.organSystemsTab != null && tf != null && tf.hasValue(TeachingFileProperty.OrganSystems)) {
        	this.tabbedPane.addTab(TeachingFileProperty.OrganSystems.getName(), this.organSystemsTab);
        }
        
        if(this.diagnosisTab != null && tf != null && tf.hasValue(TeachingFileProperty.Diagnosis)) {
        	this.tabbedPane.addTab(TeachingFileProperty.Diagnosis.getName(), this.diagnosisTab);
        }

        if(this.diffDiagnosisTab != null && tf != null && tf.hasValue(TeachingFileProperty.DifferentialDiagnosis)) {
        	this.tabbedPane.addTab(TeachingFileProperty.DifferentialDiagnosis.getName(), this.diffDiagnosisTab);
        }
        
        if(this.findingsTab != null && tf != null && tf.hasValue(TeachingFileProperty.Findings)) {
        	this.tabbedPane.addTab(TeachingFileProperty.Findings.getName(), this.findingsTab);
        }
        
        if(this.discussionTab != null && tf != null && tf.hasValue(TeachingFileProperty.Discussion)) {
        	this.tabbedPane.addTab(TeachingFileProperty.Discussion.getName(), this.discussionTab);
        }
        
        if(this.biblioTab != null && tf != null && tf.hasValue(TeachingFileProperty.BibliographicReferences)) {
        	this.tabbedPane.addTab(TeachingFileProperty.BibliographicReferences.getName(), this.biblioTab);
        }
        
        // With two or more tabs the tabbed pane is shown; with exactly one (only the general tab)
        // its component goes straight into tabPanel without a tab header; with none (null file)
        // tabPanel stays empty.
        int tabCount = this.tabbedPane.getTabCount();
        if(tabCount > 1) {
        	this.tabPanel.add(this.tabbedPane, BorderLayout.CENTER);
        } else if(tabCount == 1) {
        	this.tabPanel.add(this.tabbedPane.getComponentAt(0), BorderLayout.CENTER);
        }
        
        // The children were replaced after the panel may already be visible, so layout and
        // painting must be redone.
        this.tabPanel.revalidate();
        this.tabPanel.repaint();
	}
	

	
	/**
	 * Each sub-panel is created only when props contains at least one of its properties, except
	 * the middle left panel, which is always built; the result is wrapped in a scroll pane and is
	 * never null.
	 */
	private JComponent createGeneralTab() {
		/* The general tab shows all properties that have no tab of their own.
		 * Single panels are created as needed and then combined into a left and a right column:
		 * Left: misc properties, then created-on/images/modalities/keywords, then patient info.
		 * Right: author information above the abstract.
		 */
		
		/* Author information (right, top) */
		JPanel authorPanel = null;
		/* Abstract (right, below author) */
        JPanel abstractPanel = null;
        /* Patient info (left, bottom) */
        JPanel patientPanel = null;
        /* purpose, level, category, anatomy, pathology and non-free-text properties (left, top) */
        JPanel miscPanel1 = null;
        /* createdOn, number of images, modalities, keywords (left, middle) */
        JPanel miscPanel2 = null;
        
        // The author panel starts with no rows; each chosen property inserts one PREFERRED row at
        // the current index, so rows stay in a fixed order with no gaps.
        if(this.props.contains(TeachingFileProperty.AuthorName) || this.props.contains(TeachingFileProperty.AuthorAffiliation) || this.props.contains(TeachingFileProperty.AuthorContact)) {
        	TableLayout l = new TableLayout(new double[] {TableLayout.PREFERRED, TableLayout.FILL}, new double[] {});
        	l.setHGap(GUI.getScaledInt(5));
        	l.setVGap(GUI.getScaledInt(5));
	        authorPanel = SwingUtilities2.createPanel(false, null);
	        authorPanel.setLayout(l);
	        
	    	int row = 0;
	    	if(this.props.contains(TeachingFileProperty.AuthorName)) {
	    		l.insertRow(row, TableLayout.PREFERRED);
	    		authorPanel.add(this.labels.get(TeachingFileProperty.AuthorName), "0," + row);
	    		authorPanel.add(this.authorNameLabel, "1," + row);
	    		row++;
	    	}
	    	
	    	if(this.props.contains(TeachingFileProperty.AuthorAffiliation)) {
	    		l.insertRow(row, TableLayout.PREFERRED);
	    		authorPanel.add(this.labels.get(TeachingFileProperty.AuthorAffiliation), "0," + row);
	    		authorPanel.add(this.authorAffiliationLabel, "1," + row);
	    		row++;
	    	}
	    	
	    	// Three rows are inserted for the contact area, which spans all three. Example: with
	    	// name and contact chosen, name is row 0 and contact spans rows 1 to 3.
	    	if(this.props.contains(TeachingFileProperty.AuthorContact)) {
	    		l.insertRow(row, TableLayout.PREFERRED);
	    		l.insertRow(row, TableLayout.PREFERRED);
	    		l.insertRow(row, TableLayout.PREFERRED);
	    		authorPanel.add(this.labels.get(TeachingFileProperty.AuthorContact), "0," + row);
	    		// The constraint "1,r,1,r+2" places the scroll pane in column 1 over rows r to
	    		// r+2, with a scaled preferred size of 150 by 58.
	    		authorPanel.add(this.createScrollPane(this.authorContactArea, true, false, 31, GUI.getScaledDimension(150, 58)), "1," + row + ",1," + (row + 2));
	    		row += 3;
	    	}
        }
        
        if(this.props.contains(TeachingFileProperty.Abstract)) {
        	abstractPanel = SwingUtilities2.createPanel(false, null);
        	abstractPanel.setLayout(new BorderLayout(0, GUI.getScaledInt(5)));
        	abstractPanel.add(this.labels.get(TeachingFileProperty.Abstract), BorderLayout.NORTH);
        	// The abstract area fills the panel below its key label, with a scaled preferred size
        	// of 150 by 100.
        	abstractPanel.add(this.createScrollPane(this.abstractArea, true, false, 31, GUI.getScaledDimension(150, 100)), BorderLayout.CENTER);
    	}
        

        // Built the same way as the author panel, with one row per chosen patient property in the
        // order sex, age, species.
        if(this.props.contains(TeachingFileProperty.PatientSex) || this.props.contains(TeachingFileProperty.PatientAge) || this.props.contains(TeachingFileProperty.PatientSpecies)) {
        	TableLayout l = new TableLayout(new double[] {TableLayout.PREFERRED, TableLayout.FILL}, new double[] {});
        	l.setHGap(GUI.getScaledInt(5));
        	l.setVGap(GUI.getScaledInt(5));
        	patientPanel = SwingUtilities2.createPanel(false, null);
        	patientPanel.setLayout(l);
        	
        	int row = 0;
        	if(this.props.contains(TeachingFileProperty.PatientSex)) {
        		l.insertRow(row, TableLayout.PREFERRED);
        		patientPanel.add(this.labels.get(TeachingFileProperty.PatientSex), "0," + row);
        		patientPanel.add(this.patientSexLabel, "1," + row);
        		row++;
        	}
        	
        	if(this.props.contains(TeachingFileProperty.PatientAge)) {
        		l.insertRow(row, TableLayout.PREFERRED);
        		patientPanel.add(this.labels.get(TeachingFileProperty.PatientAge), "0," + row);
        		patientPanel.add(this.patientAgeLabel, "1," + row);
        		row++;
        	}
        	
        	if(this.props.contains(TeachingFileProperty.PatientSpecies)) {
        		l.insertRow(row, TableLayout.PREFERRED);
        		patientPanel.add(this.labels.get(TeachingFileProperty.PatientSpecies), "0," + row);
        		patientPanel.add(this.patientRaceLabel, "1," + row);
        		row++;
        	}
        }
        
        // combined panel 
        if(this.props.contains(TeachingFileProperty.Purpose) || this.props.contains(TeachingFileProperty.Level) || this.props.contains(TeachingFileProperty.Category)
        		|| this.props.contains(TeachingFileProperty.Anatomy) || this.props.contains(TeachingFileProperty.Pathology)
        		|| (this.props.contains(TeachingFileProperty.Diagnosis) && !this.isFreeTextProperty(TeachingFileProperty.Diagnosis))
        		|| (this.props.contains(TeachingFileProperty.DifferentialDiagnosis) && !this.isFreeTextProperty(TeachingFileProperty.DifferentialDiagnosis))
        		|| (this.props.contains(TeachingFileProperty.Findings) && !this.isFreeTextProperty(TeachingFileProperty.Findings))
        		|| (this.props.contains(TeachingFileProperty.OrganSystems) && !this.isFreeTextProperty(TeachingFileProperty.OrganSystems))) {
        	// Only the non-free-text forms of diagnosis, differential diagnosis, findings and
        	// organ systems appear here; their free-text forms get their own tabs instead.
        	TableLayout l = new TableLayout(new double[] {TableLayout.PREFERRED, TableLayout.FILL}, new double[] {});
        	l.setHGap(GUI.getScaledInt(5));
        	l.setVGap(GUI.getScaledInt(5));
        	int row = 0;
			
			miscPanel1 = SwingUtilities2.createPanel(false, null);
			miscPanel1.setLayout(l);
			if(this.props.contains(TeachingFileProperty.Purpose)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Purpose), "0," + row);
				miscPanel1.add(this.purposeLabel, "1," + row);
				row++;
			}
			
			if(this.props.contains(TeachingFileProperty.Level)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Level), "0," + row);
				miscPanel1.add(this.levelLabel, "1," + row);
				row++;
			}
			
			if(this.props.contains(TeachingFileProperty.Category)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Category), "0," + row);
				miscPanel1.add(this.categoryLabel, "1," + row);
				row++;
			}

			if(this.props.contains(TeachingFileProperty.Anatomy)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Anatomy), "0," + row);
				miscPanel1.add(this.anatomyLabel, "1," + row);
				row++;
			}
			
			if(this.props.contains(TeachingFileProperty.Pathology)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Pathology), "0," + row);
				miscPanel1.add(this.pathologyLabel, "1," + row);
				row++;
			}
			
			if(this.props.contains(TeachingFileProperty.Diagnosis) && !this.isFreeTextProperty(TeachingFileProperty.Diagnosis)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Diagnosis), "0," + row);
				miscPanel1.add(this.diagnosisLabel, "1," + row);
				row++;
				
				// DiagnosisConfirmed is added only inside this branch, so it is shown only when
				// Diagnosis is chosen and is not free text.
				if(this.props.contains(TeachingFileProperty.DiagnosisConfirmed)) {
					l.insertRow(row, TableLayout.PREFERRED);
					miscPanel1.add(this.labels.get(TeachingFileProperty.DiagnosisConfirmed), "0," + row);
					miscPanel1.add(this.diagnosisConfirmedLabel, "1," + row);
					row++;
				}
			}
			
			if(this.props.contains(TeachingFileProperty.DifferentialDiagnosis) && !this.isFreeTextProperty(TeachingFileProperty.DifferentialDiagnosis)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.DifferentialDiagnosis), "0," + row);
				miscPanel1.add(this.diffDiagnosisLabel, "1," + row);
				row++;
			}
			
			if(this.props.contains(TeachingFileProperty.Findings) && !this.isFreeTextProperty(TeachingFileProperty.Findings)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.Findings), "0," + row);
				miscPanel1.add(this.findingsLabel, "1," + row);
				row++;
			}
			
			if(this.props.contains(TeachingFileProperty.OrganSystems) && !this.isFreeTextProperty(TeachingFileProperty.OrganSystems)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel1.add(this.labels.get(TeachingFileProperty.OrganSystems), "0," + row);
				miscPanel1.add(this.organSystemsLabel, "1," + row);
				row++;
			}
		}
        
		
		// always present panel
		{
	    	// This panel is always built, and the number of images row is always present, so the
	    	// left column is never empty.
	    	TableLayout l = new TableLayout(new double[] {TableLayout.PREFERRED, TableLayout.FILL}, new double[] {});
	    	l.setHGap(GUI.getScaledInt(5));
	    	l.setVGap(GUI.getScaledInt(5));
	    	int row = 0;
			
			miscPanel2 = SwingUtilities2.createPanel(false, null);
			miscPanel2.setLayout(l);
			if(this.props.contains(TeachingFileProperty.CreatedOn)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel2.add(this.labels.get(TeachingFileProperty.CreatedOn), "0," + row);
				miscPanel2.add(this.createdOnLabel, "1," + row);
				row++;
			}
	
	        l.insertRow(row, TableLayout.PREFERRED);
	        miscPanel2.add(this.numberOfImagesKeyLabel, "0," + row);
	        miscPanel2.add(this.numberOfImagesValueLabel, "1," + row);
	        row++;
	        
			if(this.props.contains(TeachingFileProperty.AcquisitionModalities)) {
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel2.add(this.labels.get(TeachingFileProperty.AcquisitionModalities), "0," + row);
				miscPanel2.add(this.modalitiesLabel, "1," + row);
				row++;
			}
	
			if(this.props.contains(TeachingFileProperty.Keywords)) {
				// Top alignment keeps the key next to the first line of the possibly multi-line
				// keywords area.
				this.labels.get(TeachingFileProperty.Keywords).setVerticalAlignment(SwingConstants.TOP);
				l.insertRow(row, TableLayout.PREFERRED);
				miscPanel2.add(this.labels.get(TeachingFileProperty.Keywords), "0," + row);
				miscPanel2.add(this.keywordsArea, "1," + row);
				row++;
			}
		}
		
		// combine left and right side
		JPanel rightPanel = null;
		JPanel leftPanel = null;
		// With both author and abstract panels, the author panel sits on top with a 40-pixel
		// (scaled) gap; with only one, that panel is the right side; with neither, there is no
		// right side.
		if(authorPanel != null && abstractPanel != null) {
			rightPanel = SwingUtilities2.createPanel(Boolean.FALSE, null);
			rightPanel.setLayout(new BorderLayout(0, GUI.getScaledInt(40)));
			rightPanel.add(authorPanel, BorderLayout.NORTH);
			rightPanel.add(abstractPanel, BorderLayout.CENTER);
		} else if(authorPanel != null) {
			rightPanel = authorPanel;
		} else if(abstractPanel != null) {
			rightPanel = abstractPanel;
		}
		
		// the left side always holds miscPanel2
		boolean addSeparator = false;
		leftPanel = SwingUtilities2.createPanel(Boolean.FALSE, null);
		// The left column stacks its parts vertically with a 5-pixel (scaled) gap: optional first
		// panel, a separator only if it exists, the always-present panel, then a separator and the
		// patient panel if that exists.
		leftPanel.setLayout(new RowLayout(GUI.getScaledInt(5)));
		if(miscPanel1 != null) {
			leftPanel.add(miscPanel1);
			addSeparator = true;
		}
		if(addSeparator) leftPanel.add(SwingUtilities2.createSeparator(SeparatorOrientation.HORIZONTAL, SeparatorType.LINE, new Dimension(10, GUI.getScaledInt(30))));
		leftPanel.add(miscPanel2);
		addSeparator = true;
		if(patientPanel != null) {
			leftPanel.add(SwingUtilities2.createSeparator(SeparatorOrientation.HORIZONTAL, SeparatorType.LINE, new Dimension(10, GUI.getScaledInt(30))));
			leftPanel.add(patientPanel);
		}
		
		JPanel panel = null;
		if(rightPanel != null) {
			// Two equal FILL columns split the width between left and right sides with a 50-pixel
			// (scaled) gap; without a right side the left column takes the whole tab.
			TableLayout table = new TableLayout(new double[] { TableLayout.FILL, TableLayout.FILL }, new double[] { TableLayout.FILL });
			table.setHGap(GUI.getScaledInt(50));
			panel = SwingUtilities2.createPanel(true, null);
			panel.setLayout(table);
			panel.add(leftPanel, "0,0");
			panel.add(rightPanel, "1,0");
		} else {
			panel = leftPanel;
		}
		int border = GUI.getScaledInt(10);
		panel.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
		panel.setBackground(null);
		return this.createScrollPane(panel, false, false, 30, null);
	}
	
	/**
	 * Returns null unless Diagnosis is chosen and free text; in the non-free-text case the value
	 * is shown in the general tab instead.
	 */
	private JComponent createDiagnosisTab() {
		// free-text -> simple text area
		if(this.props.contains(TeachingFileProperty.Diagnosis) && this.isFreeTextProperty(TeachingFileProperty.Diagnosis)) { 
			return this.createScrollPane(this.diagnosisArea);
		}
		return null;
	}
	
	/**
	 * Same rule as the diagnosis tab: a tab only for a chosen, free-text differential diagnosis.
	 */
	private JComponent createDifferentialDiagnosisTab() {
		if(this.props.contains(TeachingFileProperty.DifferentialDiagnosis) && this.isFreeTextProperty(TeachingFileProperty.DifferentialDiagnosis)) {
			return this.createScrollPane(this.diffDiagnosisArea);
		}
		return null;
	}
	
	/**
	 * Same rule for findings: a tab only when chosen and free text.
	 */
	private JComponent createFindingsTab() {
		if(this.props.contains(TeachingFileProperty.Findings) && this.isFreeTextProperty(TeachingFileProperty.Findings)) {
			return this.createScrollPane(this.findingsArea);
		}
		return null;
	}
	
	/**
	 * History gets a tab whenever it is chosen, whatever its value type.
	 */
	private JComponent createHistoryTab() {
		return this.props.contains(TeachingFileProperty.History) ? this.createScrollPane(this.historyArea) : null; 
	}
	
	/**
	 * A tab only for chosen, free-text organ systems; otherwise they are a row in the general tab.
	 */
	private JComponent createOrganSystemsTab() {
		// free-text -> simple text area
		if(this.props.contains(TeachingFileProperty.OrganSystems) && this.isFreeTextProperty(TeachingFileProperty.OrganSystems)) { 
			return this.createScrollPane(this.organSystemsArea);
		}
		return null;
	}
	
	/**
	 * Discussion, like history, gets a tab whenever it is chosen.
	 */
	private JComponent createDiscussionTab() {
		return this.props.contains(TeachingFileProperty.Discussion) ? this.createScrollPane(this.discussionArea) : null; 
	}
	
	/**
	 * The bibliography list is wrapped in a scroll pane whenever the property is chosen.
	 */
	private JComponent createBibliographyTab() {
		return this.props.contains(TeachingFileProperty.BibliographicReferences) ? this.createScrollPane(this.bibliographyList) : null; 
	}
	
	private JLabel createKeyLabel(TeachingFileProperty<?> p) {
		// Key text is the property name followed by a colon.
		return createKeyLabel(p.getName() + ":");
	}
	
	private JLabel createKeyLabel(String text) {
		JLabel label = SwingUtilities2.createLabel(text, null, null, null);
        label.setForeground(UIManager.getColor("color.primary.3"));
    	return label;
	}
	
	/**
	 * Every setText also sets the tooltip, so a value cut off by the fixed preferred width can
	 * still be read in full; null text clears the tooltip.
	 */
	private JLabel createValueLabel() {
        JLabel label = new JLabel() {
			@Override
			public void setText(String s) {
				super.setText(s);
				this.setToolTipText(s);
			}
        };
        // Fixes the preferred width at 150 pixels (scaled) while keeping the label's natural
        // height, so longer values are shortened by the label instead of widening the layout.
        label.setPreferredSize(new Dimension(GUI.getScaledInt(150), label.getPreferredSize().height));
    	return label;
	}
	
	private JTextArea createValueArea(boolean margin) {
		JTextArea area = new JTextArea() {
			@Override
			public boolean getScrollableTracksViewportWidth() {
				return true;
			}
		};
	    area.setOpaque(true);
	    area.setLineWrap(true);
	    area.setWrapStyleWord(true);
	    area.setEditable(false);
	    // The area is disabled as well as non-editable, so the disabled text colour is set to
	    // white to keep the text from being drawn greyed out.
	    area.setEnabled(false);
	    area.setDisabledTextColor(Color.WHITE);
	    
	    // Only areas created with margin true get an inner 5-pixel (scaled) inset on every side.
	    if(margin) {
	    	int m = GUI.getScaledInt(5);
	    	area.setMargin(new Insets(m, m, m, m));
	    }
	    
	    return area;
    }
	
	private JScrollPane createScrollPane(JComponent c) {
		// Defaults for tab content: the border is not reset, the pane is opaque and no preferred
		// size is set.
		return this.createScrollPane(c, false, true, 30, null);
	}
	
	private JScrollPane createScrollPane(JComponent c, boolean resetBorder, boolean opaque, int horzScrollBar, Dimension prefSize) {
		JScrollPane scp = SwingUtilities2.createScrollPane(c, 20, horzScrollBar, resetBorder, opaque);
		// A null prefSize leaves the scroll pane's own preferred size in place.
		if(prefSize != null) {
			scp.setPreferredSize(prefSize);
		}
		return scp;
	}
	
	private boolean isFreeTextProperty(TeachingFileProperty<?> p) {
        // Free text means a String-typed value, or a keyword-typed value with no keyword provider.
        // Example: a keyword property that has a provider returns false and is shown as a single
        // row in the general tab.
        if(String.class.isAssignableFrom(p.getValueType().getValueClass())) {
        	return true;
        } else if(IKeyword.class.isAssignableFrom(p.getValueType().getValueClass()) && p.getKeywordProvider() == null) {
        	return true;
        } 
        return false;
	}
	
	/**
	 * Returns null for a null file or a property without a value; otherwise the values are joined
	 * as text, patient age gets its own format, and an empty value list may become "-".
	 */
	private String getTextValue(TeachingFile<ObjectReference> tf, TeachingFileProperty<?> p) {
		if(tf != null && tf.hasValue(p)) {
			Object[] values = tf.getValues(p);
			if(values != null && values.length != 0) {
				// Patient age is stored in days and formatted here as years and months.
				if(!TeachingFileProperty.PatientAge.equals(p)) {
					StringBuilder sbuilder = new StringBuilder();
					// A Date is formatted with date2LongString and anything else with toString;
					// later values follow, each after " | ". Example: values "CT" and "MR" give
					// "CT | MR".
					if(values[0] instanceof Date) {
						sbuilder.append(DateTimeUtils.date2LongString((Date)values[0]));
					} else {
						sbuilder.append(values[0].toString());
					}
					
					for(int i=1; i<values.length; i++) {
						sbuilder.append(" | ");
						
						if(values[i] instanceof Date) {
							sbuilder.append(DateTimeUtils.date2LongString((Date)values[i]));
						} else {
							sbuilder.append(values[i].toString());
						}
					}
					
					return sbuilder.toString();
				} else {
					// Reads the age through the typed getValue; if that is null, the method falls
					// through and returns null.
					Integer ageInDays = tf.getValue(TeachingFileProperty.PatientAge);
					if(ageInDays != null) {
						// Integer division with 365-day years and 30-day months. Example: 800 days
						// gives 2 years, leaving 70 days, which gives 2 months; 20 days gives 0
						// years and 0 months and so an empty string.
						int years = Math.max((ageInDays / 365), 0);
						int months = (ageInDays - (years * 365)) / 30;
						StringBuilder text = new StringBuilder();
						if(years > 0) {
							text.append(Integer.toString(years)).append(" ").append(Messages.getString("TeachingFileTextAreaView.Years.Text"));
						}
						
						if(months > 0) {
							if(text.length() > 0) text.append(", ");
							text.append(months).append(" ").append(Messages.getString("TeachingFileTextAreaView.Months.Text"));
						}
						
						return text.toString();
					}
				}
			} else {
				// With a value present but no values listed, "-" is returned for String-typed or
				// non-free-text properties, except Discussion and History; free-text keyword
				// properties get null instead.
				if((String.class.isAssignableFrom(p.getValueType().getValueClass()) || !this.isFreeTextProperty(p)) 
						&& !TeachingFileProperty.Discussion.equals(p) && !TeachingFileProperty.History.equals(p)) {
					return "-";
				}
			}
		}
		return null;
	}
	
	/**
	 * One text area is reused to draw every list cell, as usual for Swing renderers, so each call
	 * must set colours, border, text and size again.
	 */
	private static class BibliographyListCellRenderer extends JTextArea implements ListCellRenderer<String> {

		private ItemBorder firstItemBorder;
		private ItemBorder defaultItemBorder;
		
		public BibliographyListCellRenderer() {
			this.firstItemBorder = new ItemBorder(false);
			this.defaultItemBorder = new ItemBorder(true);
			this.setLineWrap(true);
			this.setWrapStyleWord(true);
		}
		
		@Override
		public Component getListCellRendererComponent(JList<? extends String> list, 
				String value, int index, boolean isSelected, boolean cellHasFocus) {
			
			// Colours follow the list's selection colours so a selected reference is highlighted
			// like any list row.
			if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
			
			// Only the first entry has no divider line above it; every later entry draws one along
			// its top edge.
			this.setBorder(index == 0 ? this.firstItemBorder : this.defaultItemBorder);
			this.setText(value);
			// Preferred height is derived from the line count: with margin 8 and 3 lines at 19
			// pixels (unscaled) the cell is 8*2 + 3*19 = 73 pixels. The width is taken from the
			// list, and the lines are counted as wrapped at that width (only the hard lines while
			// the list has no width yet).
			this.setSize(list.getWidth(), Short.MAX_VALUE);
			// Once the list has a width, the wrapped height minus the top and bottom margins,
			// divided by the row height, gives the line count.
			int lines = list.getWidth() > 0 ? (this.getUI().getPreferredSize(this).height - ItemBorder.margin * 2) / this.getRowHeight() : this.getLineCount();
			this.setPreferredSize(new Dimension(list.getWidth(), ItemBorder.margin * 2 + lines * GUI.getScaledInt(19)));
			
			return this;
		}
		
		/**
		 * Adds a margin on every side and, if requested, a thin line along the top that separates
		 * an entry from the one above it.
		 */
		private static class ItemBorder implements Border {
			
			/**
			 * Computed once, when the class is initialised, and used both for the insets and for
			 * the cell height.
			 */
			public static final int margin = GUI.getScaledInt(8);
			private Insets insets = new Insets(margin, margin, margin, margin);
			private boolean topLine = false;
			
			public ItemBorder(boolean topLine) {
				this.topLine = topLine;
			}
			
			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				if(this.topLine) {
					Color color = g.getColor();
					// The line is drawn in a brighter shade of the cell's background and inset by
					// the left and right margins, and the previous graphics colour is restored
					// afterwards.
					g.setColor(c.getBackground().brighter());
					g.drawLine(x + this.insets.left, y, x + width - this.insets.right, y);
					g.setColor(color);
				}
			}
			
			@Override
			public Insets getBorderInsets(Component c) {
				return insets;
			}
			
			@Override
			public boolean isBorderOpaque() {
				// Not opaque, so the cell's own background shows through the margin area.
				return false;
			}
		}
	}
}
