package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.StringNode;

import java.util.Locale;

/**
 * A {@link StringNode}, that contains the value of a Visual variable
 * The variable is identified by name (key).
 * Variables are identified via a prefix and their official name.
 * 
 * 
 **/
public class StringPACSByNameNode implements StringNode {

  /**
   * Returned for unresolved variables so callers never receive null.
   */
  private static final String empty = "";
  
  /** Identifies a Visual variable. */
  public static final String VISUAL_PREFIX = "VISUAL";
  
  private String variable;
  
  public StringPACSByNameNode(String prefixedName) {
    // Strips the prefix plus one separator character: "VISUAL.x" becomes "x". A name no longer
    // than the prefix throws here.
    this.variable = prefixedName.substring(VISUAL_PREFIX.length() + 1);
  }
  
  public String[] evaluate2(IEvaluationContext ec) {
    return new String[] { evaluate(ec) };
  }

  public String evaluate(IEvaluationContext ec) {
    Object v = null;
    if (ec.getVisual()!=null) {
      // Without a visual in the context the value stays null and the empty string is returned.
      v = ec.getVisual().resolveString(variable);
    }
    if (v==null) {
      return empty;
    } else {
      // Uppercased with the default locale, matching the tag nodes, so comparisons against either
      // kind of node line up.
      return ((String)v).toUpperCase(Locale.getDefault());
    }
  }

}
