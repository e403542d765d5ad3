/*
 * Decides whether the frame in the evaluation context sits at a given index from the start of a
 * comparison list. The first child yields a tag string and the second yields the index as text.
 * The inherited helper builds the ordered list from the tag string and context, and the frame must
 * be that exact entry.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringAbstractPositionNode;
import com.dordarex.util.expressions.StringNode;

import java.util.List;

/**
 * True if the evaluated frame has the given position, counted from the minimum.
 * 
 * 
 **/
public class StringHasPositionFromMinNode extends StringAbstractPositionNode {

  private StringNode s1;

  private StringNode s2;

  /**
   * Constructor.
   * 
   * @param s1 an expression node of a string
   * @param s2 an expression node of a string
   */
  public StringHasPositionFromMinNode(StringNode s1, StringNode s2) {
    this.s1 = s1;
    this.s2 = s2;
  }

  public OperatorEnum getOperator() {
    return OperatorEnum.HASPOSITIONFROMMIN;
  }

  public boolean evaluate(IEvaluationContext ec) {
    // The tag string uses a newly created fetcher context rather than ec, while the position uses
    // ec.
    String tagString = s1.evaluate(new ImpaxEETagNumberFetcher());
    String positionFromMin = s2.evaluate(ec);

    Integer numberFromMin;

    try {
      numberFromMin = Integer.parseInt(positionFromMin);
    } catch (NumberFormatException nfe) {
      // Position text that is not an integer yields false instead of an exception.
      return false;
    }

    List<IFrameObjectData> fodsComparison = prepareCollectionForComparison(tagString, ec);

    // A null list, or context data that is not a display-set item, falls through to false.
    if (fodsComparison != null && ec.getData() instanceof DisplaySetEvaluable) {
      DisplaySetEvaluable dse = (DisplaySetEvaluable) ec.getData();

      // Indexes count from 0: with 5 entries, position 0 matches the first and 4 the last, while 5
      // or more yields false.
      if (numberFromMin < fodsComparison.size()) {
        if (fodsComparison.get(numberFromMin) == dse.getFrameObjectData()) {
          return true;
        }
      }
    }

    return false;
  }

}
