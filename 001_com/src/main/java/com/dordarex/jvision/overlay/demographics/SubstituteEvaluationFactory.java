/*
 * Maps a configured substitute evaluation to the evaluator that applies it, through a shared
 * singleton that keeps no state.
 */
package com.dordarex.jvision.overlay.demographics;

import com.dordarex.config.mappingfonts.model.SubstituteEvaluation;
import com.dordarex.config.mappingfonts.model.enums.EvaluationMethod;

class SubstituteEvaluationFactory {

    private static final SubstituteEvaluationFactory instance = new SubstituteEvaluationFactory();

    static SubstituteEvaluationFactory getInstance() {
        return instance;
    }

    ISubstituteEvaluation getSubstituteEvaluation(SubstituteEvaluation substituteEvaluation) {
        // A missing configuration or the DEFAULT method yields null rather than an evaluator, so
        // callers must allow for null.
        if (substituteEvaluation == null || substituteEvaluation.getEvaluationMethod() == EvaluationMethod.DEFAULT) {
            return null;
        }

        switch (substituteEvaluation.getEvaluationMethod()) {
            case LINEAR_TRANSFORMATION:
                return new LinearTransformationSubstituteEvaluation(substituteEvaluation.arguments());
            default:
                return new DefaultSubstituteEvaluation();
        }
    }
}
