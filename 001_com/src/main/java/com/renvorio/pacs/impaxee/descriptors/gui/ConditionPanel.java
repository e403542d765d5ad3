package com.renvorio.pacs.impaxee.descriptors.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTagUtil;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.util.expressions.ConditionUtil;
import com.dordarex.util.expressions.OperatorEnum;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MaskFormatter;

/**
 * A Java Swing component providing GUI elements necessary to edit a Condition's
 * attributes. For instance, creating a
 * filter for a descriptor's constraints. It allows the setting of a tag, a
 * comparison operator and a comparison value,
 * with a GUI per {@code setCondition}. It does not need or use an exit button.
 * It is advised, though, to trigger the
 * grabbing of focus by the text field when this is made visible, for instance
 * with
 * {@code triggerGrabbingOfFocusByTextField()}. This ensures an easier entry for
 * the user.
 */
@SuppressWarnings("serial")
public class ConditionPanel extends JPanel implements ActionListener, KeyListener
{
	/**
	 * Fixed tags behind the three preset combo entries. setCondition, getCondition and
	 * actionPerformed all map between these constants and the localized entries.
	 */
	private static final Integer STUDY_DESCRIPTION_TAG = 528432;
	private static final Integer SERIES_DESCRIPTION_TAG = 528446;
	private static final Integer MODALITY_TAG = 524384;
	
	private static final ALogger log = ALogger.getLogger(ConditionPanel.class);
	
	/** The picture drawn in the case that the user's choice for the DICOM tag requires a number **/
	
	private final Icon iconWarningNumber;
	
	/** Selection, operator and value entries */
	private JComboBox selectionComboBox;
	private JComboBox comparisonOperatorComboBox;
	private JTextField comparisonValueTextField;

	
	/** Two more entries (group and element) for the DICOM tag */
	private JFormattedTextField dicomGroupTextField;
	private JFormattedTextField dicomElementTextField;

	/** Button that allows to access the TagDictionary panel and some display** */
	private JButton chooseDicomTagButton;
	private JLabel currentDicomTagDisplayJLabel;

	/** Labels and related variables. **/
	private String conditionSelections[];
	/**
	 * Only the first character is used: unfilled mask positions show as '0'.
	 */
	private String placeholder = "0";

	/** Our Condition which is used internally **/
	private Condition condition;

	/** A flag identifying what comes into the TagDictionary panel **/
	private boolean restrictTags = false;
	
	/** Our component factory */
	private IComponentFactory componentFactory;
	
	/**
	 * Constructor for optional Condition cond but mandatory flag restrictTags.
	 * 
	 * @param restrictTags
	 *            This is a flag to enable the user to restrict the presence of
	 *            some elements in the Tag
	 *            Dictionary GUI.
	 * @param cond
	 *            A Condition which may be null.
	 * @param componentFactory
	 *            The component factory of imPaxee
	 */
	private ConditionPanel(IComponentFactory componentFactory, boolean restrictTags, Condition cond)
	{
		this.restrictTags = restrictTags;
		this.componentFactory = componentFactory;
		// Icons are loaded at size 16.
		PIconFactory iconFactory = new PIconFactory(componentFactory, 16);
		
		iconWarningNumber = iconFactory.loadIcon(ConditionPanel.class, "hangingGUI/warning_number.svg");
		
		// Components must exist before the layout places them, and setCondition runs last because
		// it reads and writes every field.
		initComponents();
		installLayout();

		// With a null cond the panel starts empty and getCondition returns null.
		setCondition(cond);

	}

	/**
	 * A constructor for a ConditionPanel without an initial {@code Condition}.
	 *
	 * @param restrictTags
	 *            This is a flag to enable the user to restrict the presence of
	 *            some elements in the Tag Dictionary GUI.
	 * @param componentFactory
	 *            The component factory of imPaxee
	 */
	public ConditionPanel(IComponentFactory componentFactory, boolean restrictTags)
	{
		this(componentFactory, restrictTags, null);
	}

	/**
	 * Constructor with Condition parameter but no flag. The tags offered in the
	 * Tag Dictionary GUI are restricted.
	 *
	 * @param cond
	 *            the Condition
	 * @param componentFactory
	 *            The component factory of imPaxee
	 */
	public ConditionPanel(Condition cond, IComponentFactory componentFactory)
	{
		this(componentFactory, true, cond);
	}

	/**
	 * Initializes (instantiates) the subcomponents of this component.
	 */
	private void initComponents()
	{
		// Entries are matched later by their localized text, so each key must be the same one used
		// in setCondition, getCondition, setEnabled and actionPerformed.
		conditionSelections = new String[] {
			Messages.getString("ConditionPanel.StudyDescription"),
			Messages.getString("ConditionPanel.SeriesDescription"),
			Messages.getString("ConditionPanel.Modality"),
			Messages.getString("ConditionPanel.GenericDICOMAttribute")
		};

		selectionComboBox = componentFactory.createComboBox(conditionSelections);

		// "HHHH" accepts exactly four hex digits each for group and element.
		dicomGroupTextField = componentFactory.createFormattedTextField(createFormatter("HHHH"));
		dicomElementTextField = componentFactory.createFormattedTextField(createFormatter("HHHH"));
		
		currentDicomTagDisplayJLabel = componentFactory.createLabel(" "); //$NON-NLS-1$

		comparisonOperatorComboBox = componentFactory.createComboBox();
		for (OperatorEnum oe: OperatorEnum.getCommonOperators())
		{
			comparisonOperatorComboBox.addItem(oe);
		}
		
		for (OperatorEnum oe: OperatorEnum.getConditionalHangingOperators())
		{
			comparisonOperatorComboBox.addItem(oe);
		}
		
		comparisonValueTextField = componentFactory.createTextField(Integer.valueOf(15));

		chooseDicomTagButton = componentFactory.createButton(Messages.getString("ConditionPanel.ChooseDicomTag"));
		
		// Tag entry stays disabled until the generic attribute choice enables the chooser.
		dicomGroupTextField.setEnabled(false);
		dicomElementTextField.setEnabled(false);
		chooseDicomTagButton.setEnabled(false);

		// Some listeners here
		chooseDicomTagButton.addActionListener(this);
		enableListeners(true);

		// condition is still null here, so this clears the label, icon and tool tip.
		updateDicomTagDisplayJLabel(); // sort of post constructor finalization
	}

	/**
	 * Installs a layout in the JPanel.
	 */
	private void installLayout()
	{
		TitledBorder conditionPanelBorder = componentFactory.createTitledBorder(Messages.getString("ConditionPanel.Condition")); //$NON-NLS-1$
		
		setBorder(conditionPanelBorder);
		
		/**
		 * First the JPanel with the dicom tag controls with grid bag layout.
		 */
		JPanel dicomPanel = SwingUtilities2.createPanel( false, null );
		GridBagLayout dicompanelGridBag = new GridBagLayout();
		dicomPanel.setLayout (dicompanelGridBag);

		
		dicomPanel.add(selectionComboBox, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		dicomPanel.add(dicomGroupTextField, new GridBagConstraints(0, 1, 1, 1, 0.3, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		dicomPanel.add(dicomElementTextField,
				new GridBagConstraints(1, 1, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		// A gridwidth of 0 (REMAINDER) lets the button fill the rest of its row.
		dicomPanel.add(chooseDicomTagButton, new GridBagConstraints(2, 1, 0, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		dicomPanel.add(currentDicomTagDisplayJLabel, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));


		/**
		 * Now the ConditionPanel itself, laid out with a simple grid
		 * bag layout.
		 */
		GridBagLayout panelGridBag = new GridBagLayout();
		setLayout(panelGridBag );
		
	
		add(dicomPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.4, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		
    	// The 35-pixel side insets indent the operator box relative to the rows around it.
    	add(comparisonOperatorComboBox, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 35, 5, 35), 0, 0));

		add(comparisonValueTextField, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

	}

	/**
	 * Sets the DICOM tag chooser button and label to be enabled or disabled
	 * 
	 * @param enabled
	 *            true enables them, false disables them
	 */

	private void dicomTagChoosingEnabled(boolean enabled)
	{
		chooseDicomTagButton.setEnabled(enabled);
		currentDicomTagDisplayJLabel.setEnabled(enabled);
	}

	/**
	 * Adds or removes this panel as listener of its input components.
	 * 
	 * @param enable
	 *            true to add, false to remove
	 */
	private void enableListeners(boolean enable)
	{
		// Listeners are removed while code fills fields, so programmatic changes do not re-enter
		// actionPerformed or report a change.
		if (enable)
		{
			selectionComboBox.addActionListener(this);
			comparisonOperatorComboBox.addActionListener(this);
			dicomGroupTextField.addKeyListener(this);
			dicomElementTextField.addKeyListener(this);
			comparisonValueTextField.addKeyListener(this);
		}
		else
		{
			selectionComboBox.removeActionListener(this);
			comparisonOperatorComboBox.removeActionListener(this);
			dicomGroupTextField.removeKeyListener(this);
			dicomElementTextField.removeKeyListener(this);
			comparisonValueTextField.removeKeyListener(this);
		}
	}

	/**
	 * We need to override this basic component method with some additional
	 * controls.
	 * 
	 * @param enabled
	 *            Yes or No
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		selectionComboBox.setEnabled(enabled);
		comparisonOperatorComboBox.setEnabled(enabled);
		if (enabled)
		{
			if (((String) selectionComboBox.getSelectedItem()).equals(Messages.getString("ConditionPanel.GenericDICOMAttribute")))
			{
				dicomTagChoosingEnabled(true);
			}
			else
			{
				dicomTagChoosingEnabled(false);
			}
			if (((OperatorEnum) comparisonOperatorComboBox.getSelectedItem()).isUnary())
			{
				comparisonValueTextField.setEnabled(false);
			}
			else
			{
				comparisonValueTextField.setEnabled(true);
			}

		}
		else
		{
			dicomTagChoosingEnabled(false);
			comparisonValueTextField.setEnabled(false);
		}

	}

	/**
	 * Prepare the text fields with this mask
	 * 
	 * @param s
	 *            a mask describing what is allowed.
	 * @return a formatter for the text field, or null if the mask is invalid
	 */
	protected MaskFormatter createFormatter(String s)
	{
		// Returns null on a ParseException; the caller then receives a field built with a null
		// formatter.
		MaskFormatter formatter = null;
		try
		{
			formatter = new MaskFormatter(s);
			formatter.setPlaceholderCharacter(placeholder.charAt(0));
			return formatter;
		}
		catch (ParseException exc)
		{
			log.error("formatter is bad: " + exc.getMessage()); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Update the label contents to show what choice currently exists.
	 */
	private void updateDicomTagDisplayJLabel()
	{
		if (condition != null)
		{
			// Interpret the tag number for a localized string.
			String dicomGroup = dicomGroupTextField.getText();
			// Argument order is element first, then group.
			Integer tagNumber = DicomTagUtil
					.combineDicomComponentsToInteger(dicomElementTextField.getText(),
							dicomGroupTextField.getText());
			
			if (ConditionUtil.requiresNumberValue(tagNumber))
			{
				currentDicomTagDisplayJLabel.setIcon(iconWarningNumber);
				currentDicomTagDisplayJLabel.setToolTipText(Messages.getString("ConditionPanel.TagRequiresNumberValues"));
			}
			else
			{
				currentDicomTagDisplayJLabel.setIcon(null);
				currentDicomTagDisplayJLabel.setToolTipText((String) null);
			}
			
			// For example, group "0009" parses to 9, which is odd, so the private dictionary is
			// used; "0010" parses to 16, which is even, so the public one is used.
			if (Integer.valueOf(dicomGroup, 16).intValue() % 2 == 0)
			{
				// it's a public group
				String tagDescription = TagDictionary.getInstance().descriptionForTag(tagNumber);
				if (tagDescription != null)
				{
					currentDicomTagDisplayJLabel.setText(tagDescription);
				}
				else
				{
					currentDicomTagDisplayJLabel.setText(Messages
							.getString("ConditionPanel.UnknownTag"));
				}
			}
			else
			{
				// private tag
				String tagDescription = TagDictionary.getInstance().getPrivateTagDictionary()
						.descriptionForTag(tagNumber);
				if (tagDescription != null)
				{
					currentDicomTagDisplayJLabel.setText(tagDescription);
				}
				else
				{
					currentDicomTagDisplayJLabel.setText(Messages
							.getString("ConditionPanel.UnknownPrivateTag"));
				}
			}
		}
		else
		{
			currentDicomTagDisplayJLabel.setIcon(null);
			currentDicomTagDisplayJLabel.setToolTipText((String) null);
			currentDicomTagDisplayJLabel.setText("");
		}
		
	}

	/**
	 * Update the tool tip under {@code comparisonValueTextField}
	 */
	private void updateComparisonValueTextField()
	{
		// getCondition also writes the current GUI state into the held Condition as a side effect.
		Condition currentCondition = getCondition();
		if (currentCondition == null)
		{
			comparisonValueTextField.setToolTipText(null);
			return;
		}
		comparisonValueTextField.setToolTipText(OperatorEnum.getValueFormatHint(currentCondition.getTag(), currentCondition.getOperator()));
	}
	
	/**
	 * With a dicomNumber (group/element), update the two related GUI fields.
	 * 
	 * @param dicomNumber
	 *            the given dicom number
	 */
	private void setDicomTag(Integer dicomNumber)
	{
		dicomGroupTextField.setText(DicomTagUtil.getDicomGroupAsHex(dicomNumber));
		
		dicomElementTextField.setText(DicomTagUtil.getDicomElementAsHex(dicomNumber));
	
	}

	/**
	 * The provided Condition will be the current Condition of the ConditionPanel
	 * to be viewed and (optionally) modified.
	 * 
	 * @param cond
	 *            a Condition object
	 */
	public void setCondition(Condition cond)
	{

		Integer condTag;

		// Listeners are off so setSelectedItem and setText here do not trigger actionPerformed,
		// which would overwrite the tag fields and fire stateChanged.
		enableListeners(false);

		this.condition = cond;

		// A condition with a null tag takes the reset branch, but this.condition still holds it.
		if (condition != null && (condTag = cond.getTag()) != null)
		{
			// For each selection choice do the obvious (don't enable DICOM
			// modifiers)

			selectionComboBox.setEnabled(true);
			comparisonOperatorComboBox.setEnabled(true);

			if (condTag.equals(MODALITY_TAG))
			{
				selectionComboBox.setSelectedItem(Messages
						.getString("ConditionPanel.Modality"));
				setDicomTag(MODALITY_TAG);
				dicomTagChoosingEnabled(false);
			}
			else if (condTag.equals(SERIES_DESCRIPTION_TAG))
			{
				selectionComboBox.setSelectedItem(Messages
						.getString("ConditionPanel.SeriesDescription"));
				setDicomTag(SERIES_DESCRIPTION_TAG);
				dicomTagChoosingEnabled(false);
			}
			else if (condTag.equals(STUDY_DESCRIPTION_TAG))
			{
				selectionComboBox
						.setSelectedItem(Messages.getString("ConditionPanel.StudyDescription"));
				setDicomTag(STUDY_DESCRIPTION_TAG);
				dicomTagChoosingEnabled(false);
			}
			else
			{
				selectionComboBox.setSelectedItem(Messages
						.getString("ConditionPanel.GenericDICOMAttribute"));
				dicomTagChoosingEnabled(true);
			}

			// Update only if there is some difference between GUI and Condition
			if (!dicomElementTextField.getText().equals(DicomTagUtil.getDicomElementAsHex(cond.getTag()))
					|| !dicomGroupTextField.getText().equals(DicomTagUtil.getDicomGroupAsHex(cond.getTag()))
				)
			{

					dicomElementTextField.setText(DicomTagUtil.getDicomElementAsHex(cond.getTag()));
					dicomGroupTextField.setText(DicomTagUtil.getDicomGroupAsHex(cond.getTag()));

			}

			updateDicomTagDisplayJLabel();

			OperatorEnum operator = cond.getOperator();
			comparisonOperatorComboBox.setSelectedItem(operator);
			comparisonValueTextField.setToolTipText(OperatorEnum.getValueFormatHint(condition.getTag(), condition.getOperator()));

			// Unary operators take no value. The field is disabled but its text is kept;
			// getCondition stores "" instead.
			if (((OperatorEnum) comparisonOperatorComboBox.getSelectedItem())
					.isUnary())
			{
				comparisonValueTextField.setEnabled(false);

			}
			else
			{
				comparisonValueTextField.setEnabled(true);
				if (!comparisonValueTextField.getText().equals(cond.getValue()))
				{
					comparisonValueTextField.setText(cond.getValue());
				}

			}

		}
		else
		{
			// There is no condition, start fresh
			comparisonOperatorComboBox.setSelectedItem(null);
			comparisonValueTextField.setText("");
			comparisonValueTextField.setToolTipText(null);
			selectionComboBox.setSelectedItem(null);
			updateDicomTagDisplayJLabel();
		}
		enableListeners(true);

	}

	/**
	 * Gets the current Condition (view) displayed by the ConditionPanel
	 * component. The condition will never be
	 * {@code null} as long as it was provided in the setCondition method
	 * 
	 * @return the Condition
	 */
	public Condition getCondition()
	{
		// Mutates and returns the same Condition instance passed to setCondition; no new object is
		// created.
		if (this.condition == null)
		{
			return null;
		}
		String selectedItem = (String) selectionComboBox.getSelectedItem();

		// A preset choice overrides whatever the group and element fields contain.
		if (selectedItem.equals(Messages.getString("ConditionPanel.Modality")))
		{
			this.condition.setTag(MODALITY_TAG);
		}
		else if (selectedItem.equals(Messages.getString("ConditionPanel.SeriesDescription")))
		{
			this.condition.setTag(SERIES_DESCRIPTION_TAG);
		}
		else if (selectedItem.equals(Messages.getString("ConditionPanel.StudyDescription")))
		{
			this.condition.setTag(STUDY_DESCRIPTION_TAG);
		}
		else if (selectedItem.equals(Messages.getString("ConditionPanel.GenericDICOMAttribute")))
		{
			Integer dicomNumber = DicomTagUtil.combineDicomComponentsToInteger(
					dicomElementTextField.getText(), dicomGroupTextField.getText());
			this.condition.setTag(dicomNumber);
		}

		this.condition.setOperator((com.dordarex.util.expressions.OperatorEnum) comparisonOperatorComboBox
				.getSelectedItem());
		if (((OperatorEnum) comparisonOperatorComboBox.getSelectedItem())
				.isUnary())
		{
			// A unary operator always stores an empty value, whatever the text field shows.
			this.condition.setValue("");
		}
		else
		{
			this.condition.setValue(comparisonValueTextField.getText());
		}
		return this.condition;

	}

	/**
	 * Selects the comparison value text and requests the focus for it.
	 */
	public void triggerGrabbingOfFocusByTextField()
	{
		comparisonValueTextField.selectAll();
		comparisonValueTextField.requestFocusInWindow();
	}

	/**
	 * Handles changes of the selection and operator combo boxes and the
	 * DICOM tag chooser button.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The generic choice keeps the current group and element and only enables the chooser; it
		// reports no change itself.
		if (e.getSource() == selectionComboBox)
		{
			String selectedItem = (String) selectionComboBox.getSelectedItem();
			
			if (selectedItem.equals(Messages.getString("ConditionPanel.GenericDICOMAttribute")))
			{
				dicomTagChoosingEnabled(true);
			}
			else
			{
				// Listeners are off while the preset tag is written into the fields.
				enableListeners(false);

				if (selectedItem.equals(Messages.getString("ConditionPanel.Modality")))
				{
					setDicomTag(MODALITY_TAG);
				}
				else if (selectedItem.equals(Messages.getString("ConditionPanel.SeriesDescription")))
				{
					setDicomTag(SERIES_DESCRIPTION_TAG);
				}
				else if (selectedItem.equals(Messages.getString("ConditionPanel.StudyDescription")))
				{
					setDicomTag(STUDY_DESCRIPTION_TAG);
				}
	
				// After a preset is chosen, focus moves to the value field so the user can type
				// right away.
				triggerGrabbingOfFocusByTextField();
				enableListeners(true);
	
				// Make sure buttons are inactive
				dicomTagChoosingEnabled(false);
	
				// Report change
				stateChanged();
			}
			
			// The hint and label are refreshed for every selection, generic included.
			updateComparisonValueTextField();
	
			updateDicomTagDisplayJLabel();

		
		}
		else if (e.getSource() == chooseDicomTagButton)
		{
			// A new chooser is built for each click. restrictTags limits it to the registry's
			// C-FIND tags.
			ChooseDicomTagPanel chooseDicomTagPanel = new ChooseDicomTagPanel(componentFactory, this.restrictTags);
			
			int result = componentFactory.showOKCancelDialog(Messages.getString
					("ConditionPanel.ChooseDicomTag"), chooseDicomTagPanel, this, true);
			
			if (result == JOptionPane.OK_OPTION)
			{
				DicomTag dicomTag = chooseDicomTagPanel.getDicomTag();
				if (dicomTag != null)
				{
					enableListeners(false);
					// Listeners are off while the chosen tag is written into the group and element
					// fields.
					setDicomTag(dicomTag.getNumber());
					enableListeners(true);
					
					updateComparisonValueTextField();
				
					updateDicomTagDisplayJLabel();

					// Report change
					stateChanged();
				}
			}
		}
		else if (e.getSource() == comparisonOperatorComboBox)
{
			// Enabling of the value field follows whether the chosen operator is unary.
			if (((OperatorEnum) comparisonOperatorComboBox.getSelectedItem()).isUnary())
			{
				comparisonValueTextField.setEnabled(false);
				
			}
			else
			{
				comparisonValueTextField.setEnabled(true);
			}
			updateComparisonValueTextField();

			triggerGrabbingOfFocusByTextField();
			stateChanged();
		}
	}

	/**
	 * Not implemented.
	 * 
	 * @param e
	 *            a keyEvent
	 *            
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{

	}

	/**
	 * Any key release other than a navigation or modifier key updates the
	 * tag label and reports a change.
	 * 
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{

		// Arrow and modifier keys leave the text unchanged and are ignored. Every other released
		// key, including Tab or Enter, refreshes the label and reports a change.
		if (e.getKeyCode() != KeyEvent.VK_LEFT
				&& e.getKeyCode() != KeyEvent.VK_UP
				&& e.getKeyCode() != KeyEvent.VK_RIGHT
				&& e.getKeyCode() != KeyEvent.VK_DOWN
				&& e.getKeyCode() != KeyEvent.VK_ALT
				&& e.getKeyCode() != KeyEvent.VK_ALT_GRAPH
				&& e.getKeyCode() != KeyEvent.VK_CAPS_LOCK
				&& e.getKeyCode() != KeyEvent.VK_CONTROL
				&& e.getKeyCode() != KeyEvent.VK_SHIFT)
		{
			updateDicomTagDisplayJLabel();
			stateChanged();
		}
	}

	/**
	 * Not implemented.
	 * 
	 * @param evt
	 *            a keyEvent
	 *            
	 */
	@Override
	public void keyTyped(KeyEvent evt)
	{
	}

	// ////
	// Change listener infrastructure.

	private List<ChangeListener> changeListeners = null;

	/**
	 * Local method to trigger the events for a listener.
	 */
	private void stateChanged()
	{
		// The list is created lazily; null means no listener has been added.
		if (changeListeners == null)
			return;
		for (ChangeListener cl : changeListeners)
		{
			// Each listener receives its own ChangeEvent with this panel as source.
			cl.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Removal of listeners.
	 * 
	 * @param cl
	 *            ChangeListener
	 */
	public void removeChangeListener(ChangeListener cl)
	{
		if (changeListeners == null)
			return;
		changeListeners.remove(cl);
	}

	/**
	 * @param cl
	 *            ChangeListener
	 */
	public void addChangeListener(ChangeListener cl)
	{
		if (changeListeners == null)
			changeListeners = new Vector<ChangeListener>();
		// A listener that is already registered is not added a second time.
		if (changeListeners.indexOf(cl) < 0)
			changeListeners.add(cl);
	}
}
