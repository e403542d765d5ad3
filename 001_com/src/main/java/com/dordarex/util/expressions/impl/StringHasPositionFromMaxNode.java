/*
 * Decides whether the frame in the evaluation context sits a given number of places before the end
 * of a comparison list. The first child yields a tag string and the second yields the offset as
 * text. The inherited helper turns the tag string and context into an ordered frame list, and the
 * frame must be that exact list entry.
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
 * True if the evaluated frame has the given position, counted from the maximum.
 * 
 * 
 **/
public class StringHasPositionFromMaxNode extends StringAbstractPositionNode {

  private StringNode s1;

  private StringNode s2;

  public StringHasPositionFromMaxNode(StringNode s1, StringNode s2) {
    this.s1 = s1;
    this.s2 = s2;
  }

  public OperatorEnum getOperator() {
    return OperatorEnum.HASPOSITIONFROMMAX;
  }

  public boolean evaluate(IEvaluationContext ec) {
    // The tag string is evaluated against a newly created fetcher context, not ec, while the
    // offset below uses ec.
    String tagString = s1.evaluate(new ImpaxEETagNumberFetcher());
    String positionFromMax = s2.evaluate(ec);

    Integer numberFromMax;

    try {
      // Offset text that is not an integer ends evaluation with false instead of throwing.
      numberFromMax = Integer.parseInt(positionFromMax);
    } catch (NumberFormatException nfe) {
      return false;
    }

    List<IFrameObjectData> fodsComparison = prepareCollectionForComparison(tagString, ec);

    if (fodsComparison != null && ec.getData() instanceof DisplaySetEvaluable) {
      DisplaySetEvaluable dse = (DisplaySetEvaluable) ec.getData();

      if (numberFromMax < fodsComparison.size()) {
        // Counts back from the last index: with 5 entries, offset 0 gives index 4 and offset 2
        // gives index 2.
        int elementNumber = (fodsComparison.size() - (1 + numberFromMax));
        if (fodsComparison.get(elementNumber) == dse.getFrameObjectData()) {
          return true;
        }
      }
    }

    return false;
  }

}
