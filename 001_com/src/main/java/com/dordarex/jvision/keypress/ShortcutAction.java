package com.dordarex.jvision.keypress;

import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceRef;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Specialized {@link PActionPersistenceRef} which also includes the key code and
 * modifiers.
 */
public class ShortcutAction extends PActionPersistenceRef {
	public static final String KEYCODE_XML_ATTR_NAME = "keyCode";
	public static final String MODIFIER_XML_ATTR_NAME = "modifier";
	/**
	 * Stored in both keyCode and modifier to mark that a user removed an action's default
	 * shortcut.
	 */
	public static final int SHORTCUT_DELETED = -1;

	/**
	 * Requires id, keyCode and modifier attributes; a missing one throws a NullPointerException
	 * and a non-numeric one a NumberFormatException.
	 */
	public static ShortcutAction create(Node node) throws Exception {
		NamedNodeMap attrMap = node.getAttributes();
		String actionId = attrMap.getNamedItem("id").getNodeValue();
		int keyCode = Integer.valueOf(attrMap.getNamedItem(KEYCODE_XML_ATTR_NAME).getNodeValue());
		int modifier = Integer.valueOf(attrMap.getNamedItem(MODIFIER_XML_ATTR_NAME).getNodeValue());
		return new ShortcutAction(actionId, keyCode, modifier);
	}
	/** The keyCode */
	private int keyCode;

	/** The modifier */
	private int modifier;

	/**
	 * Creates a new ShortcutAction.
	 *
	 * @param actionId The ID of the action (must not be <code>null</code>).
	 * @param keyCode The keyCode that is pressed for this action.
	 * @param modifier The modifier that is pressed for this action.
	 */
	public ShortcutAction(String actionId, int keyCode, int modifier) {
		super(actionId);
		this.keyCode = keyCode;
		this.modifier = modifier;
	}

	/**
	 * Returns the Shortcut's keyCode.
	 *
	 * @return The keyCode to activate the action
	 */
	public int getKeyCode() {
		return this.keyCode;
	}

	/**
	 * Set the Shortcut's keyCode.
	 *
	 * @param keyCode the new keyCode
	 */
	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * Returns the Shortcut's modifier.
	 *
	 * @return The modifier to activate the action
	 */
	public int getModifier() {
		return this.modifier;
	}

	public KeyShortcut getAsKeyShortcut() {
		return new KeyShortcut(keyCode, modifier);
	}

	/**
	 * Set the Shortcut's modifier.
	 *
	 * @param modifier the new modifier
	 */
	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	/**
	 * Return a new instance of this <code>ShortcutAction</code> that is equal to
	 * this <code>ShortcutAction</code> instance.
	 *
	 * @return This copy.
	 */
	public ShortcutAction copy() {
		return new ShortcutAction(getActionId(), getKeyCode(), getModifier());

	}

	/**
	 * Two refs are equal only with the same action id, key code and modifier; hashCode uses the id
	 * alone, which stays consistent because equal refs share an id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ShortcutAction) {
			ShortcutAction other = (ShortcutAction) o;
			return getActionId().equals(other.getActionId())
			        && other.getKeyCode() == keyCode
			        && other.getModifier() == modifier;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		String actionId = getActionId();
		return actionId.hashCode();
	}

	/**
	 * Appends the two numeric attributes after the base attributes, matching the names create
	 * reads back, e.g. keyCode="65" modifier="2".
	 */
	@Override
	protected String attrsToXML() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(super.attrsToXML());
		sbuf.append(' ');
		sbuf.append(KEYCODE_XML_ATTR_NAME);
		sbuf.append("=\"");
		sbuf.append(Integer.toString(keyCode));
		sbuf.append("\" ");
		sbuf.append(MODIFIER_XML_ATTR_NAME);
		sbuf.append("=\"");
		sbuf.append(Integer.toString(modifier));
		sbuf.append('\"');
		return sbuf.toString();
	}
}
