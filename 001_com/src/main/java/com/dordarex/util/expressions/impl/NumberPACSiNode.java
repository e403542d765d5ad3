package com.dordarex.util.expressions.impl;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.util.expressions.EvaluableUtils;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NumberNode;

/**
 * A {@link NumberNode}, that contains the value of a tag read as a number.
 * 
 * 
 */
public class NumberPACSiNode implements NumberNode {

  /**
   * Set only in the constructor; any int is accepted and resolved again on each evaluation.
   */
  private int tag;
  
  public NumberPACSiNode(int tagNumber) {
    tag = tagNumber;
  }
  
  public double evaluate(IEvaluationContext ec) {
    // A missing tag or a value that is no number yields NaN, which every comparison rejects.
    String v = ec.getData().resolveString(tag);
    if (v==null) {
      return Double.NaN;
    }
    // Surrounding blanks are trimmed, and the texts "NaN" and "Infinity" parse to those values
    // rather than failing.
    try {
      return EvaluableUtils.toDouble(v);
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  public String toString() {
    // Uses the tag's dictionary name for display.
    return TagDictionary.getInstance().getTag(tag).getName();
  }
  
}
