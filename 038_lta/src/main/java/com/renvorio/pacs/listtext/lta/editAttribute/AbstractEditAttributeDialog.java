package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.hl7.HL7Utilities;
import com.renvorio.pacs.data.hl7.MLLPSender;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomField;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomFields;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.layout.SpringUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * Base dialog for editing one DICOM attribute of a data object. Subclasses perform the actual
 * store and refresh. The dialog is its own closing callback.
 */
public abstract class AbstractEditAttributeDialog implements MessageDialog.IClosingCallback
{
	private static final String NOT_AVAILABLE = "NA"; //$NON-NLS-1$

	private final Container parent;
	private final int tag; // tag value to edit
	private final IDicomNode source; // source where this object is stored
	private final IDataInfo dataInfo; // data object to edit
	private final Attributes attributes; // attributes object of the selected dataInfo

	private EditValueComponent newValueComponent;

	public AbstractEditAttributeDialog(Container parent, IDataInfo dataInfo, int tag, IDicomNode source)
	{
		this.parent = parent;
		this.dataInfo = dataInfo;
		this.tag = tag;
		this.source = source;
		// Reads the merged attributes once, so the dialog shows and edits a snapshot taken at
		// construction.
		this.attributes = dataInfo.getDicomObjectMerged();
	}

	/**
	 * @return The text entered in the dialog
	 */
	public String getText()
	{
		if (newValueComponent != null)
		{
			return newValueComponent.getText();
		}
		// dialog not opened yet
		return null;
	}

	/**
	 * Opens the dialog to edit a worklist item attribute
	 */
	protected void openEditDialog()
	{
		JPanel topPanel = new JPanel();
		final String value;

		// figure out which value to edit
		if (parent instanceof JLabel)
			// row
			value = ((JLabel) parent).getText();
		else
			// column
			value = attributes.getString(tag);

		topPanel.setLayout(new SpringLayout());
		int rows = 0;
		IDataInfo info = dataInfo;
		// Walks from the selected object up through its tree parents. Inserting at index 0 and 1
		// puts the topmost level first, so the grid reads patient, study, series, object from top
		// to bottom.
		while (info != null)
		{
			Level level = info.getHierarchyLevel();
			String description = getDataDescription(attributes, level);
			JLabel levelInfoLb = null;
			JLabel levelValueLb = new JLabel(description);
			// Levels not named here add no row, and rows counts only the pairs actually added,
			// which keeps makeCompactGrid consistent with the child count.
			if (description != null)
			{
				if (Level.Patient == level)
					levelInfoLb = new JLabel(Messages.getString("DataInfoLevel.PATIENT") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
				else if (Level.Study == level)
					levelInfoLb = new JLabel(Messages.getString("DataInfoLevel.STUDY") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
				else if (Level.Series == level)
					levelInfoLb = new JLabel(Messages.getString("DataInfoLevel.SERIES") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
				else if (Level.Object == level)
					levelInfoLb = new JLabel(Messages.getString("DataInfoLevel.OBJECT") + ":"); //$NON-NLS-1$ //$NON-NLS-2$

				if (levelInfoLb != null)
				{
					levelValueLb.setForeground(levelInfoLb.getForeground().darker());
					topPanel.add(levelInfoLb, 0);
					topPanel.add(levelValueLb, 1);
					rows++;
				}
			}

			info = info.getTreeParent();
		}
		SpringUtilities.makeCompactGrid(topPanel, rows, 2, // rows, cols
				5, 5, // initX, initY
				5, 5);// xPad, yPad

		JSeparator2 separator = SwingUtilities2.createSeparator(JSeparator2.SeparatorOrientation.HORIZONTAL, JSeparator2.SeparatorType.LINE, null);

		this.newValueComponent = new EditValueComponent(tag, value);

		String customTagName = null;
		final DicomCustomField customField = DicomCustomFields.getDefaultInstance().findField(tag);
		if (customField != null)
			customTagName = customField.getName();

		// A configured custom field name takes priority over the dictionary name of the tag.
		String localizedTag = (customTagName != null) ? (customTagName) : (DicomTagDictionaryFactory.getLocaleDictionary().getNameForTagWithPrefix(tag));

		JLabel oldLabelKey = new JLabel(localizedTag + " " + Messages.getString("EditAttributeDialog.OldSuffix") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		String text = (value != null) ? value : ""; //$NON-NLS-1$
		String newValueText = text; // text for newValueComponent
		if (isStudyCommentEditDialog())
			text = KeywordUtils.hideUserPrefixes(text);
		JTextField oldLabelValue = new JTextField(text);

		// The "NA" placeholder is not copied into the editable field.
		if (!NOT_AVAILABLE.equals(newValueText))
		{
			this.newValueComponent.setText(newValueText);
		}

		JLabel newLabelKey = new JLabel(localizedTag + " " + Messages.getString("EditAttributeDialog.NewSuffix") + ":"); //$NON-NLS-1$ //$NON-NLS-2$

		oldLabelValue.setEnabled(false);
		oldLabelKey.setForeground(newLabelKey.getForeground().darker());
		JButton editKeywordsBtn = SwingUtilities2.createButton(Messages.getString("EditKeywords.Text"));
		editKeywordsBtn.setVisible(isEditKeywordsButtonVisible());

		// --- put fields in editPanel and align using tableLayout
		final int PADDING = 4; // vertical gap between the rows
		// The three columns are sized as -2, -1, -2, so the middle column takes the remaining
		// width. Row 2 holds only the keywords button, in the right column.
		TableLayout editLayout = new TableLayout(new double[] { -2, -1, -2 }, new double[] { -2, -2, -2 });
		editLayout.setVGap(GUI.getScaledInt(PADDING));
		final JPanel editPanel = SwingUtilities2.createPanel(Boolean.FALSE, null);
		editPanel.setLayout(editLayout);
		editPanel.add(oldLabelKey, "0,0"); //$NON-NLS-1$
		editPanel.add(oldLabelValue, "1,0,2,0"); //$NON-NLS-1$
		editPanel.add(newLabelKey, "0,1"); //$NON-NLS-1$
		editPanel.add(this.newValueComponent, "1,1,2,1"); //$NON-NLS-1$
		editPanel.add(editKeywordsBtn, "2,2"); //$NON-NLS-1$

		JPanel panel = SwingUtilities2.createPanel(Boolean.FALSE, null);
		panel.setLayout(new RowLayout(10));
		panel.add(topPanel);
		panel.add(separator);
		panel.add(editPanel);

		MessageDialog dlg = MessageDialog.createMessageDialog(this.parent, Messages.getString("EditAttributeDialog.Title"), //$NON-NLS-1$
				panel, true, 3, "OK_CANCEL_OPTION"); //$NON-NLS-1$

		// The keyword dialog edits the same component whose text is stored on OK.
		editKeywordsBtn.addActionListener(e -> KeywordUtils.showEditKeywordsDialog(dlg, newValueComponent));

		dlg.setClosingCallback(this);
		Dimension dim = GUI.getScaledDimension(1024, 600);
		dlg.setMaximumSize(dim);

		dlg.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{ // focus the new value field so values can be typed immediately
				newValueComponent.requestFocusInWindow();
				newValueComponent.setCaretPosition(0);
				newValueComponent.selectAll();
			}
		});

		// finally, open the dlg
		dlg.showCenteredInOwner();

	}

	/**
	 * Checks if this EditAttributeDialog instance is opened by editing a Study Comment.
	 * 
	 * @return {@code true} if this EditAttributeDialog instance is opened by editing a Study Comment
	 */
	private boolean isStudyCommentEditDialog()
	{
		return Tag.StudyComments == this.tag;
	}

	/**
	 * @return Return {@code true} if the 'Edit Keywords' button can be used to edit keywords.
	 */
	private boolean isEditKeywordsButtonVisible()
	{
		return isStudyCommentEditDialog() && KeywordUtils.useKeywords() && Permissions.getInstance().isAllowed("EditKeywords"); //$NON-NLS-1$
	}

	/**
	 * Builds a description of the data object at the given level.
	 * 
	 * @param attributes
	 *            the merged attributes of the selected data object
	 * @param level
	 *            the level of the data object
	 * @return the formatted description for the level
	 */
	private String getDataDescription(Attributes attributes, Level level)
	{
		if (Level.Object == level)
		{
			return attributes.getString(Tag.SOPInstanceUID);
		}
		else if (Level.Series == level)
		{
			String modality = attributes.getString(Tag.Modality);
			String description = attributes.getString(Tag.SeriesDescription);
			Date datetime = attributes.getDate(Tag.SeriesDateAndTime);
			return getDataDescriptionString(modality, description, datetime);
		}
		else if (Level.Study == level)
		{
			String modality = attributes.getString(Tag.ModalitiesInStudy);
			String description = attributes.getString(Tag.StudyDescription);
			Date datetime = DateTimeUtils.getStudyDateTime(attributes);
			return getDataDescriptionString(modality, description, datetime);
		}
		else if (Level.Patient == level)
		{
			// The second constructor argument tolerates malformed names rather than throwing.
			PersonName pn = new PersonName(attributes.getString(Tag.PatientName), true);
			return PersonNameUtilities.personNameToHRReverseShort(pn);
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Joins date/time, description and modality with " | ", skipping missing parts.
	 */
	private String getDataDescriptionString(String modality, String description, Date datetime)
	{
		StringBuilder sbuf = new StringBuilder();
		if (datetime != null)
		{
			sbuf.append(DateTimeUtils.dateTime2String(datetime));
		}
		if (description != null)
		{
			if (sbuf.length() > 0)
				sbuf.append(" | "); //$NON-NLS-1$
			sbuf.append(description);
		}
		if (modality != null)
		{
			if (sbuf.length() > 0)
				sbuf.append(" | "); //$NON-NLS-1$
			sbuf.append(modality);
		}
		return sbuf.toString();
	}

	@Override
	public boolean canCloseDialog(MessageDialog dlg)
	{
		final String action = dlg.getSelectedOption();
		if ("OK_OPTION".equals(action)) //$NON-NLS-1$
		{
			// The store runs off the event dispatch thread, and the dialog closes at once whatever
			// the outcome. getText() is read later, from the component.
			EventUtil.invokeNotOnEDT(new Runnable()
			{
				@Override
				public void run()
				{
					// special handling of worklist patient state change
					// via HL7
					if (tag == Tag.PatientState)
					{
						PersonName patName = new PersonName(attributes.getString(Tag.PatientName), true);
						String patID = attributes.getString(Tag.PatientID);
						String patIssuer = attributes.getString(Tag.IssuerOfPatientID);
						try
						{
							String hl7Message = HL7Utilities.createPatientModificationMessage(patName, patID, patIssuer, tag, newValueComponent.getText(),
									Product.getProductName() + " " + Product.getVersionString());
							MLLPSender sender = new MLLPSender(source.getHost(), 2575);
							sender.sendMessage(hl7Message, "ISO-8859-1"); //$NON-NLS-1$
						}
						catch (Exception e)
						{
							// On failure the error is logged and shown, but updateComponents still
							// runs.
							ALogger.getLogger(AbstractEditAttributeDialog.class).error("Could not store patient state modification", e);

							MessageDialog errorDlg = MessageDialog.createMessageDialog(parent, Messages.getString("EditAttribute.ErrorMessage.Title"), //$NON-NLS-1$
									Messages.getString("EditAttribute.ErrorMessage.Text"), true, 2, "OK_OPTION"); //$NON-NLS-1$ //$NON-NLS-2$
							errorDlg.showCenteredInOwner();

						}
					}
					else
						storeModification(attributes, tag, newValueComponent.getText(), source);
					updateComponents();

				}
			});
		}
		// Always true, so both OK and Cancel close the dialog.
		return true;
	}

	/**
	 * Method to be overridden by specialized instances to do attribute modification
	 * 
	 * @param attributes
	 *            Attribute container object
	 * @param tag
	 *            to be updated
	 * @param text
	 *            new entry string
	 * @param source
	 *            Remote dicom node
	 */
	public abstract void storeModification(Attributes attributes, int tag, String text, IDicomNode source);

	/**
	 * Update all components
	 */
	protected abstract void updateComponents();

}
