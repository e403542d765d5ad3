/*
 * Swing panel that pairs a text editor holding a number, or a range of numbers, with a combo box
 * that picks the age unit, so together they produce DICOM age-string search criteria. Value
 * changes on the editor flow into update. It adopts the unit of a parsed range, or else clears the
 * editor and restores the year unit. Resets and unit choices run the shared update callback. The
 * inner formatter turns the typed digits plus the selected unit into a criterion value, and strips
 * non-digits on the way back.
 */
package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.hap.pacs.data.AgeUtil;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionAS;
import com.renvorio.pacs.listtext.lta.formatter.AbstractFilterEntryCriterionFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

public class AgeSearchEntryComponent extends JPanel implements ITextFieldSearchEntryComponent {
  private static final AgeUtil.TimePeriod DEFAULT_UNIT = AgeUtil.TimePeriod.Year;
  /**
   * Matches any character other than 0-9, so replacing its matches with nothing keeps only digits,
   * e.g. "012M" becomes "012".
   */
  private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^0-9]");

  private final JTextComponent editor;
  private final JComboBox<AgeUtil.TimePeriod> unit;

  private final Runnable updateListener;
  /**
   * When true, text is treated as parts separated by the MINUS pattern, and each part gets its own
   * unit suffix.
   */
  private final boolean isRangeInputAllowed;

  protected AgeSearchEntryComponent(final JTextComponent editor, final Runnable updateListener, final boolean isRangeInputAllowed) {
    super(new BorderLayout());
    this.editor = editor;

    unit = new JComboBox<>(AgeUtil.TimePeriod.values());
    unit.setSelectedItem(DEFAULT_UNIT);
    unit.setRenderer(new TimePeriodRenderer());
    unit.addActionListener(new TimePeriodUpdateListener(updateListener));

    this.updateListener = updateListener;
    this.isRangeInputAllowed = isRangeInputAllowed;

    // Registered only after unit and updateListener are assigned, because a value change can call
    // reset, which uses both.
    editor.addPropertyChangeListener(new AgeUpdateListener());
    initLayout();
  }

  protected final void initLayout() {
    // Clears any existing children so repeated calls leave exactly the editor in the center and
    // the unit box at the line end.
    removeAll();
    add(editor, BorderLayout.CENTER);
    add(unit, BorderLayout.LINE_END);
  }

  @Override
  public JComponent getUIComponent() {
    return this;
  }

  /**
   * Blank text, text that parseRangeValue rejects with null, and ranges whose two limits use
   * different units all fall through to reset, so the editor never keeps a mixed-unit value.
   */
  void update(final String value) {
    if (StringUtils.isNotBlank(value)) {
      final DicomSearchCriterionAS.RangeValue range = DicomSearchCriterionAS.parseRangeValue(value);
      if (range != null) {
        final AgeUtil.TimePeriod timePeriod = range.getLowerLimit().getTimePeriod();
        if (timePeriod == range.getUpperLimit().getTimePeriod()) {
          // must be same unit, otherwise it is not considered a valid value
          unit.setSelectedItem(timePeriod);
          // do not change AS value because it is valid
          return;
        }
      }
    }

    reset();
  }

  protected void reset() {
    editor.setText("");
    unit.setSelectedItem(DEFAULT_UNIT);

    // Runs after both fields are reset so the listener sees the cleared state.
    updateListener.run();
  }

  /**
   * Null or blank input is returned as is; otherwise the selected unit's DICOM suffix is appended,
   * e.g. "42" with suffix S gives "42S".
   */
  String toFilterEntryCriterionValue(final String componentValue) {
    if (StringUtils.isBlank(componentValue)) {
      return componentValue;
    }

    return componentValue + ((AgeUtil.TimePeriod) unit.getSelectedItem()).dicom();
  }

  @Override
  public AbstractFilterEntryCriterionFormatter createFormatter(final FilterEntryCriterion criterion) {
    return new AgeFormatter(criterion);
  }

  private class AgeUpdateListener implements PropertyChangeListener {
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      // Reacts only to the editor's value property and only when it actually changed; a non-String
      // new value, such as null, clears the component.
      if ("value".equals(evt.getPropertyName())
          && !Objects.equals(evt.getOldValue(), evt.getNewValue())) {
        Object newValue = evt.getNewValue();
        if (newValue instanceof String) {
          update((String)newValue);
        }
        else {
          reset();
        }
      }
    }
  }

  private static class TimePeriodUpdateListener implements ActionListener {
    /** May never be {@code null}. */
    private final Runnable listener;

    TimePeriodUpdateListener(final Runnable listener) {
      this.listener = listener;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
      listener.run();
    }
  }

  /**
   * Swing passes index -1 for the closed combo box's display cell, which gets the short
   * abbreviation, while rows in the open list get the full name; the text itself is drawn by the
   * default renderer of a fresh JComboBox.
   */
  private static class TimePeriodRenderer implements ListCellRenderer<AgeUtil.TimePeriod> {
    private final ListCellRenderer<? super String> delegate;

    TimePeriodRenderer() {
      delegate = new JComboBox<>().getRenderer();
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final AgeUtil.TimePeriod value, final int index,
        final boolean isSelected, final boolean cellHasFocus) {
      String stringRepresentation;
      if (index < 0) {
        stringRepresentation = com.renvorio.pacs.base.util.AgeUtil.formatTimePeriodAbbreviation(value);
      }
      else {
        stringRepresentation = com.renvorio.pacs.base.util.AgeUtil.formatTimePeriod(value);
      }
      return delegate.getListCellRendererComponent(list, stringRepresentation, index, isSelected, cellHasFocus);
    }
  }

  private class AgeFormatter extends AbstractFilterEntryCriterionFormatter {
    AgeFormatter(final FilterEntryCriterion criterion) {
      super(criterion);
    }

    @Override
    protected String stringToValueImpl(final String text) {
      // The unit is read at conversion time, so changing the combo box changes how the next text
      // is converted; with ranges allowed and MINUS splitting "5-10" into "5" and "10", a suffix S
      // gives "5S-10S".
      final String timePeriod = ((AgeUtil.TimePeriod) unit.getSelectedItem()).dicom();

      if (isRangeInputAllowed) {
        return Arrays.stream(com.renvorio.pacs.tools.Pattern.MINUS.split(text))
            .map(value -> value + timePeriod)
            .collect(Collectors.joining("-"));
      }

      return text + timePeriod;
    }

    @Override
    protected String valueToStringImpl(final Object value) {
      // Inverse of stringToValueImpl: each part loses its unit letters and the digit parts are
      // rejoined with a hyphen, so a value split by MINUS into "5S" and "10S" yields "5-10".
      if (isRangeInputAllowed) {
        return queryToValue(Arrays.stream(com.renvorio.pacs.tools.Pattern.MINUS.split((String) value))
            .map(this::extractLongValue));
      }
      return extractLongValue((String) value);
    }

    private String extractLongValue(String value) {
      return NON_DIGIT_PATTERN.matcher(value).replaceAll("");
    }

    @Override
    public String queryToValue(final String[] queryString) {
      // A null query array maps to null, not to an empty string.
      if (queryString == null) {
        return null;
      }
      return queryToValue(Arrays.stream(queryString));
    }

    private String queryToValue(Stream<String> queryString) {
      return queryString.collect(Collectors.joining("-"));
    }

    @Override
    public String[] valueToQuery(final Object value) {
      // Non-String values, including null, give a one-element array holding an empty string.
      if (value instanceof String) {
        return com.renvorio.pacs.tools.Pattern.MINUS.split((String) value);
      }
      else {
        return new String[] { "" };
      }
    }
  }
}
