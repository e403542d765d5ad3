/*
 * Turns message, question and input requests into JOptionPane dialogs. Each public method first
 * runs the message through substituteArguments, which formats the arguments and then turns literal
 * backslash-n pairs into line breaks. It then hands the result to showDialogAndWait or
 * showInputDialogAndWait. Those two build the pane and dialog inside a Runnable passed to
 * EventUtil.invokeSynchronous and carry the pane's answer back through a ResultHolder. Before
 * showing, every dialog has its component fonts scaled by the component factory, is packed,
 * widened and centered on its owner. Subclasses supply the owner through getParent.
 */
package com.renvorio.pacs.listtext.swingx.util.message;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.listtext.swingx.controls.IMessageDialogVisualizer;
import com.renvorio.pacs.listtext.swingx.controls.JDoubleField;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Abstract implementation for a GUI based message handler.
 * 
 */
public abstract class AbstractGUIMessageHandler extends AbstractMessageHandler
	implements IMessageDialogVisualizer {
	
	/**
	 * Receives exceptions thrown while a dialog is built or shown; these are logged instead of
	 * propagated.
	 */
	private static final ALogger log = ALogger.getLogger(AbstractGUIMessageHandler.class);

	/**
	 * Scales fonts and gaps and centers dialogs on their owner; used by every dialog this handler
	 * shows and passed on to the number panel.
	 */
	private final IComponentFactory componentFactory;

	/**
	 * Constructor of AbstractGUIMessageHandler.
	 * 
	 * @param componentFactory
	 *            The factory used to create components on screen.
	 */
	protected AbstractGUIMessageHandler(IComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}

	/**
	 * The parent component for the dialogs to display.
	 * 
	 * @return the parent component.
	 */
	protected abstract Window getParent();

	@Override
	public void error(Throwable ex, String title, Object message,
		Object[] arguments) {

		// Unlike warning and info, the exception is handed on, so its stack trace is appended to
		// the text or, for an empty or null message, replaces it.
		message = substituteArguments(message, arguments, ex);
		showMessageDialog(getParent(), message, title,
			JOptionPane.ERROR_MESSAGE, null, 0);
	}

	@Override
	public void warning(String title, Object message, Object[] arguments) {

		message = substituteArguments(message, arguments);
		showMessageDialog(getParent(), message, title,
			JOptionPane.WARNING_MESSAGE, null, 0);
	}

	@Override
	public void info(String title, Object message, Object[] arguments) {
		message = substituteArguments(message, arguments);
		showMessageDialog(getParent(), message, title,
			JOptionPane.INFORMATION_MESSAGE, null, 0);
	}

	@Override
	public int okCancel(String title, Object message, Object[] arguments, boolean alreadyScaled) {
		return okCancel(title, message, arguments, JOptionPane.QUESTION_MESSAGE, alreadyScaled);
	}
	
	@Override
	public int okCancel(String title, Object message, Object[] arguments, int messageType, boolean alreadyScaled) {
		message = substituteArguments(message, arguments);
		Object answer = showDialogAndWait(getParent(), message, title,
				DialogOptionType.OK_CANCEL_OPTION, messageType, null, 0, alreadyScaled);

		// Only an answer equal to Integer OK_OPTION counts as OK; closing the dialog yields a
		// non-matching value, so it is reported as CANCEL_OPTION like the cancel button.
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(answer) ? JOptionPane.OK_OPTION
				: JOptionPane.CANCEL_OPTION;
	}

	@Override
	public int yesNo(String title, Object message, Object[] arguments) {
		return yesNo(title, message, arguments, JOptionPane.QUESTION_MESSAGE);
	}
	
	@Override
	public int yesNo(String title, Object message, Object[] arguments, int messageType) {
		// No custom options are passed, so the pane answers with an Integer button index: 0 is
		// YES_OPTION, 1 is NO_OPTION, and anything else, including a closed dialog, becomes
		// CANCEL_OPTION in yesNoDialog.
		return yesNoDialog(title, message, arguments,
				DialogOptionType.YES_NO_OPTION, null, 0, messageType);
	}

	@Override
	public Object choose(String title, Object message, Object[] arguments,
		Object... options) {

		// options needs at least one element because options[0] is read as the initially selected
		// button; the return value is the chosen option object, not its index.
		return choose(title, message, arguments, DialogOptionType.DEFAULT_OPTION,
				options, options[0]);
	}
	
	@Override
	public Object chooseFromList(String title, Object message, Object[] arguments, int messageType, Object... options) {
		// INPUT_OPTION makes showDialogAndWait open an input dialog in which the options form the
		// selection list and the first one is preselected.
		return choose(title, message, arguments, DialogOptionType.INPUT_OPTION, options, options[0], messageType);
	}

	private Object choose(String title, Object message, Object[] arguments,
			DialogOptionType optionType, Object[] options, Object initialValue) {
		return choose(title, message, arguments, optionType, options, initialValue, JOptionPane.QUESTION_MESSAGE);
	}

	private Object choose(String title, Object message, Object[] arguments,
			DialogOptionType optionType, Object[] options, Object initialValue, int messageType) {
		message = substituteArguments(message, arguments);

		return showDialogAndWait(getParent(), message, title, optionType,
				messageType, options, initialValue, false);
	}

	@Override
	public Number queryNumber(String title, Object message, Object[] arguments, Double initialValue,
			final String unit, final boolean isSigned) {
		final Object formattedMessage = substituteArguments(message, arguments);

		// A lambda cannot assign a local variable, so the entered number is carried out through
		// this holder; it stays null when the user cancels.
		final ResultHolder<Number> holder = new ResultHolder<>();
		EventUtil.invokeSynchronous(() -> {
			final NumberInputPanel panel = new NumberInputPanel(componentFactory, initialValue, unit, isSigned);
			// JOptionPane stacks the elements of an array message one below the other, so the text
			// appears above the number panel; because the array is not a String, the nested
			// okCancel leaves it unchanged.
			final Object[] msg = new Object[] { formattedMessage, panel };
			if (okCancel(title, msg, null, false) == JOptionPane.OK_OPTION) {
				holder.setResult(panel.getValue());
			}
		});
		return holder.getResult();
	}

	@Override
	public Object input(Component parent, Object message, String title,
			Object initialValue) {

		// No selection values are passed, so the pane shows a text field prefilled with
		// initialValue.
		return showInputDialogAndWait(parent, message, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
				null, null, initialValue, false);
	}

	private int yesNoDialog(String title, Object message, Object[] arguments,
			DialogOptionType optionType, Object[] options, Object initialValue,
			int messageType) {

		Object answer = choose(title, message, arguments, optionType, options,
				initialValue, messageType);
		// With custom options the pane answers with the chosen object, so it is turned into its
		// position; an answer not in the list, such as null from closing, gives -1 and falls
		// through to CANCEL_OPTION.
		if (options != null) {
			List<Object> optionsList = Arrays.asList(options);
			answer = optionsList.indexOf(answer);
		}
		int result;
		if (Integer.valueOf(JOptionPane.YES_OPTION).equals(answer))
			result = JOptionPane.YES_OPTION;
		else if (Integer.valueOf(JOptionPane.NO_OPTION).equals(answer))
			result = JOptionPane.NO_OPTION;
		else
			result = JOptionPane.CANCEL_OPTION;
		return result;
	}

	@Override
	protected Object substituteArguments(Object message, Object[] arguments,
		Throwable exception) {

		// Newline conversion runs after MessageFormat, so a pattern such as one\ntwo with a
		// literal backslash becomes two lines once its arguments are filled in.
		return substituteTextNewlines(super.substituteArguments(message,
			arguments, exception));
	}

	private void showMessageDialog(Window parent, Object message, String title,
		int messageType, Object[] options, Object initialValue) {
		showDialogAndWait(parent, message, title,
			DialogOptionType.DEFAULT_OPTION, messageType, options,
			initialValue, false);
	}

	private Object showDialogAndWait(final Window parent,
		final Object message, final String title,
		final DialogOptionType optionType, final int messageType,
		final Object[] options, final Object initialValue, boolean alreadyScaled) {

		// INPUT_OPTION maps to the same int as OK_CANCEL_OPTION, so it is recognised by the enum
		// constant; its options become the selection values and no custom buttons are used.
		if (optionType == DialogOptionType.INPUT_OPTION)
			return showInputDialogAndWait(parent, message, title,
				optionType.getJOptionValue(), messageType, null, options,
				initialValue, alreadyScaled);

		final ResultHolder<Object> holder = new ResultHolder<>();
		Runnable r = () -> {
			// Only the content is built here; getValue is read after the dialog closes and gives
			// the clicked option or its Integer index, or null when the window was closed.
			JOptionPane dialogBuilder = new JOptionPane(message, messageType,
					optionType.getJOptionValue(), null, options, initialValue);
			JDialog dialog = dialogBuilder.createDialog(parent, title);
			showAndScaleComponentsFont(dialog, message, alreadyScaled);
			holder.setResult(dialogBuilder.getValue());
		};

		try {
			// Any exception is logged and swallowed, so the caller then receives the holder's null
			// result.
			EventUtil.invokeSynchronous(r);
		} catch (Exception e) {
			log.error("GUIMessageHandler", e);
		}

		return holder.getResult();
	}

	private Object showInputDialogAndWait(final Component parent,
			final Object message, final String title, final int optionType,
			final int messageType, final Object[] buttonOptions,
			final Object[] inputOptions, final Object initialValue, boolean alreadyScaled) {

		final ResultHolder<Object> holder = new ResultHolder<>();
		Runnable r = () -> {
			JOptionPane dialogBuilder = new JOptionPane(message, messageType,
					optionType, null, buttonOptions, initialValue);

			// Input mode shows a text field when the selection values are null, otherwise a combo
			// box or list of inputOptions.
			dialogBuilder.setWantsInput(true);
			dialogBuilder.setSelectionValues(inputOptions);
			dialogBuilder.setInitialSelectionValue(initialValue);
			dialogBuilder.setComponentOrientation(parent
					.getComponentOrientation());

			JDialog dialog = dialogBuilder.createDialog(parent, title);
			// Called after createDialog, once the pane sits inside the dialog, so that focus goes
			// to the input component.
			dialogBuilder.selectInitialValue();
			showAndScaleComponentsFont(dialog, message, alreadyScaled);
			// createDialog makes a modal dialog, so this line runs only after it has been closed,
			// and it releases the dialog.
			dialog.dispose();

			Object value = dialogBuilder.getInputValue();
			// The input value stays UNINITIALIZED_VALUE when the user cancels or closes without
			// confirming; callers get null in that case.
			if (value == JOptionPane.UNINITIALIZED_VALUE)
				value = null;

			holder.setResult(value);
		};

		try {
			EventUtil.invokeSynchronous(r);
		} catch (Exception e) {
			log.error("GUIMessageHandler", e);
		}

		return holder.getResult();
	}

	/*
	 * Panel with a number field and an optional unit label.
	 */
	private static class NumberInputPanel extends JPanel implements AncestorListener {
		private final JDoubleField field;

		NumberInputPanel(IComponentFactory componentFactory, final Double initialValue, final String unit, final boolean isSigned) {
			// The horizontal gap between the field and the unit label is 5 scaled by the factory.
			super(new BorderLayout(componentFactory.scaleInt(5), 0));
			// ENTER is the forwarded stroke, so pressing it in the field also triggers the
			// dialog's default button.
			this.field = new MultiplexingDoubleField(initialValue, isSigned, 
					KeyStroke.getKeyStroke("ENTER"));
			field.addAncestorListener(this);
			add(field, BorderLayout.CENTER);
			if (unit != null)
				add(new JLabel(unit), BorderLayout.LINE_END);
		}

		Double getValue() {
			return field.getValue();
		}

		@Override
		public void ancestorAdded(AncestorEvent e) {
			JComponent component = e.getComponent();
			// Focus can only be requested once the field belongs to a window, hence the wait for
			// this event; the listener then removes itself so later re-parenting does not take
			// focus again.
			component.requestFocusInWindow();
			component.removeAncestorListener(this);
		}

		@Override
		public void ancestorRemoved(AncestorEvent e) {
		}

		@Override
		public void ancestorMoved(AncestorEvent e) {
		}
	}

	/**
	 * A {@link JDoubleField} that multiplexes selected key strokes towards the root pane
	 * (if any), where {@link JDialog} places its default button.
	 */
	@SuppressWarnings("serial")
	private static class MultiplexingDoubleField extends JDoubleField {
		private final KeyStroke[] strokes;

		MultiplexingDoubleField(Double initialValue, boolean isSigned, KeyStroke... strokes) {
			super(initialValue, isSigned, 0);
			this.strokes = strokes;
		}

		@Override
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			boolean processed = super.processKeyBinding(ks, e, condition, pressed);
			// unless the condition is WHEN_IN_FOCUSED_WINDOW, report the selected strokes as
			// unprocessed so they reach the default button
			if (processed && condition != JComponent.WHEN_IN_FOCUSED_WINDOW) {
				// A match returns false, which lets Swing keep searching ancestor and window
				// bindings, where the root pane binds its default button.
				for (int counter = strokes.length - 1; counter >= 0; counter--) {
					if (strokes[counter].equals(ks))
						return false;
				}
			}
			return processed;
		}
	}


	/*
	 * A holder class to hold the result of an invokeAndWait execution.
	 */
	private static class ResultHolder<T> {

		/**
		 * volatile so the value written inside the Runnable is visible to the thread that reads it
		 * afterwards.
		 */
		private volatile T result;

		T getResult() {
			return result;
		}

		void setResult(T value) {
			result = value;
		}
	}
	
	@Override
	public void showCentered(MessageDialog dlg) {
		showAndScaleComponentsFont(dlg, null, false);
	}

	private void showAndScaleComponentsFont(JDialog dialog, Object message, boolean alreadyScaled) {
		dialog.setResizable(true);
		
		// When the caller has already scaled the message, that component and its subtree are
		// skipped so their fonts are not scaled twice; a String message never matches a child, so
		// then everything is scaled.
		if (alreadyScaled)
			scaleComponentsFont(dialog, message);
		else
			scaleComponentsFont(dialog);
		
		dialog.pack();
		// The packed width grows by 10 before showing: a dialog packed to 300 wide is set to 310.
		Dimension size = ComponentUtil.getSize(dialog);
		size.width += 10;
		dialog.setSize(size);
		showDialog(dialog);
	}
	
	private void scaleComponentsFont(Component comp) {
		componentFactory.scaleFont(comp);
		
		// The recursion reaches every nested container, so each component in the dialog has its
		// font scaled once.
		if (comp instanceof Container) {
			for (Component comp2 : ((Container) comp).getComponents())
				scaleComponentsFont(comp2);
		}
	}
	
	private void scaleComponentsFont(Component comp, Object exclude) {
		componentFactory.scaleFont(comp);
		
		if (comp instanceof Container) {
			for (Component comp2 : ((Container) comp).getComponents()) {
				// Identity comparison: only the exact message object and its descendants are
				// skipped, while the container holding it is still scaled.
				if (comp2 != exclude)
					scaleComponentsFont(comp2, exclude);
			}
		}
	}
	
	private void showDialog(JDialog dialog) {
		// Centering comes before setVisible so the dialog appears at its final position.
		componentFactory.centerOnOwner(dialog);
		dialog.setVisible(true);
	}
	
	/**
	 * This method replaces "\\n" with "\n" for text messages. If given object's not
	 * a String, no changes are applied.
	 * 
	 * @param s
	 *            The text or message within an arbitrary object.
	 * @return The text or message where "\\n" is replaced with "\n".
	 */
	private Object substituteTextNewlines(Object s) {
		if (!(s instanceof String))
			return s;

		// Only the two-character sequence backslash plus n is replaced; real newlines and other
		// escapes pass through unchanged.
		return ((String) s).replace("\\n", "\n");
	}

	@Override
	public void showSelectionMessage(ISelectionMessage message) {
		message.showOnScreen();
	}
}
