package com.renvorio.pacs.listtext.lta.inputverifier;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * The base class for all input verifiers of this application.
 *
 * @param <T>
 *            the concrete type of the input provided by the component
 */
public abstract class AbstractFilterEntryCriterionInputVerifier<T> extends InputVerifier {

    /**
     * Null disables the isValid check; only conversion failures then make input invalid.
     */
    private final FilterEntryCriterion criterion;

    protected AbstractFilterEntryCriterionInputVerifier(FilterEntryCriterion criterion) {
        this.criterion = criterion;
    }

    /**
     * Exactly one of the success or failure callbacks runs on every call, before the result is
     * returned.
     */
    @Override
    public boolean verify(JComponent input) {
        boolean ok = verifyImpl(getInputValue(input));

        if (ok) {
            onInputValidationSuccess(input);
        } else {
            onInputValidationFailure(input);
        }

        return ok;
    }

    /**
     * Empty input is always valid. Conversion and criterion exceptions both count as invalid
     * rather than propagating.
     */
    private boolean verifyImpl(T componentValue) {
        if (isEmpty(componentValue)) {
            return true;
        }

        boolean ok = true;

        Object criterionValue = null;
        try {
            criterionValue = toFilterEntryCriterionValue(componentValue);
        } catch (RuntimeException e) {
            ok = false;
        }

        if (ok && criterion != null) {
            try {
                ok = criterion.isValid(criterionValue);
            } catch (RuntimeException e) {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Gets the representation of the actual value to be verified.
     * @param input
     *            the component of the input of the verification, never <code>null</code>
     * @return the representation of the actual value to be verified (might be <code>null</code> or empty)
     */
    protected abstract T getInputValue(JComponent input);

    /**
     * Checks whether the specified input is <code>null</code> or empty. If so, it is to be considered as a valid value, whereas
     * <code>{@link #toFilterEntryCriterionValue(Object)}</code> is never called in this case.
     * @param componentValue
     *            the actual representation of the current value to be verified (might be <code>null</code>)
     * @return <code>true</code> iff <code>componentValue</code> is <code>null</code> or empty
     */
    protected abstract boolean isEmpty(T componentValue);

    /**
     * Converts the actual representation of the current value (<code>componentValue</code>) into its object representation that the
     * <code>{@link FilterEntryCriterion#isValid(Object)}</code> method takes as its argument. Note that despite the fact that this method is
     * only called iff <code>{@code isEmpty(componentValue) == false}</code>, it still must be prepared for <code>componentValue</code> to be
     * <code>null</code>, empty, or garbage. A <code>RuntimeException</code> should be thrown in such cases.
     * @param componentValue
     *            the actual representation of the current value to be converted into its corresponding object representation
     * @return the object representation of the current value
     * @throws RuntimeException
     *             the current value could not be converted to its corresponding object representation for some reason
     */
    protected abstract Object toFilterEntryCriterionValue(T componentValue);

    /**
     * Called after validation has been successful. This method might be used to remove any indications of invalid values provided earlier.
     * @param input
     *            the component passed to <code>{@link #verify(JComponent)}</code>, never <code>null</code>
     */
    protected abstract void onInputValidationSuccess(JComponent input);

    /**
     * Called after validation has failed. This method might be used to visually indicate an invalid value specified via the specified
     * component.
     * @param input
     *            the component passed to <code>{@link #verify(JComponent)}</code>, never <code>null</code>
     */
    protected abstract void onInputValidationFailure(JComponent input);
}
