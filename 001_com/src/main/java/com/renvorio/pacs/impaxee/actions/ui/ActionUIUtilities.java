package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigPanel;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.toptoolbar.TopToolbarConfigModel;
import com.renvorio.pacs.impaxee.vismenu.VisMenuButtonsConfigModel;
import com.renvorio.pacs.impaxee.vismenu.VisMenuItemsConfigModel;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolbarConfigModel;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActionUIUtilities {

	private static final ALogger log = ALogger.getLogger(ActionUIUtilities.class);

	private static final byte[] KEY = {0, 1, 2, 3, 4, 5, 6, 7};

	/**
	 * Available action-permissions to guard actions-UI.
	 */
	public enum ActionPermission {
		/**
		 * The path is the key checked against the current user's permissions.
		 */
		ConfigureTools("ImageArea/ConfigureTools");

		private String path;

		private ActionPermission(String path) {
			this.path = path;
		}

		public boolean checkForCurrentUser() {
			return Permissions.getInstance().isAllowed(path);
		}
	}

	public static class IllegalFormatModificationException extends Exception {
		public IllegalFormatModificationException() {
			super();
		}
	}

	/**
	 * Returns the given component as the context for performing an action.
	 *
	 * @param c
	 *            {@link JComponent}
	 * @return the same component as {@link Component}
	 */
	public static final <C extends JComponent> Component getActionUIContext(C c) {
		return c;
	}

	/**
	 * Checks whether the given action has sub-actions.
	 * 
	 * @param action to check for sub-actions
	 * @return true if the action has sub-actions otherwise false
	 */
	public static final boolean hasSubActions(PAction action) {
		PAction[] subactions = action.getSubactions();
		return subactions != null && subactions.length > 0;
	}

	/**
	 * Simple call of {@link PAction#getActionType()} method to decide whether or not this action can be executed.
	 *
	 * @param action to decide about
	 * @return true if PAction.ActionType.None == action.getActionType(); otherwise false.
	 */
	public static final boolean isExecutable(PAction action) {
		return PAction.ActionType.None == action.getActionType();
	}

	/**
	 * Removes an action with the given action-id from a list.
	 *
	 * @param actions
	 *            list from which should be removed an action with the given
	 *            action-id if present.
	 * @param actionID
	 *            id of the action to remove
	 */
	public static void removeActionByID(List<PAction> actions, String actionID) {
		if(actions != null && actionID != null) {
			// Only the first match is removed. Ids are compared up to the first '@', so "ZOOM@2"
			// matches actionID "ZOOM". An id starting with '@' is compared whole.
			for(Iterator<PAction> it = actions.iterator(); it.hasNext();) {

				// determine original id of sub-action string or parent action id
				String id = it.next().getID();
				int delimiterIndex = id.indexOf('@');
				if(delimiterIndex > 0)
					id = id.substring(0, delimiterIndex);

				if(id.equals(actionID)) {
					it.remove();
					return;
				}
			}
		}
	}

	public static final boolean isSubAction(PAction action) {
		boolean isSubAction = false;
		// Searches every registered action's sub-actions. Matching uses equals(), so an equal but
		// distinct instance also counts.
		List<PAction> actions = PActionRegistry.getAllActions(null);
		if(actions != null) {
			for(PAction a : actions) {
				try {
					PAction[] subActions = a.getSubactions();
					if(subActions != null && subActions.length > 0) {
						for(PAction subAction : subActions)
							if(subAction.equals(action))
								return true;
					}
				} catch(Exception e) {
				}
			}//for
		}
		return isSubAction;
	}

	public static final String getActionConfigText(PAction action) {
		String text = action.getName();
		if(text == null) {
			text = action.getID();
		}
		return text;
	}

	/**
	 * Each scope model is created fresh and only written back if the dialog is closed with OK;
	 * cancelling discards all edits.
	 */
	public static final void showActionConfigDialog(ActionUIScope scope) {
		TopToolbarConfigModel topToolbarModel = TopToolbarConfigModel.createDefaultTopToolbarRuntimeInstance();
		VisMenuItemsConfigModel visMenuItemsModel = VisMenuItemsConfigModel.createRuntimeInstance();
		VisMenuButtonsConfigModel visMenuButtonsModel = VisMenuButtonsConfigModel.createRuntimeInstance();
		VisDisplayToolbarConfigModel visDisplayToolbarModel = VisDisplayToolbarConfigModel.createRuntimeInstance();

		ActionConfigPanel configPanel = new ActionConfigPanel(
			topToolbarModel,
			visMenuItemsModel,
			visMenuButtonsModel,
			visDisplayToolbarModel,
			scope);

		MessageDialog dlg = MessageDialog.createMessageDialog(
			JVision2.getMainFrame(),
			Messages.getString("ActionConfigDialog.Title"), //$NON-NLS-1$
			configPanel,
			true,
			MessageDialog.PLAIN_TYPE,
			"OK_CANCEL_OPTION", //$NON-NLS-1$
			false,
			ComponentFactory.instance);

		// The 880x800 base size is scaled for the display.
		dlg.setSize(GUI.getScaledDiagnosticInt(880), GUI.getScaledDiagnosticInt(800));

		String option = ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);

		if("OK_OPTION".equals(option)) { //$NON-NLS-1$
			try {
				// Read before any save, so the repaint decision does not depend on what save()
				// does to the model.
				boolean isModified = topToolbarModel.modified();

				topToolbarModel.save();

				visMenuItemsModel.save();

				visMenuButtonsModel.save();

				visDisplayToolbarModel.save();

				// Only the top toolbar is repainted, and only when its own model changed.
				if(isModified)
					JVision2.getMainFrame().getTopToolbar().repaint();

			} catch(Exception e) {
				log.error("Saving action-config changes failed!", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * actionId must not be null when actions is non-empty. Returns the first action whose id
	 * matches.
	 */
	public static final PAction findActionWithId(Collection<? extends PAction> actions, String actionId) {
		if(actions != null) {
			for(PAction a : actions) {
				if(actionId.equals(a.getID())) {
					return a;
				}
			}
		}
		return null;
	}

	public static final Map<Component, PAction> createComponentActionMap(Container target, Collection<PAction> actions) {
		Map<Component, PAction> map = new HashMap<Component, PAction>();
		if(target.getComponentCount() > 0) {
			// A component with an id is not searched further, even if no action matches it. Only
			// containers without an id are searched recursively.
			for(Component c : target.getComponents()) {
				String actionID = ComponentUtil.getComponentID(c);
				if(actionID != null) {
					PAction action = findActionWithId(actions, actionID);
					if(action != null) {
						map.put(c, action);
					}
				} else if(c instanceof Container) {
					map.putAll(createComponentActionMap((Container) c, actions));
				}
			}//for
		}
		return map;
	}

	/**
	 * Test a given action whether it is a button-action or not. A button-action
	 * is an <b>executable</b> action with an icon. No caption requested.
	 *
	 * @param action
	 * @return true if isExecutable(action) && action.hasIcon(); otherwise false
	 */
	public static boolean isIconButtonAction(PAction action) {
		return isExecutable(action) && action.hasIcon();
	}

	/**
	 * Write a given string into a given file inside a cdata-section. To ascertain
	 * the integrity of this file the DES-encrypted MD5 digest of the string is
	 * stored as signature.
	 *
	 * @param file to write to
	 * @param content to write
	 * @throws Exception
	 */
	public static void writeToFile(final File file, final String content) throws Exception {
		// The file layout is root/content (CDATA with the text) and root/signature (Base64 of the
		// encrypted MD5 of the text's UTF-8 bytes). readFromFile expects exactly these element
		// names.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		CDATASection contentDataNode = doc.createCDATASection(content);
		Element contentNode = doc.createElement("content"); //$NON-NLS-1$
		contentNode.appendChild(contentDataNode);
		Element hashcodeNode = doc.createElement("signature"); //$NON-NLS-1$
		// The 16-byte digest grows to 24 bytes under the default DES padding, which gives 32
		// Base64 characters.
		hashcodeNode.setTextContent(
			Base64.getEncoder().encodeToString(
				encrypt(
					java.security.MessageDigest.getInstance("MD5") //$NON-NLS-1$
												.digest(content.getBytes(StandardCharsets.UTF_8)))));
		Element rootNode = doc.createElement("root"); //$NON-NLS-1$
		rootNode.appendChild(contentNode);
		rootNode.appendChild(hashcodeNode);
		doc.appendChild(rootNode);

		Source source = new DOMSource(doc);
		Result result = new StreamResult(file.toURI().getPath());
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.transform(source, result);
	}

	/**
	 * Read an xml document from a given file and returns the cdata-section of
	 * this document. To check whether this document has been modified the md5
	 * signature will be decrypted and checked against the md5 signature
	 * calculated from the cdata-section.
	 *
	 * @param file
	 *            to read from
	 * @return the xml-document from the cdata-section of this file.
	 * @throws IllegalFormatModificationException
	 *             if the md5 signature of this document does not match.
	 *
	 * @throws Exception
	 */
	public static Document readFromFile(File file) throws IllegalFormatModificationException, Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs of the read files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The same restricted builder parses the embedded content below, so the same entity rules
		// apply to it.
		Document doc = builder.parse(file);

		NodeList contentList = doc.getElementsByTagName("content"); //$NON-NLS-1$
		// Only the first content element is used. A missing element or a first child that is not
		// CDATA throws a runtime exception rather than IllegalFormatModificationException.
		String content = ((CDATASection) contentList.item(0).getFirstChild()).getData();

		NodeList hashcodeList = doc.getElementsByTagName("signature"); //$NON-NLS-1$
		// A signature that does not decrypt with KEY usually throws from decrypt before the
		// comparison is reached.
		byte[] signature = decrypt(
			Base64.getDecoder().decode(
				new String(
					((Element) hashcodeList.item(0)).getTextContent().getBytes(StandardCharsets.UTF_8))));

		byte[] toCheck = java.security.MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$

		// deepEquals compares the byte contents, not the array references.
		if(signature != null && Objects.deepEquals(toCheck, signature))
			return builder.parse(new InputSource(new StringReader(content)));

		throw new IllegalFormatModificationException();
	}

	private static final byte[] encrypt(byte[] input) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(KEY, "DES"); //$NON-NLS-1$
		Cipher cipher = Cipher.getInstance("DES"); //$NON-NLS-1$
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(input);
	}

	private static final byte[] decrypt(byte[] input) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(KEY, "DES"); //$NON-NLS-1$
		Cipher cipher = Cipher.getInstance("DES"); //$NON-NLS-1$
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(input);
	}

	/**
	 * Lets the user choose an .xml file for the tool configuration settings. No
	 * validation regarding existence and or write permissions will be executed.
	 * When saving, a missing .xml extension is appended.
	 *
	 * @param open Indicator whether we need a file to load from or to write to
	 * @param parent parent component of the file chooser dialog
	 * @return the selected file or null if the dialog was not approved.
	 */
	public static File getSettingsFile(boolean open, Component parent) {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// The match is case-sensitive: "A.XML" is hidden. Directories stay visible so the
				// user can navigate.
				return f != null && (f.isDirectory() || f.getName().endsWith(".xml"));//$NON-NLS-1$
			}

			@Override
			public String getDescription() {
				return "*.xml"; //$NON-NLS-1$
			}
		});
		int selOption = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);

		if(JFileChooser.APPROVE_OPTION == selOption) {
			File file = chooser.getSelectedFile();

			// The same case-sensitive check applies here, so "A.XML" is saved as "A.XML.xml".
			if(!open && !file.getName().endsWith(".xml")) //$NON-NLS-1$
				file = new File(file.getAbsolutePath() + ".xml"); //$NON-NLS-1$

			return file;
		}

		return null;
	}
}
