/*
 * Reports whether the SOP Class UID read from the context data appears in a fixed set of eight UID
 * strings. The set is built once in a static initializer.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringAbstractPositionNode;
import com.dordarex.util.expressions.StringNode;

import java.util.HashSet;

/**
 * A node that checks whether the SOP class of the data is one of the enhanced SOP classes.
 * 
 * 
 */
public class StringIsEnhancedNode extends StringAbstractPositionNode {

  /**
   * Filled only by the static block below and only read afterwards, so a check is an exact,
   * case-sensitive lookup.
   */
  private static final HashSet<String> enhancedSOPClasses = new HashSet<String>(8);

  public StringIsEnhancedNode(StringNode nodeStr) {
  }

  static {
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.4.1");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.2.1");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.4.3");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.130");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.88.22");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.6.2");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.12.1.1");
    enhancedSOPClasses.add("1.2.840.10008.5.1.4.1.1.12.2.1");
  }

  /**
   * {@inheritDoc}
   */
  public boolean evaluate(IEvaluationContext ec) {
    // 524310 = (0008,0016) SOP Class UID
    String tagValue = ec.getData().resolveString(524310);

    // A null or unlisted value gives false, since HashSet.contains accepts null.
    if (enhancedSOPClasses.contains(tagValue)) {
      return true;
    }

    return false;
  }

  /**
   * {@inheritDoc}
   */
  public OperatorEnum getOperator() {
    return OperatorEnum.ISENHANCED;
  }
}
