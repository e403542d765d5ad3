package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.LimitedPlainDocument;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.apache.commons.lang3.StringUtils;

/**
 * An abstract base class for save panel for saving to a database, at the network or some other 
 * format where an optional description can be added.
 */
public abstract class AbstractSaveWithDescriptionPanel extends JPanel implements ISaveItem {

	/**
	 * Applies both to typed input, through LimitedPlainDocument, and to the generated default
	 * text, through abbreviate.
	 */
	private static final int MAXIMUM_DESCRIPTION_LENGTH = 64;
	
	/**
	 * Evaluated once, so the mode of running cannot change for the lifetime of the class.
	 */
	private static final boolean IS_AUTOMATED_TESTING =  Product.isRunningAutoTests();

	private JTextField tfDescription;

	protected AbstractSaveWithDescriptionPanel() {
		this(null);
	}
	
	/**
	 * Creates the panel.
	 * 
	 * @param widthTextField the width in pixels for the text field for the description, if <code>null</code>
	 * a default width is used based on the parent layout
	 */
	protected AbstractSaveWithDescriptionPanel(Integer widthTextField) {
		super(new BorderLayout());
		// createComponents must run before setAction, setDescription or getDescription are used,
		// because it creates tfDescription.
		createComponents(widthTextField);
	}

	/**
	 * Sets the action to perform on certain events regarding the save item.
	 * 
	 * @param action the action.
	 */
	void setAction(Action action) {
		tfDescription.setAction(action);
	}

	/**
	 * Sets the description of this untitled panel.
	 * 
	 * @param description the description. If null, no description is set.
	 */
	public final void setDescription(String description) {
		tfDescription.setText(description);
	}

	/**
	 * Gets the description of the panel, e.g. of a key image panel.
	 *
	 * @return the description.
	 */
	protected String getDescription() {
		return tfDescription.getText();
	}

	/**
	 * Creates the components
	 *
	 * @param widthTextField the width in pixels for the text field for the description, if <code>null</code>
	 * a default width is used based on the parent layout
	 */
	private void createComponents(Integer widthTextField) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		Border emptyBorder = SwingUtilities2.createEmptyBorder(10);

		JPanel labelPanel = new JPanel(new BorderLayout(10, 0));
		labelPanel.setBorder(emptyBorder);
		panel.add(labelPanel);

		JPanel descPanel = new JPanel(new BorderLayout(10, 0));
		descPanel.setBorder(emptyBorder);
		panel.add(descPanel);

		tfDescription = ComponentFactory.instance.createTextField(widthTextField);
		// The document has to be installed before setText, otherwise the default text would go
		// into the replaced document and be lost.
		tfDescription.setDocument(new LimitedPlainDocument(MAXIMUM_DESCRIPTION_LENGTH));
		tfDescription.setText(createDefaultDescription());
		descPanel.add(ComponentFactory.instance.createLabel(Messages.getString("AbstractSavePanel.Description") + ":"), BorderLayout.WEST);
		descPanel.add(tfDescription, BorderLayout.CENTER);
		add(panel, BorderLayout.NORTH);
	}

	/**
	 * Creates and returns a suggestion for the description field in the dialog, e.g. containing date and user
	 * 
	 * @param additionalComponents more elements which should be part of the default description,
	 * may be empty
	 * @return the default description
	 */
	public static String createDefaultDescription(String...additionalComponents) {
		// The user name always comes first. The date is appended next, then each additional
		// component, each separated by a single space.
		StringBuilder description = new StringBuilder(User.getUserName());
		if (!IS_AUTOMATED_TESTING) { // no date and time while running automated tests
			description.append(' ').append(DateTimeUtils.dateTime2String(new Date()));
		}
		for (String suffix : additionalComponents)
			description.append(' ').append(suffix);
		// If the text is longer than 64 characters, it is cut to 61 characters plus "...", giving
		// exactly 64.
		return StringUtils.abbreviate(description.toString(), MAXIMUM_DESCRIPTION_LENGTH);
	}

	//
	// ISaveItem implementation
	//

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public boolean isSaveable() {
		// Always saveable. Subclasses override this to disable saving.
		return true;
	}
	
	@Override
	public void setSaveManager(ISaveManager saveManager) {
	    // Nothing to do, here
	}
}
