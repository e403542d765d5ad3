package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Component whose UI delegate is chosen by the installed look and feel: the subclass names a UI
 * class per look and feel id ("Basic", "Metal", ...); the one of the installed look and feel is
 * taken, else the "Basic" one. The UI class is created through its static
 * <code>createUI(JComponent)</code> method and installed by {@link #initUI()}.
 */
@SuppressWarnings("serial")
public abstract class AbstractComponent extends JComponent {

	private static final ALogger log = ALogger.getLogger(AbstractComponent.class);

	/**
	 * Look and feel id of the UI classes every look and feel falls back to.
	 */
	public static final String BASIC_UI = "Basic"; //$NON-NLS-1$

	/**
	 * @return the class (or super class) every UI of this component has
	 */
	public abstract Class<?> getComponentUIClass();

	@Override
	public abstract String getUIClassID();

	/**
	 * Puts the UI class names of this component, keyed by look and feel id.
	 */
	public abstract void registerUIClassPaths(Map<String, String> uiClassPaths);

	/**
	 * Creates and installs the UI of the installed look and feel.
	 *
	 * @return the installed UI
	 * @throws IllegalStateException
	 *             if the component names no UI for the look and feel nor a "Basic" one, or it
	 *             cannot be created
	 */
	protected ComponentUI initUI() {
		// The map is filled anew on each call, so a changed look and feel is seen the next time.
		Map<String, String> uiClassPaths = new HashMap<String, String>();
		registerUIClassPaths(uiClassPaths);
		LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		// With no look and feel installed, the "Basic" entry is used.
		String className = lookAndFeel == null ? null : uiClassPaths.get(lookAndFeel.getID());
		if (className == null) {
			className = uiClassPaths.get(BASIC_UI);
		}
		if (className == null) {
			throw new IllegalStateException("No UI for " + getUIClassID()); //$NON-NLS-1$
		}
		ComponentUI newUI;
		// The catch covers missing classes or methods, exceptions thrown inside createUI, and a
		// result that is no ComponentUI.
		try {
			// Loaded through the subclass's class loader, so UI classes next to the subclass are
			// found.
			Class<?> uiClass = Class.forName(className, true, getClass().getClassLoader());
			Method createUI = uiClass.getMethod("createUI", JComponent.class); //$NON-NLS-1$
			// createUI is static, hence the null receiver; the component is passed so the UI can
			// bind to it.
			newUI = (ComponentUI) createUI.invoke(null, this);
		} catch (ReflectiveOperationException | RuntimeException e) {
			log.error("Could not create UI " + className, e); //$NON-NLS-1$
			throw new IllegalStateException("Could not create UI " + className, e); //$NON-NLS-1$
		}
		// Checked before installing, so a wrong UI fails here with its class name rather than
		// later at a cast.
		if (!getComponentUIClass().isInstance(newUI)) {
			throw new IllegalStateException(className + " is no " + getComponentUIClass().getName()); //$NON-NLS-1$
		}
		setUI(newUI);
		return newUI;
	}

	/**
	 * Public, so that a factory may give a component a UI of its own (e.g. a scaled one).
	 */
	@Override
	public void setUI(ComponentUI ui) {
		super.setUI(ui);
	}
}
