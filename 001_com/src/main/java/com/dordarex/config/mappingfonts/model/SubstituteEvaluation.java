/*
 * Describes how a substitute is evaluated: an evaluation method and an ordered list of named
 * arguments. Copying rebuilds each argument as a new NamedArgument from its name and value, so the
 * copy's list can change on its own. Equality and hashing both use exactly the method and the
 * argument list.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.mappingfonts.model.enums.EvaluationMethod;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SubstituteEvaluation extends AbstractIntermediateXMLElement {

    private EvaluationMethod evaluationMethod;

    private List<NamedArgument> arguments;

    public SubstituteEvaluation() {
        this.arguments = new ArrayList<NamedArgument>();
    }

    public SubstituteEvaluation(SubstituteEvaluation initFrom) {
        this.evaluationMethod = initFrom.evaluationMethod;
        this.arguments = new ArrayList<NamedArgument>();
        for (NamedArgument namedArgument : initFrom.arguments) {
            // Goes through addNamedArgument into the new list, so clearing or extending the source
            // afterwards does not affect this copy.
            this.addNamedArgument(new NamedArgument(namedArgument.getName(), namedArgument.getValue()));
        }
    }

    public void setEvaluationMethod(EvaluationMethod evaluationMethod) {
        this.evaluationMethod = evaluationMethod;
    }

    public EvaluationMethod getEvaluationMethod() {
        return evaluationMethod;
    }

    public void addNamedArgument(NamedArgument namedArgument) {
        arguments.add(namedArgument);
    }

    public NamedArgument getNamedArgument(int index) {
        // Indexes outside 0..size-1 give null rather than an exception.
        if (0 <= index && index < arguments.size()) {
            return arguments.get(index);
        } else {
            return null;
        }
    }

    public List<NamedArgument> arguments() {
        // A read-only view: it shows later additions and clears, but any change attempted through
        // it throws UnsupportedOperationException.
        return Collections.unmodifiableList(arguments);
    }

    public void clearArguments() {
        arguments.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SubstituteEvaluation) {
            SubstituteEvaluation otherSubstituteEvaluation = (SubstituteEvaluation) obj;
            if (this.evaluationMethod != otherSubstituteEvaluation.evaluationMethod) {
                return false;
            }
            // Compares the argument lists in order, including duplicates.
            if (!this.arguments.equals(otherSubstituteEvaluation.arguments)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(evaluationMethod);
        // Hashes the list itself, so argument order and duplicates affect the hash, as in equals.
        hash.append(arguments);
        return hash.toHashCode();
    }

}
