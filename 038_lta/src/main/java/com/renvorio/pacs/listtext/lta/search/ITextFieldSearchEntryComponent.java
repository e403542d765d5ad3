package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.listtext.lta.formatter.AbstractFilterEntryCriterionFormatter;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * A search entry that supplies both its Swing component and the formatter converting between
 * display text and criterion values.
 */
public interface ITextFieldSearchEntryComponent extends AbstractFilterEntryCriterionFormatter.IFilterEntryCriterionFormatterConstructor {
  /**
   * Returns a component which can handle input of text (as described in the
   * Javadoc to {@link AbstractFilterEntryCriterionFormatter}).
   *
   * @return never <code>null</code>
   */
  JComponent getUIComponent();

  @FunctionalInterface
  public static interface ITextFieldSearchEntryComponentConstructor {
    /**
     * Constructs a component which may or may not handle arbitrary string input.
     *
     * @param editor the editor which is controlled by the value component, never <code>null</code>
     * @param updateListener the listener which must be called when the value has been updated, never <code>null</code>
     */
    ITextFieldSearchEntryComponent create(JTextComponent editor, Runnable updateListener);
  }
}
