package com.dordarex.util.expressions;

public interface StringNode extends ExpressionNode
{
  /**
   * Return the result of an expression that contains strings<br>
   * Either return the result directly, in the case of a function<br>
   * Or the contents of the specified tag for this evaluable<br>
   * 
   * @param ec
   */
  public abstract String evaluate(IEvaluationContext ec);

  /**
   * Return the result of an expression that contains multiple strings<br>
   * Functions do not return multiple strings yet
   * 
   * @param ec
   */
  public abstract String[] evaluate2(IEvaluationContext ec);

}
