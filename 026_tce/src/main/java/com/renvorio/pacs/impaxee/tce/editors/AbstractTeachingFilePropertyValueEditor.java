/*
 * Builds Swing editors for teaching-file property values. The static create methods pick a
 * concrete editor subclass from the value's runtime class, or build a list-based editor for
 * multi-valued properties. Each editor is a transparent JPanel holding an optional label and an
 * inner widget. The widget is made lazily by createEditor on the first getEditorComponent call.
 * User edits go through setValues into the shared TeachingFilePropertyValue and then to every
 * registered ChangeListener. External updates through setValue copy values into that same object,
 * then call valuesChanged so the subclass redraws its widget.
 */
package com.renvorio.pacs.impaxee.tce.editors;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.export.tce.TeachingFileDicomTag;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;
import com.renvorio.pacs.data.export.tce.TeachingFilePropertyValue;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.export.tce.keyword.Keyword;
import com.renvorio.pacs.impaxee.tce.Messages;
import com.renvorio.pacs.impaxee.tce.keyword.IKeywordProviderUI;
import com.renvorio.pacs.impaxee.tce.keyword.IKeywordUI;
import com.renvorio.pacs.impaxee.tce.keyword.KeywordUIProviderFactory;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.listtext.swingx.controls.DateBox;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

public abstract class AbstractTeachingFilePropertyValueEditor<T> extends JPanel implements ITeachingFilePropertyValueEditor<T> {
	/**
	 * Height passed to the icon lookup for the add and remove buttons of the multi-value editor;
	 * the name marks it as the value before any display scaling.
	 */
	private static final int UNSCALED_ICON_HEIGHT = 18;

	private TeachingFileProperty<T> property;
	/**
	 * Model object that every user edit writes into in place; setValue copies new values into it
	 * rather than replacing the reference.
	 */
	private TeachingFilePropertyValue<T> value;
	/**
	 * Created on the first addChangeListener and reset to null when the last listener is removed,
	 * so fireValueChanged can skip work when nobody listens.
	 */
	private Collection<ChangeListener> listeners;
	/**
	 * Stays null when the constructor gets no label text; installLayout then drops the gap between
	 * columns.
	 */
	private JLabel label;
	/**
	 * Null until the first getEditorComponent call builds it, so subclasses that cast getEditor()
	 * in valuesChanged need that call to have happened first.
	 */
	private JComponent editor;

	/**
	 * @param p
	 * @param value
	 * @param labelText if <code>null</code> no label is created
	 */
	protected AbstractTeachingFilePropertyValueEditor(TeachingFileProperty<T> p, TeachingFilePropertyValue<T> value, String labelText) {
		// Only stores references; no widget is built here, because createEditor is a subclass
		// method that may rely on subclass fields not yet set while the super constructor runs.
		this.property = p;
		this.value = value;
		this.label = createLabel(labelText);
		setOpaque(false);
	}

		
	/**
	 * Returns this panel rather than the inner widget. The first call builds the widget from the
	 * current value and lays it out; later calls reuse it.
	 */
	@Override
	public JComponent getEditorComponent() {
		if (editor == null) {
			editor = createEditor(value);
			installLayout();
		}
		return this;
	}

	@Override
	public TeachingFileProperty<T> getProperty() {
		return property;
	}

	@Override
	public TeachingFilePropertyValue<T> getValue() {
		return value;
	}

	/**
	 * Copies the incoming values into the held value object. That fires change listeners once, and
	 * then valuesChanged lets the subclass show them. The passed object itself is not kept.
	 */
	@Override
	public void setValue(TeachingFilePropertyValue<T> value) {
		setValues(value.getValues());
		valuesChanged(value.getValues());
	}

	/**
	 * Duplicates are ignored through contains, so a listener registered twice is notified once per
	 * change.
	 */
	@Override
	public void addChangeListener(ChangeListener l) {
		if (listeners == null) {
			listeners = new ArrayList<ChangeListener>();
		}
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Dropping the list when it empties keeps the null-means-no-listeners rule that
	 * fireValueChanged relies on.
	 */
	@Override
	public void removeChangeListener(ChangeListener l) {
		if (listeners != null) {
			listeners.remove(l);
			if (listeners.isEmpty())
			{
				listeners = null;
			}
		}
	}
	
	/**
	 * Single-line, label-less editor with no listener; delegates to the full factory.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public static <T> ITeachingFilePropertyValueEditor<T> create(final TeachingFileProperty<T> p, final TeachingFilePropertyValue<T> value)
	{
		return create(p, value, null, null, false);
	}
	
	/**
	 * Same as the two-argument form, but registers the listener on the new editor before returning
	 * it.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public static <T> ITeachingFilePropertyValueEditor<T> create(final TeachingFileProperty<T> p, final TeachingFilePropertyValue<T> value, final ChangeListener l)
	{
		return create(p, value, l, null, false);
	}
	
	/**
	 * @param p
	 * @param value
	 * @param l
	 * @param labelText if <code>null</code> no label is created
	 * @param multiLine true if a multi line editor shall be created
	 * @return editor for given property and value
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public static <T> ITeachingFilePropertyValueEditor<T> create(final TeachingFileProperty<?> p, final TeachingFilePropertyValue<T> value, final ChangeListener l, String labelText, boolean multiLine)
	{
		// The editor type is chosen from the value's declared value class, not from the property.
		// The branches are tested in order and the first match wins; an unmatched class yields
		// null.
		Class<T> valueClass = value.getValueType().getValueClass();
		
		// Strings get a multi-line text area when multiLine is set and a single-line field
		// otherwise. The field has no options, because this constructor passes null for them.
		if (String.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<String> editor = multiLine ? new MultiLineStringEditor((TeachingFileProperty<String>) p, (TeachingFilePropertyValue<String>) value, labelText) : new StringEditor((TeachingFileProperty<String>) p, (TeachingFilePropertyValue<String>) value, labelText);
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		else if (Integer.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<Integer> editor =  new IntegerEditor((TeachingFileProperty<Integer>) p, (TeachingFilePropertyValue<Integer>) value, labelText);
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		else if (Date.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<Date> editor =  new DateEditor((TeachingFileProperty<Date>) p, (TeachingFilePropertyValue<Date>) value, labelText);
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		else if (Modality.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<Modality> editor =  new ModalityEditor((TeachingFileProperty<Modality>) p, (TeachingFilePropertyValue<Modality>) value, labelText);
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		else if (Enum.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<Enum<?>> editor =  new EnumEditor((TeachingFileProperty<Enum<?>>) p, (TeachingFilePropertyValue<Enum<?>>) value, labelText);
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		else if (IKeyword.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<IKeyword> editor = null;
			// Keyword editors take their priority from this order: a provider on the property
			// gives the chooser-based editor, otherwise multiLine decides between text area and
			// text field. Here multiLine has no effect when a provider exists.
			IKeywordProvider prov = p.getKeywordProvider();
			if(prov != null) {
				editor = new KeywordEditor((TeachingFileProperty<IKeyword>) p, (TeachingFilePropertyValue<IKeyword>) value, labelText, prov);
			}
			else if(multiLine) {
				editor = new MultiLineStringKeywordEditor((TeachingFileProperty<IKeyword>) p, (TeachingFilePropertyValue<IKeyword>) value, labelText);
			}
			else {
				editor = new StringKeywordEditor((TeachingFileProperty<IKeyword>) p, (TeachingFilePropertyValue<IKeyword>) value, labelText);
			}
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		else if (TeachingFileDicomTag.class.isAssignableFrom(valueClass))
		{
			ITeachingFilePropertyValueEditor<TeachingFileDicomTag> editor =  new DicomTagEditor((TeachingFileProperty<TeachingFileDicomTag>) p, (TeachingFilePropertyValue<TeachingFileDicomTag>) value, labelText);
			if (l != null)
			{
				editor.addChangeListener(l);
			}
			return (ITeachingFilePropertyValueEditor<T>) editor;
		}
		// Reached for any value class not listed above, so callers must handle a null editor.
		return null;
	}
	
	/**
	 * Always returns the list-based editor with add and remove buttons, no matter what the value
	 * class is. The label is always omitted.
	 */
	public static <T> ITeachingFilePropertyValueEditor<T> createMultiValueEditor(final TeachingFileProperty<T> p, final TeachingFilePropertyValue<T> value, final ChangeListener l)
	{
		MultiValueEditor<T> editor =  new MultiValueEditor<T>(p, value, null);
		if (l != null)
		{
			editor.addChangeListener(l);
		}
		return editor;
	}
	
	/**
	 * @param p
	 * @param value
	 * @param prov
	 * @param l
	 * @param labelText
	 * @param multiLine
	 * @return keyword editor for given property and value with given provider
	 */
	public static ITeachingFilePropertyValueEditor<IKeyword> createKeywordEditor(final TeachingFileProperty<IKeyword> p, 
			final TeachingFilePropertyValue<IKeyword> value, 
			IKeywordProvider prov, 
			final ChangeListener l, String labelText, boolean multiLine)
	{
		// Same selection rules as the IKeyword branch of create, but the provider comes from the
		// caller instead of the property.
		ITeachingFilePropertyValueEditor<IKeyword> editor = null;
		if(prov != null) {
			editor = new KeywordEditor(p, value, labelText, prov);
		}
		else if(multiLine) {
			editor = new MultiLineStringKeywordEditor(p, value, labelText);
		}
		else {
			editor = new StringKeywordEditor(p, value, labelText);
		}
		if (l != null)
		{
			editor.addChangeListener(l);
		}
		return editor;
	}
	
	/**
	 * Edits a String value through a combo of the enum's constants. The combo stays editable, so
	 * free text outside the constants can also be stored.
	 */
	public static <E extends Enum<E>> ITeachingFilePropertyValueEditor<String> createEnumEditor(TeachingFileProperty<String> p, TeachingFilePropertyValue<String> value, final Class<E> enumClass, String labelText, final ChangeListener l)
	{
		ITeachingFilePropertyValueEditor<String> editor =  new EnumStringEditor<E>(p, value, enumClass, labelText);
		if (l != null)
		{
			editor.addChangeListener(l);
		}
		return editor;
	}
	
	public static ITeachingFilePropertyValueEditor<String> createStringEditor(TeachingFileProperty<String> p, TeachingFilePropertyValue<String> value, String labelText, final ChangeListener l, String... options)
	{
		// With no options the varargs array is empty, so StringEditor falls back to a plain text
		// field; one or more options give an editable combo box.
		ITeachingFilePropertyValueEditor<String> editor = new StringEditor(p, value, labelText, options);
		if (l != null)
		{
			editor.addChangeListener(l);
		}
		return editor;
	}
	
	
	protected abstract JComponent createEditor(TeachingFilePropertyValue<T> value);

	/**
	 * The single path by which widgets push user edits into the model. Every call notifies
	 * listeners, even when the values are unchanged. Calling it with no arguments stores an empty
	 * array.
	 */
	protected void setValues(T... values) {
		value.setValues(values);
		fireValueChanged();
	}

	/**
	 * Hook for subclasses to mirror values that arrive through setValue into their widget; the
	 * base class has no widget to update.
	 */
	protected void valuesChanged(T... values) {
		// nothing to do
	}

	protected JComponent getEditor() {
		return editor;
	}

	/**
	 * @param labelText
	 * @return label with given text
	 */
	protected JLabel createLabel(final String labelText)
	{
		if (labelText != null)
		{
			// The label is left-aligned so labels of stacked editors line up on their start edge.
			JLabel result = SwingUtilities2.createLabel(labelText, null, null, null);
			result.setHorizontalAlignment(SwingConstants.LEFT);
			return result;
		}
		return null;
	}
	
	private void installLayout() {
		// Two columns, preferred width for the label and the rest for the widget, in a single row
		// that fills the height. The widget always goes in column 1, so without a label column 0
		// is empty and takes no width.
		TableLayout l =
			new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.FILL }, new double[] {
					TableLayout.FILL });
		// The 5-unit gap is scaled for the display and used only when a label exists, so an
		// unlabelled editor has no stray left margin.
		l.setHGap(label != null ? GUI.getScaledInt(5) : 0);
		setLayout(l);
		add(editor, "1,0");
		if (label != null)
		{
			add(label, "0,0");
		}
	}
	
	/**
	 * Fires a change event for all change listeners
	 */
	protected void fireValueChanged() {
		if (listeners != null) {
			for (ChangeListener l : listeners) {
				// A new event is built for each listener, with this panel as its source.
				l.stateChanged(new ChangeEvent(this));
			}
		}
	}
	
	private static class StringEditor extends AbstractTeachingFilePropertyValueEditor<String>
	{
		/**
		 * Null when built through the three-argument constructor, which passes a null array; empty
		 * when createStringEditor gets no options.
		 */
		private String[] options;
		
		public StringEditor(final TeachingFileProperty<String> p, final TeachingFilePropertyValue<String> value, String labelText)
		{
			// A bare null for a String... parameter is taken as the array itself, so options
			// becomes null rather than an array holding one null.
			this(p, value, labelText, null);
		}
		
		public StringEditor(final TeachingFileProperty<String> p, final TeachingFilePropertyValue<String> value, String labelText, String... options)
		{
			super(p, value, labelText);
			this.options = options;
		}

		@Override
		protected JComponent createEditor(final TeachingFilePropertyValue<String> value) {
			JComponent editor = null;
			// A non-empty option list selects an editable combo box; a null or empty list selects
			// a plain text field.
			if (options != null && options.length > 0)
			{
				final JComboBox<String> cbox = SwingUtilities2.createComboBox(options, null);
				cbox.setPreferredSize(new Dimension(GUI.getScaledInt(250), cbox.getPreferredSize().height));
				cbox.setSelectedItem(value.getValue());
				// Editable, so users may type a value not among the options; the action listener
				// stores whatever the combo holds as text.
				cbox.setEditable(true);
				cbox.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent aE) {
						Object o = cbox.getSelectedItem();
						// A null selection stores a single null value instead of an empty array.
						setValues(o != null ? o.toString() : null);
					}
				});
				editor = cbox;
			}
			else
			{
				final JTextField field = SwingUtilities2.createTextField(value.getValue(), null, null);
				field.setPreferredSize(new Dimension(GUI.getScaledInt(250), field.getPreferredSize().height));
				// Every insert, remove or attribute change rewrites the whole value with the
				// document's full text, so the model follows each keystroke.
				field.getDocument().addDocumentListener(new DocumentListener() {
					
					@Override
					public void removeUpdate(DocumentEvent e) {
						setValue(e.getDocument());
					}
					
					@Override
					public void insertUpdate(DocumentEvent e) {
						setValue(e.getDocument());
					}
					
					@Override
					public void changedUpdate(DocumentEvent e) {
						setValue(e.getDocument());
					}
					
					private void setValue(Document doc)
					{
						try {
							// The whole document is read from offset 0 to its length, so the
							// stored value is always the full text, never a fragment.
							setValues(doc.getText(0, doc.getLength()));
						} catch (Exception e) {
							// ignore
						}
					}
				});
				editor = field;
			}
			return editor;
		}
		
		@Override
		protected void valuesChanged(String... values) {
			// The instanceof checks also pass harmlessly when the widget has not been built yet,
			// since a null editor matches neither branch.
			JComponent editor = getEditor();
			if (editor instanceof JTextField)
			{
				((JTextField) editor).setText(values != null && values.length > 0 ? values[0] : null);
			}
			else if (editor instanceof JComboBox)
			{
				((JComboBox<?>) editor).setSelectedItem(values != null && values.length > 0 ? values[0] : null);
			}
		}
		
	}

	private static class MultiLineStringEditor extends AbstractTeachingFilePropertyValueEditor<String>
	{
		
		public MultiLineStringEditor(final TeachingFileProperty<String> p, final TeachingFilePropertyValue<String> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComponent createEditor(final TeachingFilePropertyValue<String> value) {
			// Word wrap is on and the horizontal scrollbar is off below, so long text wraps inside
			// the fixed 250 by 80 scaled area instead of scrolling sideways.
			final JTextArea area = SwingUtilities2.createTextArea(value.getValue(), null, null);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				private void setValue(Document doc)
				{
					try {
						setValues(doc.getText(0, doc.getLength()));
					} catch (Exception e) {
						// ignore
					}
				}
			});
			final JScrollPane scp = SwingUtilities2.createScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, false, false);
			scp.setPreferredSize(new Dimension(GUI.getScaledInt(250), GUI.getScaledInt(80)));
			return scp;
		}

		@Override
		protected void valuesChanged(String... values) {
			// The widget is the scroll pane, so the text area is fetched through its viewport.
			JTextArea area = (JTextArea) ((JScrollPane) getEditor()).getViewport().getView();
			// Each setText and append also fires the document listener, so the model is rewritten
			// with the text built so far after every step.
			area.setText(null);
			if (values != null)
			{
				for (String s : values)
				{
					// Values are joined with no separator; for example, values "ab" and "cd" show
					// as "abcd".
					area.append(s);
				}
			}
		}
		
	}


	private static class IntegerEditor extends AbstractTeachingFilePropertyValueEditor<Integer>
	{
		
		public IntegerEditor(final TeachingFileProperty<Integer> p, final TeachingFilePropertyValue<Integer> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JSpinner createEditor(final TeachingFilePropertyValue<Integer> value) {
			// Bounds come from the value type. SpinnerNumberModel rejects a start value outside
			// them with an IllegalArgumentException.
			int minValue = value.getValueType().getMinValue();
			int maxValue = value.getValueType().getMaxValue();
			Integer v = value.getValue();
			// A null value makes the spinner show the minimum. For bounds 0 to 120 it shows 0, but
			// the model stays null until the user changes the spinner.
			final JSpinner spinner = new JSpinner(new SpinnerNumberModel(v != null ? v.intValue() : minValue, minValue, maxValue, 1));
			spinner.setPreferredSize(new Dimension(GUI.getScaledInt(250), spinner.getPreferredSize().height));
			spinner.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					// The step size is 1, so each arrow click moves by one and stores the new
					// Integer.
					setValues((Integer) ((JSpinner) e.getSource()).getValue());
				}
			});
			return spinner;
		}

		@Override
		protected void valuesChanged(Integer... values) {
			// An empty or null array leaves the spinner where it is, because a spinner cannot show
			// "no value".
			if (values != null && values.length > 0) {
				((JSpinner)getEditor()).setValue(values[0]);
			}
		}
		
	}


	private static class DateEditor extends AbstractTeachingFilePropertyValueEditor<Date>
	{
		public DateEditor(final TeachingFileProperty<Date> p, final TeachingFilePropertyValue<Date> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected DateBox createEditor(final TeachingFilePropertyValue<Date> value) {
			final DateBox dbox = new DateBox(value.getValue(), true, false, true, false, false);
			dbox.setPreferredSize(new Dimension(GUI.getScaledInt(250), dbox.getPreferredSize().height));
			dbox.setDate(value.getValue());
			dbox.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent e)
				{
					// Only this property name counts as a date change; other property events from
					// the box are ignored.
					if ("DATE_VALUE_CHANGED".equals(e.getPropertyName()))
					{
						setValues(dbox.getDate());
					}
				}
			});
			return dbox;
		}

		@Override
		protected void valuesChanged(Date... values) {
			if (values != null && values.length > 0) {
				((DateBox)getEditor()).setDate(values[0]);
			}
		}
	}


	private static class ModalityEditor extends AbstractTeachingFilePropertyValueEditor<Modality>
	{
		public ModalityEditor(final TeachingFileProperty<Modality> p, final TeachingFilePropertyValue<Modality> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComboBox<Modality> createEditor(final TeachingFilePropertyValue<Modality> value) {
			// The choices are the value type's value set, so only those modalities can be picked.
			final JComboBox<Modality> cbox = SwingUtilities2.createComboBox(value.getValueType().getValueSet(), null);
			cbox.setPreferredSize(new Dimension(GUI.getScaledInt(250), cbox.getPreferredSize().height));
			cbox.setSelectedItem(value.getValue());
			cbox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent aE) {
					Modality o = (Modality) ((JComboBox<?>) aE.getSource()).getSelectedItem();
					setValues(o);
				}
			});
			return cbox;
		}

		@Override
		protected void valuesChanged(Modality... values) {
			// No values clears the selection by selecting null.
			Modality v = values != null && values.length > 0 ? values[0] : null;
			((JComboBox<?>) getEditor()).setSelectedItem(v);
		}
	}


	private static class EnumEditor extends AbstractTeachingFilePropertyValueEditor<Enum<?>>
	{
		public EnumEditor(final TeachingFileProperty<Enum<?>> p, final TeachingFilePropertyValue<Enum<?>> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComboBox<Enum<?>> createEditor(final TeachingFilePropertyValue<Enum<?>> value) {
			// The choices come from the value type's value set, as in the modality editor.
			final JComboBox<Enum<?>> cbox = SwingUtilities2.createComboBox(value.getValueType().getValueSet(), null);
			cbox.setPreferredSize(new Dimension(GUI.getScaledInt(250), cbox.getPreferredSize().height));
			cbox.setSelectedItem(value.getValue());
			cbox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent aE) {
					Enum<?> o = (Enum<?>) ((JComboBox<?>) aE.getSource()).getSelectedItem();
					setValues(o);
				}
			});
			return cbox;
		}

		@Override
		protected void valuesChanged(Enum<?>... values) {
			Enum<?> v = values != null && values.length > 0 ? values[0] : null;
			((JComboBox<?>) getEditor()).setSelectedItem(v);
		}
	}


	private static class EnumStringEditor<E extends Enum<E>> extends AbstractTeachingFilePropertyValueEditor<String>
	{
		private Class<E> enumClass;
		
		public EnumStringEditor(final TeachingFileProperty<String> p, final TeachingFilePropertyValue<String> value, final Class<E> enumClass, String labelText)
		{
			super(p, value, labelText);
			this.enumClass = enumClass;
		}

		@Override
		protected JComboBox<E> createEditor(final TeachingFilePropertyValue<String> value) {
			// The items are the enum constants themselves, but the action listener stores their
			// toString text, so the model only ever holds strings.
			final JComboBox<E> cbox = SwingUtilities2.createComboBox(this.enumClass.getEnumConstants(), null);
			cbox.setPreferredSize(new Dimension(GUI.getScaledInt(250), cbox.getPreferredSize().height));
			cbox.setSelectedItem(value.getValue());
			cbox.setEditable(true);
			cbox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent aE) {
					Object o = cbox.getSelectedItem();
					setValues(o != null ? o.toString() : null);
				}
			});
			return cbox;
		}

		@Override
		protected void valuesChanged(String... values) {
			// Maps stored text back to the matching constant so the combo shows a real item. For
			// example, "AXIAL" selects the constant whose toString is "AXIAL", while "custom"
			// matches none and is shown as typed text.
			String v = values != null && values.length > 0 ? values[0] : null;
			if (v != null && !v.isEmpty())
			{
				for (E e : this.enumClass.getEnumConstants())
				{
					if (v.equals(e.toString()))
					{
						((JComboBox<?>) getEditor()).setSelectedItem(e);
						return;
					}
				}
			}
			((JComboBox<?>) getEditor()).setSelectedItem(v);
		}
	}


	private static class DicomTagEditor extends AbstractTeachingFilePropertyValueEditor<TeachingFileDicomTag>
	{
		public DicomTagEditor(final TeachingFileProperty<TeachingFileDicomTag> p, final TeachingFilePropertyValue<TeachingFileDicomTag> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComboBox<TeachingFileDicomTag> createEditor(final TeachingFilePropertyValue<TeachingFileDicomTag> value) {
			// The choices are the DICOM tags the property reports as compatible, not a fixed list.
			final JComboBox<TeachingFileDicomTag> cbox = SwingUtilities2.createComboBox(getProperty().getCompatibleDicomTags(), null);
			cbox.setPreferredSize(new Dimension(GUI.getScaledInt(250), cbox.getPreferredSize().height));
			cbox.setSelectedItem(value.getValue());
			cbox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent aE) {
					TeachingFileDicomTag tag = (TeachingFileDicomTag) ((JComboBox<?>) aE.getSource()).getSelectedItem();
					setValues(tag);
				}
			});
			return cbox;
		}

		@Override
		protected void valuesChanged(TeachingFileDicomTag... values) {
			// No values clears the selection.
			TeachingFileDicomTag v = values != null && values.length > 0 ? values[0] : null;
			((JComboBox<?>) getEditor()).setSelectedItem(v);
		}
	}
	
	
	private static class KeywordEditor extends AbstractTeachingFilePropertyValueEditor<IKeyword>
	{
		/**
		 * Never null when built by the shown factories, which construct this editor only with a
		 * provider.
		 */
		private IKeywordProvider keyprov;
		private IKeywordUI keywordUI;
		/**
		 * Set while this editor writes into its own text field, so the field's document listener
		 * does not turn that text back into a plain text keyword and overwrite the chosen one.
		 */
		private boolean updatingValue;
		
		public KeywordEditor(final TeachingFileProperty<IKeyword> p, final TeachingFilePropertyValue<IKeyword> value, String labelText, IKeywordProvider keyprov)
		{
			super(p, value, labelText);
			this.keyprov = keyprov;
			updatingValue = false;
		}

		@Override
		protected JComponent createEditor(final TeachingFilePropertyValue<IKeyword> value) {
			if(keyprov == null) {
				String s = value.getValue() != null ? value.getValue().getText() : null;
				final JTextField field = SwingUtilities2.createTextField(s, s, null);
				field.setPreferredSize(new Dimension(GUI.getScaledInt(250), field.getPreferredSize().height));
				field.getDocument().addDocumentListener(new DocumentListener() {
					
					@Override
					public void removeUpdate(DocumentEvent e) {
						setValue(e.getDocument());
					}
					
					@Override
					public void insertUpdate(DocumentEvent e) {
						setValue(e.getDocument());
					}
					
					@Override
					public void changedUpdate(DocumentEvent e) {
						setValue(e.getDocument());
					}
					
					private void setValue(Document doc)
					{
						try {
							String text = doc.getText(0, doc.getLength());
							field.setToolTipText(text);
							setValues(Keyword.createText(text));
						} catch (Exception e) {
							// ignore
						}
					}
				});
				return field;
			}
			
			// The dialog content is found by the provider's type and reused for every chooser
			// click.
			keywordUI = KeywordUIProviderFactory.getInstance().getKeywordUIProvider(keyprov.getType()).getUI(keyprov);
			String s = value.getValue() != null ? value.getValue().toString() : null;
			final JTextField field = SwingUtilities2.createTextField(s, s, null);
			field.setPreferredSize(new Dimension(GUI.getScaledInt(200), field.getPreferredSize().height));
			// The field starts read-only and is opened for typing below only when the provider is
			// not exclusive. An exclusive provider therefore allows changes only through the
			// chooser or the clear button.
			field.setEnabled(false);
			
			if(!getProperty().isKeywordProviderExclusive()) {
				field.setEnabled(true);
				field.getDocument().addDocumentListener(new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent docE) {
						// Typing stores a text keyword built from the field's content, as long as
						// this editor is not itself filling the field.
						updateModel();
					}
					
					@Override
					public void removeUpdate(DocumentEvent docE) {
						updateModel();
					}
					
					@Override
					public void changedUpdate(DocumentEvent docE) {
						updateModel();
					}
					
					private void updateModel() {
						if(!updatingValue) {
							try {
								updatingValue = true;
								setValues(Keyword.createText(field.getText()));
							} finally {
								updatingValue = false;
							}
						} 
					}
				});
			}
			
			JButton chooseBtn = SwingUtilities2.createButton("...");
			chooseBtn.setPreferredSize(new Dimension(GUI.getScaledInt(25), chooseBtn.getPreferredSize().height));
			chooseBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aE) {
					// The chooser opens on the current keyword so the dialog starts from the
					// stored choice.
					keywordUI.setSelectedKeyword(getValue().getValue());
					
					final MessageDialog dlg = MessageDialog.createMessageDialog(
							chooseBtn, 
							Messages.getString("TeachingFilePropertyEditor.KeywordDialog.Title"), 
							keywordUI.getRootComponent(),
							true,
							MessageDialog.PLAIN_TYPE,
							"OK_CANCEL_OPTION");
					// The modal dialog blocks here until closed, so the selected option below is
					// final.
					dlg.showCenteredInOwner();
					
					if("OK_OPTION".equals(dlg.getSelectedOption())) {
						try {
							// The flag is raised before setValues and setText, so the document
							// events from setText do not replace the chosen keyword with a text
							// keyword.
							updatingValue = true;
							setValues(keywordUI.getSelectedKeyword());
							String text = getValue().getValue() != null ? getValue().getValue().toString() : null;
							field.setText(text);
							field.setToolTipText(text);
							// Moving the caret to 0 shows the start of a long keyword text instead
							// of its end.
							field.setCaretPosition(0);
						} finally {
							updatingValue = false;
						}
					}
				}
			});
			
			JButton clearBtn = SwingUtilities2.createButton(StandardIcon.SEARCH_RESET.getLTAIcon());
			// The height is taken from the chooser button so both buttons are the same size.
			clearBtn.setPreferredSize(new Dimension(GUI.getScaledInt(25), chooseBtn.getPreferredSize().height));
			clearBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aE) {
					// When the field is editable, clearing it fires the document listener with
					// empty text; the final setValues with no arguments then leaves the value
					// empty in any case.
					field.setText(null);
					field.setToolTipText(null);
					setValues();
				}
			});
			
			JPanel panel = SwingUtilities2.createPanel(false, null);
			// The field fills the width and both buttons keep their preferred size. The field is
			// added first, so it is component 0, which valuesChanged relies on.
			panel.setLayout(new TableLayout(new double[] {TableLayout.FILL,TableLayout.PREFERRED, TableLayout.PREFERRED}, new double[] {TableLayout.PREFERRED}));
			panel.add(field, "0,0");
			panel.add(chooseBtn, "1,0");
			panel.add(clearBtn, "2,0");
			
			return panel;
		}

		@Override
		protected void valuesChanged(IKeyword... values) {
			// Skipped while this editor is already filling the field, which avoids writing into it
			// twice.
			if(!updatingValue) {
				IKeyword v = values != null && values.length > 0 ? values[0] : null;
				try {
					updatingValue = true;
					// The field shows getText here, while createEditor and the chooser fill it
					// from toString.
					if(keyprov == null) {
						((JTextField) getEditor()).setText(v != null ? v.getText() : null);
					}
					else {
						((JTextField) ((JPanel) getEditor()).getComponent(0)).setText(v != null ? v.getText() : null);
					}
				} finally {
					updatingValue = false;
				}
			}
		}
	}

	private static class StringKeywordEditor extends AbstractTeachingFilePropertyValueEditor<IKeyword>
	{
		
		public StringKeywordEditor(final TeachingFileProperty<IKeyword> p, final TeachingFilePropertyValue<IKeyword> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComponent createEditor(final TeachingFilePropertyValue<IKeyword> value) {
			// The initial text comes from toString, but every edit is stored as a text keyword
			// built from the field content.
			final JTextField field = SwingUtilities2.createTextField(value.getValue() != null ? value.getValue().toString() : null, null, null);
			field.setPreferredSize(new Dimension(GUI.getScaledInt(250), field.getPreferredSize().height));
			field.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				private void setValue(Document doc)
				{
					try {
						// Every change, even deleting all text, stores one keyword built from the
						// full text rather than clearing the value.
						setValues(Keyword.createText(doc.getText(0, doc.getLength())));
					} catch (Exception e) {
						// ignore
					}
				}
			});
			return field;
		}
		
		@Override
		protected void valuesChanged(IKeyword... values) {
			// Only the first keyword is shown; any others stay in the model but are not displayed.
			IKeyword v = values != null && values.length > 0 ? values[0] : null;
			((JTextField) getEditor()).setText(v != null ? v.getText() : null);
		}
		
	}
	
	private static class MultiLineStringKeywordEditor extends AbstractTeachingFilePropertyValueEditor<IKeyword>
	{
		
		public MultiLineStringKeywordEditor(final TeachingFileProperty<IKeyword> p, final TeachingFilePropertyValue<IKeyword> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComponent createEditor(final TeachingFilePropertyValue<IKeyword> value) {
			final JTextArea area = SwingUtilities2.createTextArea(value.getValue() != null ? value.getValue().toString() : null, null, null);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					setValue(e.getDocument());
				}
				
				private void setValue(Document doc)
				{
					try {
						setValues(Keyword.createText(doc.getText(0, doc.getLength())));
					} catch (Exception e) {
						// ignore
					}
				}
			});
			// Same wrapping and fixed scaled size as the multi-line string editor.
			final JScrollPane scp = SwingUtilities2.createScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, false, false);
			scp.setPreferredSize(new Dimension(GUI.getScaledInt(250), GUI.getScaledInt(80)));
			return scp;
		}

		@Override
		protected void valuesChanged(IKeyword... values) {
			// Clears and rebuilds the area. Each step also fires the document listener, which
			// stores the text built so far as one text keyword.
			JTextArea area = (JTextArea) ((JScrollPane) getEditor()).getViewport().getView();
			area.setText(null);
			if (values != null)
			{
				for (IKeyword v : values)
				{
					area.append(v != null ? v.getText() : null);
				}
			}
		}
		
	}


	private static class MultiValueEditor<T> extends AbstractTeachingFilePropertyValueEditor<T>
	{
		public MultiValueEditor(final TeachingFileProperty<T> p, final TeachingFilePropertyValue<T> value, String labelText)
		{
			super(p, value, labelText);
		}

		@Override
		protected JComponent createEditor(final TeachingFilePropertyValue<T> value) {
			// The list model reads the shared value directly and gets this editor so that add and
			// remove can notify this editor's listeners.
			final TeachingFilePropertyValueListModelWrapper<T> listModel = new TeachingFilePropertyValueListModelWrapper<T>(this, value);
			final JList<T> list = new JList<T>(listModel);
			final JButton addBtn = new JButton(new AddMultiValueAction<T>(getProperty(), listModel));
			final JButton removeBtn = new JButton(new RemoveMultiValueAction<T>(list, listModel));
			
			// The buttons stack at the top of the right column, and the list's scroll pane spans
			// all three rows of the left column.
			final TableLayout l = new TableLayout(
				new double[] { TableLayout.FILL, TableLayout.PREFERRED }, 
				new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL });
			final JPanel editor = SwingUtilities2.createPanel(false, null);
			editor.setLayout(l);
			editor.add(addBtn, "1,0");
			editor.add(removeBtn, "1,1");
			editor.add(SwingUtilities2.createScrollPane(list, null, null, true, false), "0,0,0,2");
			return editor;
		}
		
	}


	private static class AddMultiValueAction<T> extends AbstractAction
	{
		private TeachingFileProperty<T> p;
		private TeachingFilePropertyValueListModelWrapper<T> listModel;
		
		public AddMultiValueAction(final TeachingFileProperty<T> p, final TeachingFilePropertyValueListModelWrapper<T> listModel)
		{
			super(null, StandardIcon.ADD.getLTAIcon(UNSCALED_ICON_HEIGHT));
			this.p = p;
			this.listModel = listModel;
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			// A fresh value from the property serves as scratch space for the dialog; it is used
			// only when the dialog is confirmed.
			TeachingFilePropertyValue<T> value = p.createValue();
			JComponent c = null;
			IKeywordUI ui = null;
			// Exclusive keyword providers are edited only through their chooser, cleared before
			// showing. Every other case gets a single-value editor from create, which may be null
			// for unsupported value classes.
			if(p.getKeywordProvider() != null && p.isKeywordProviderExclusive()) {
				IKeywordProviderUI uiProvider = KeywordUIProviderFactory.getInstance().getKeywordUIProvider(p.getKeywordProvider().getType());
				ui = uiProvider.getUI(p.getKeywordProvider());
				ui.setSelectedKeyword(null);
				c = ui.getRootComponent();
			}
			else {
				ITeachingFilePropertyValueEditor<T> editor = create(p, value, null, null, false);
				c = editor.getEditorComponent();
				c.setPreferredSize(new Dimension(GUI.getScaledInt(440), c.getPreferredSize().height));
			}
			MessageDialog dlg = MessageDialog.createMessageDialog(LTAUtil.getMainWindow(), 
					Messages.getString("TeachingFileExportView.AddKeywordDialog.Title"), 
					c, 
					true, 
					MessageDialog.PLAIN_TYPE, 
					"OK_CANCEL_OPTION");
			dlg.showCenteredInOwner();
			if ("OK_OPTION".equals(dlg.getSelectedOption()))
			{
				// With the keyword chooser, the selected keyword is used; otherwise the value the
				// nested editor wrote. A null result, such as nothing chosen, adds nothing.
				T v = ui!=null ? (T)ui.getSelectedKeyword() : value.getValue();
				if (v != null)
				{
					listModel.addValue(v);
				}
			}
		}
	
	}
	
	
	private static class RemoveMultiValueAction<T> extends AbstractAction implements ListSelectionListener
	{
		private JList<T> list;
		private TeachingFilePropertyValueListModelWrapper<T> listModel;
		
		public RemoveMultiValueAction(final JList<T> list, final TeachingFilePropertyValueListModelWrapper<T> listModel)
		{
			super(null, StandardIcon.DELETE.getLTAIcon(UNSCALED_ICON_HEIGHT));
			this.listModel = listModel;
			this.list = list;
			// Listens to its own list so the button is enabled only while a row is selected.
			this.list.addListSelectionListener(this);
			setEnabled(list.getSelectedIndex() >= 0);
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			// Every selected row is removed one value at a time, and each removal fires its own
			// list and change events.
			List<T> selValues = list.getSelectedValuesList();
			if (selValues != null)
			{
				for (T selValue : selValues)
				{
					listModel.removeValue(selValue);
				}
			}
		}

		
		@Override
		public void valueChanged(ListSelectionEvent selE) {
			setEnabled(list.getSelectedIndex() >= 0);
		}
		
	}


	private static class TeachingFilePropertyValueListModelWrapper<T> extends AbstractListModel<T>
	{
		private AbstractTeachingFilePropertyValueEditor<?> editor;
		private TeachingFilePropertyValue<T> value;
		
		/**
		 * The value object is shared with the editor rather than copied, so list changes and
		 * editor changes affect the same data.
		 */
		public TeachingFilePropertyValueListModelWrapper(AbstractTeachingFilePropertyValueEditor<?> editor, final TeachingFilePropertyValue<T> value)
		{
			this.editor = editor;
			this.value = value;
		}
		
		public boolean removeValue(final T v)
		{
			// The index is read before removing, because afterwards the value could no longer be
			// found and the list event needs its old position.
			int index = value.getIndexOfValue(v);
			if (value.removeValues(v))
			{
				// The list event goes out first so the JList updates before change listeners read
				// the value.
				fireIntervalRemoved(this, index, index);
				editor.fireValueChanged();
				return true;
			}
			// When removeValues reports no change, neither the list nor the listeners are told
			// anything.
			return false;
		}

		public boolean addValue(final T v)
		{
			if (value.addValues(v))
			{
				// The index is read after adding, since the value only has a position once it is
				// stored.
				int index = value.getIndexOfValue(v);
				fireIntervalAdded(this, index, index);
				editor.fireValueChanged();
				return true;
			}
			// When addValues reports no change, no events fire and the list is unchanged.
			return false;
		}
		
		@Override
		public int getSize() {
			// Size and elements are read live from the value object, so the list always shows its
			// current content.
			return value.getValueCount();
		}

		@Override
		public T getElementAt(int index) {
			return value.getValueAt(index);
		}
		
	}


}
