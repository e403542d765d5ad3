/*
 * Declares a condition evaluator with a readiness check and a test over conditions.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;

public interface IConditionEvaluator {

    boolean isEvaluationPossible();

    boolean meetsConditions(Iterable<Condition> conditions);

}
