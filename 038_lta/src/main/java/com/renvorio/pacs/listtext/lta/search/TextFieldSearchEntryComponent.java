package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.formatter.StringFilterEntryCriterionFormatter;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Plain text entry: the editor itself is the UI component and text passes through a string
 * formatter.
 */
public class TextFieldSearchEntryComponent implements ITextFieldSearchEntryComponent {
  private final JTextComponent component;

  /**
   * Constructs a component which handles arbitrary string input.
   *
   * @param component the editor which is controlled by the value component, never <code>null</code>
   * @param updateListener the listener which must be called when the value has been updated, may be <code>null</code>
   */
  public TextFieldSearchEntryComponent(final JTextComponent component, final Runnable updateListener) {
    // The update listener is not stored; this component never signals updates itself.
    this.component = component;
  }

  @Override
  public JComponent getUIComponent() {
    return component;
  }

  @Override
  public StringFilterEntryCriterionFormatter createFormatter(final FilterEntryCriterion criterion) {
    return new StringFilterEntryCriterionFormatter(criterion);
  }
}
