/*
 * Renders white-pages person records for display in Swing. formatAsHTML builds one HTML block per
 * person, and displayAsPopup places that HTML in a popup anchored under a component. When several
 * persons are passed, a combo box with a PersonChanger listener re-renders the text pane each time
 * the selection changes.
 */
package com.renvorio.pacs.listtext.lta.base.pwp;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.controls.PopupWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class WPUtils {
	
	/**
	 * Always emits the name in bold, then one underlined label and value line for each attribute
	 * that is non-null. For example, a person with only a mail value gives the name line plus a
	 * single Email line.
	 */
	public static String formatAsHTML(IWPPerson person){
		StringBuffer info = new StringBuffer("<html>");		
		info.append("<b>").append(person.getFullName()).append("</b>").append("<br>");
		String telNr = person.getAttribute(IWPPerson.TELEPHONE_NUMBER);
		if (telNr != null){
			// Absent attributes are skipped entirely rather than shown with an empty value.
			info.append("<u>").append(Messages.getString("WPUtils.Telephone")).append(':').append("</u>  ").append(telNr).append("<br>"); //$NON-NLS-1$ //$NLS-2$
		}
		telNr = person.getAttribute(IWPPerson.MOBILE_NUMBER);
		if (telNr != null){
			info.append("<u>").append(Messages.getString("WPUtils.MobilePhone")).append(':').append("</u> ").append(telNr).append("<br>");	 //$NON-NLS-1$ //$NLS-2$		 //$NON-NLS-3$
		}
		telNr = person.getAttribute(IWPPerson.PAGER_NUMBER);
		if (telNr != null){
			info.append("<u>").append(Messages.getString("WPUtils.Pager")).append(':').append("</u>  ").append(telNr).append("<br>");	//$NON-NLS-1$//$NLS-2$	
		}
		final String email = person.getAttribute(IWPPerson.MAIL_ADDRESS);
		if (email != null){
			info.append("<u>").append(Messages.getString("WPUtils.Email")).append(':').append("</u>  ").append(email).append("<br>");	//$NON-NLS-1$ //$NLS-2$
		}
		final String address = person.getAttribute(IWPPerson.POSTAL_ADDRESS);
		if (address != null){			
			// The address goes on its own line under the label, unlike the other fields, which
			// follow the colon on the same line.
			info.append("<u>").append(Messages.getString("WPUtils.Address")).append(':').append("</u><br>").append(address).append("<br>");	 //$NON-NLS-1$ //$NLS-2$
		}
		info.append("</html>"); //$NON-NLS-1$
		return info.toString();
	}

	/**
	 * persons must hold at least one entry, because the first entry is always rendered before
	 * anything is selected.
	 */
	public static void displayAsPopup(List<IWPPerson> persons, Component component){
		PopupWindow pw = new PopupWindow(SwingUtilities.windowForComponent(component));

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html"); //$NON-NLS-1$
		// The selector appears only when there is a choice to make; with a single person only the
		// text pane is shown.
		if (persons.size() > 1) {
			JComboBox<IWPPerson> cbx = new JComboBox<>(persons.toArray(new IWPPerson[persons.size()]));
			cbx.addActionListener(new PersonChanger(cbx, pane));
			panel.add(cbx, BorderLayout.NORTH);
		}
		pane.setText(formatAsHTML(persons.get(0)));
		panel.add(pane, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEtchedBorder());
		if (persons.size() > 1) {
			// Extra height makes room for the combo box placed at the top of the panel.
			panel.setPreferredSize(GUI.getScaledDimension(180, 180));
		} else {
			panel.setPreferredSize(GUI.getScaledDimension(180, 150));
		}
		pw.getContentPane().add(panel);
		// Opens the popup at the component's bottom-left corner, sized to the panel plus 20 and 30
		// pixels of padding.
		pw.show(component, 0, component.getHeight(), 
				(int) panel.getPreferredSize().getWidth()+20, (int) panel.getPreferredSize().getHeight()+30);
	}
	
	private static class PersonChanger implements ActionListener {
		private JTextPane pane;
		private JComboBox<IWPPerson> cbx;

		public PersonChanger(JComboBox<IWPPerson> cbx, JTextPane pane) {
			this.pane = pane;
			this.cbx = cbx;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Replaces the pane's whole content with the newly selected person's HTML.
			IWPPerson selectedItem = (IWPPerson) cbx.getSelectedItem();
			pane.setText(formatAsHTML(selectedItem));
		}
		
	}
}
