package com.renvorio.pacs.listtext.lta.inputverifier;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * An <code>{@link AbstractFilterEntryCriterionInputVerifier}</code> which takes a <code>{@link JComboBox}</code> as input and always acts as
 * if the selected value would be the actual filter criterion value. Thus, the actual combo box value is always verified to be a valid
 * filter criterion value.
 */
public abstract class AbstractComboBoxInputVerifier extends AbstractFilterEntryCriterionInputVerifier<Object> {
    protected AbstractComboBoxInputVerifier(FilterEntryCriterion criterion) {
        super(criterion);
    }

    /**
     * The component must be a JComboBox, otherwise a ClassCastException is thrown from verify.
     */
    @Override
    protected Object getInputValue(JComponent input) {
        return ((JComboBox<?>) input).getSelectedItem();
    }

    /**
     * Because of this, a null selection still reaches the criterion check instead of passing as
     * empty.
     */
    @Override
    protected boolean isEmpty(Object componentValue) {
        // a combo box selection is never treated as empty
        return false;
    }

    @Override
    protected Object toFilterEntryCriterionValue(Object componentValue) {
        // the selected item is used as the criterion value as it is
        return componentValue;
    }
}
