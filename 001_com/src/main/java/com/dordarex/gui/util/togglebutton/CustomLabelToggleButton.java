package com.dordarex.gui.util.togglebutton;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Base class for {@link CustomLabelRadioButton} and {@link CustomLabelCheckBox}.
 * It implements a composite of two buttons. The toggle button is a checkbox or radio-button. 
 * The display button has associated an action. Both buttons are synchronized to react to each other.
 * The normal {@link AbstractButton} methods can therefore be used with respect to the toggle button without the need to 
 * overwrite the methods  in this class.
 */
abstract class CustomLabelToggleButton extends AbstractButton {
	
	private JToggleButton toggleButton;
	private JButton button = null;
	private boolean buttonTriggersToggle = true;
	
	/**
	 * The toggle's model becomes this component's model, so selection and listeners on this object
	 * act on the toggle button. The action goes to the label button, which also clicks the toggle.
	 */
	protected void init(AbstractAction action, JToggleButton model) {
		// Icon scaling runs before createButton, so the button is built with the scaled icon.
		ComponentFactory.instance.scaleIconInAction(action);
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(0);
		setLayout(flowLayout);
		toggleButton = model;
		toggleButton.setBackground(Color.blue);
		toggleButton.setName("ImageAreaToggleButton");
		toggleButton.setBorder(ComponentFactory.instance.createEmptyBorder(0, 6, 0, 6));
		add(model);
		// super.setModel is used because the overridden setModel would push the model back into
		// toggleButton.
		super.setModel(model.getModel());

		button = ComponentFactory.instance.createButton(action);
		button.setName("ImageAreaButton");
		button.setBorder(ComponentFactory.instance.createEmptyBorder(0, 0, 0, 0));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  // When disabled through setButtonTriggersToggle, the label button runs only its
			  // action and leaves the selection unchanged.
			  if (!buttonTriggersToggle)
			    return;
			  toggleButton.doClick();
			}
		});
		add(button);
		// setAction runs last, after both buttons exist, because the overridden setText, setIcon
		// and setEnabled it may trigger dereference button.
		setAction(action);
		
	}
	
	/**
	 * Returns 0 while the toggle control is hidden, so callers can lay out as if it were absent.
	 */
	public int getToggleControlWidth() {
		if (toggleButton.isVisible()) {
			return (toggleButton.getWidth());
		}
		return 0;
}

	public int getButtonWidth() {
		return (button.getWidth());
	}

	public void setToggleControlVisible(boolean b) {
		toggleButton.setVisible(b);
	}
	
	public void setMaximumHeight(int height) {
		toggleButton.setMaximumSize(new Dimension(toggleButton.getMaximumSize().width, height));
		button.setMaximumSize(new Dimension(button.getMaximumSize().width, height));
	}
	
	/**
	 * Width is the sum of both halves and height the taller of the two, matching the gapless
	 * left-aligned flow layout.
	 */
	@Override
	public Dimension getMaximumSize() {
		int width = toggleButton.getMaximumSize().width + button.getMaximumSize().width;
		int height = Math.max(toggleButton.getMaximumSize().height, button.getMaximumSize().height);
		return new Dimension(width, height);
	}
	
	@Override
	public void setModel(ButtonModel newModel) {
		super.setModel(newModel);
		toggleButton.setModel(newModel);
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
		button.setText(text);
	}
	
	@Override
	public void setIcon(Icon icon) {
		super.setIcon(icon);
		button.setIcon(icon);
	}
	
	/**
	 * Only the label button is updated here; the toggle shares this component's model, which
	 * carries the enabled state.
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		button.setEnabled(b);
	}
	
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		button.setFont(font);
	}
	
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		toggleButton.setToolTipText(text);
		button.setToolTipText(text);
	}

  public void setButtonTriggersToggle(boolean b) {
    buttonTriggersToggle = b;
  }
}
