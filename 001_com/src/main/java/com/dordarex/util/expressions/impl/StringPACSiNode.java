/*
 * Supplies the value of one numeric tag from the context data as uppercase text, either singly or
 * as an array. When printed, it shows the tag's name from the dictionary.
 */
package com.dordarex.util.expressions.impl;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.StringNode;

import java.util.Locale;

/**
 * A {@link StringNode}, that contains the value of a tag.
 * The value is uppercased.
 * 
 * 
 */
public class StringPACSiNode implements StringNode {

  private static final String empty = "";
  /**
   * A shared zero-length array is returned whenever the data has no values for the tag.
   */
  private static final String empty2[] = new String[0];
  private int tag;
  
  public StringPACSiNode(int tagNumber) {
    tag = tagNumber;
  }
  
  public String evaluate(IEvaluationContext ec) {
    String v = ec.getData().resolveString(tag);
    // A missing value becomes the empty string, so string comparisons never receive null.
    if (v==null) {
      return empty;
    } else {
      return v.toUpperCase(Locale.getDefault());
    }
  }

  public String [] evaluate2 (IEvaluationContext ec) {
    String v [] = ec.getData().resolveStrings(tag);
    if (v==null) {
      return empty2;
    } else {
      for (int i = 0; i < v.length; i++) {
        // Elements are uppercased in place in the array the data returned, using the default
        // locale.
        v[i] = v[i].toUpperCase(Locale.getDefault());
      }
      return v;
    }
  }

  public String toString() {
    // Prints the tag's dictionary name rather than its number.
    return TagDictionary.getInstance().getTag(tag).getName();
  }
  
}
