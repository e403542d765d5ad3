/*
 * Adapts display-set filters to Predicate, so a lambda implementing evaluate also works wherever a
 * Predicate is expected.
 */
package com.renvorio.pacs.impaxee.hanging;

import java.util.function.Predicate;

@FunctionalInterface
public interface IDisplaySetFilter extends Predicate<IDisplaySet> {

    @Override
    default boolean test(IDisplaySet displaySet) {
        return evaluate(displaySet);
    }

    boolean evaluate(IDisplaySet displaySet);

}
