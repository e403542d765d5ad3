/*
 * Decides whether the frame in the evaluation context is the first entry of a comparison list
 * built by the inherited helper from the child node.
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
 * True if the evaluated frame is the first one of the compared collection.
 * 
 * 
 **/
public class StringIsMinInNode extends StringAbstractPositionNode {
  private StringNode s;

  public StringIsMinInNode(StringNode s) {
    super();
    this.s = s;
  }

  public OperatorEnum getOperator() {
    return OperatorEnum.ISMININ;
  }

  public boolean evaluate(IEvaluationContext ec) {
    // A null list from the helper, or data that is not a display-set item, yields false.
    List<IFrameObjectData> fodsComparison = prepare(ec, s);

    if (fodsComparison != null && ec.getData() instanceof DisplaySetEvaluable) {
      DisplaySetEvaluable dse = (DisplaySetEvaluable) ec.getData();

      // The frame must be the very same object as entry 0; an equal copy does not match.
      if (fodsComparison.get(0) == dse.getFrameObjectData())
        return true;
    }

    return false;
  }

}
