/*
 * Turns each reduction of an LR parse into an expression-tree node. The runtime parser calls the
 * dispatch method with a rule number and its symbol stack. The matching case reads operand nodes
 * at fixed offsets below the top of the stack and returns a new Symbol that carries the built node
 * plus a source span. Boolean rules combine BooleanNode values, while comparison rules turn
 * StringNode or NumberNode operands into BooleanNode tests. Most binary and negation rules fold at
 * parse time: when every operand is already a constant node, the new node is evaluated once with a
 * null argument and replaced by a BooleanConstantNode. Cases 0 and 2 call done_parsing, which
 * makes the value they return the result of the parse.
 */
package com.dordarex.util.expressions;

import com.dordarex.util.expressions.impl.BooleanANDNode;
import com.dordarex.util.expressions.impl.BooleanConstantNode;
import com.dordarex.util.expressions.impl.BooleanNegationNode;
import com.dordarex.util.expressions.impl.BooleanORNode;
import com.dordarex.util.expressions.impl.BooleanXORNode;
import com.dordarex.util.expressions.impl.NumberConstantNode;
import com.dordarex.util.expressions.impl.NumberEqualNode;
import com.dordarex.util.expressions.impl.NumberGreaterEqualNode;
import com.dordarex.util.expressions.impl.NumberGreaterNode;
import com.dordarex.util.expressions.impl.NumberLessEqualNode;
import com.dordarex.util.expressions.impl.NumberLessNode;
import com.dordarex.util.expressions.impl.NumberNotEqualNode;
import com.dordarex.util.expressions.impl.StringConstantNode;
import com.dordarex.util.expressions.impl.StringContainsNode;
import com.dordarex.util.expressions.impl.StringDoesNotContainNode;
import com.dordarex.util.expressions.impl.StringEndsWithNode;
import com.dordarex.util.expressions.impl.StringEqualNode;
import com.dordarex.util.expressions.impl.StringGreaterEqualNode;
import com.dordarex.util.expressions.impl.StringGreaterNode;
import com.dordarex.util.expressions.impl.StringHasPositionFromMaxNode;
import com.dordarex.util.expressions.impl.StringHasPositionFromMinNode;
import com.dordarex.util.expressions.impl.StringIncludesOneOfNode;
import com.dordarex.util.expressions.impl.StringIsMaxInNode;
import com.dordarex.util.expressions.impl.StringIsMinInNode;
import com.dordarex.util.expressions.impl.StringIsNoneOfNode;
import com.dordarex.util.expressions.impl.StringIsOneOfNode;
import com.dordarex.util.expressions.impl.StringLessEqualNode;
import com.dordarex.util.expressions.impl.StringLessNode;
import com.dordarex.util.expressions.impl.StringNotEqualNode;
import com.dordarex.util.expressions.impl.StringStartsWithNode;

/**
 * Holds the reduction actions for one parser object. Its only state is the final parser reference,
 * and the dispatch method keeps nothing between calls apart from what it returns, so one instance
 * can handle any number of reductions one after another.
 */
class CUP$parser$actions {
   /**
    * Assigned once in the constructor and, being final, never reassigned afterwards.
    */
   private final parser parser;
   /**
    * Package-private, so only code in this package can create an action object; the argument is
    * stored exactly as passed.
    */
   CUP$parser$actions(parser parser) {
     this.parser = parser;
   }
   
   
   
   /**
    * Runs the action for one reduction. actionNumber picks the rule. stack holds
    * java_cup.runtime.Symbol entries, and top is the index of the rightmost symbol of that rule,
    * so elementAt(top - k) reaches the symbol k places to its left. Nothing is popped or pushed
    * here: the method only reads entries and returns a new Symbol carrying the built node, a
    * symbol number, and a left..right span taken from the outermost symbols of the rule. lrParser
    * is used only to call done_parsing in the two ending rules, and every cast assumes its slot
    * holds the expected node type.
    */
   public final java_cup.runtime.Symbol CUP$parser$do_action(
      int                        actionNumber,
      java_cup.runtime.lr_parser    lrParser,
      java.util.Stack            stack,
      int                        top)
      throws java.lang.Exception
   {
      // Assigned only in case 2, which must call done_parsing before it returns; every other case
      // builds and returns its Symbol in one expression.
      java_cup.runtime.Symbol symbol;
      // Each case number stands for one grammar rule, and the number comes from the parser's
      // internal tables. Cases must stay in step with those tables, or a reduction will cast the
      // wrong stack entries and build the wrong node.
      switch (actionNumber){
         // Single-symbol rule whose value is already a BooleanNode; it passes that value on
         // unchanged and stops the parse.
         case 0: {
            // Typed as Object rather than BooleanNode, so the value leaves this rule without a
            // static node type.
            java.lang.Object result = null;
            int cleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int cright = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            // Casting here assumes the top symbol holds a BooleanNode; any other value type fails
            // with ClassCastException before done_parsing is reached.
            BooleanNode c = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = c;
            // Tagged with symbol number 4, and both left and right are the top symbol's right
            // position. The span therefore has zero width at the end of the input: a top symbol
            // whose right is 17 gives a span of 17..17.
            java_cup.runtime.Symbol start_val = new java_cup.runtime.Symbol(4,((java_cup.runtime.Symbol)stack.elementAt(top-0)).right,((java_cup.runtime.Symbol)stack.elementAt(top-0)).right,result);
            // Tells the runtime parser to stop after this reduction, so start_val is the last
            // Symbol produced and its value becomes the parse output.
            lrParser.done_parsing();
            return start_val;
         }
         // Three-symbol rule whose value comes from the middle symbol at top-1, while the span
         // runs from the first symbol's left edge to the last symbol's right edge.
         case 1: {
              // Stays null when the middle symbol carries no value, so the returned Symbol then
              // holds null instead of the reduction throwing.
              BooleanNode result = null;
         // the result comes from the value produced by the embedded action
         if(((java_cup.runtime.Symbol)stack.elementAt(top-1)).value!=null)
              result = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top-1)).value;
              int cleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int cright = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            BooleanNode c = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
    // Symbol number 1. With symbols spanning 0..3, 4..9 and 10..11, the returned span is 0..11.
    return new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Two-symbol rule that ends the parse: the BooleanNode sits one below the top, and the
         // top symbol only supplies the right edge of the span.
         case 2: {
            java.lang.Object result = null;
            int astleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 1)).left;
            int astright = ((java_cup.runtime.Symbol)stack.elementAt(top - 1)).right;
            BooleanNode ast = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 1)).value;
  result = ast;
            // Stored in the method-level variable so that done_parsing can run before the return.
            // It has symbol number 0 and a span from top-1 left to top-0 right.
            symbol = new java_cup.runtime.Symbol(0,((java_cup.runtime.Symbol)stack.elementAt(top-1)).left,((java_cup.runtime.Symbol)stack.elementAt(top-0)).right,result);
            // Ends the parse as case 0 does; once this returns, the runtime parser stops, and this
            // Symbol's value is the result.
            lrParser.done_parsing();
 return symbol;
         }
         // Three-symbol rule that passes the middle BooleanNode through as the same object, so the
         // surrounding symbols add no node or depth to the tree.
         case 3: {
              BooleanNode result = null;
            int cleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 1)).left;
            int cright = ((java_cup.runtime.Symbol)stack.elementAt(top - 1)).right;
            BooleanNode c = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 1)).value;
  result = c;
         // Symbol number 2, which cases 4 to 8 also return, so a result from any of these rules
         // can appear wherever that symbol is expected.
         return new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Single-symbol rule that re-tags a BooleanNode as symbol number 2 by passing the same
         // object on, with a span equal to that symbol's own span.
         case 4: {
              BooleanNode result = null;
            int cleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int cright = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            BooleanNode c = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = c;
         return new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Binary rule with operands at top-2 and top-0. The value of the symbol between them at
         // top-1 is never read; that symbol only lies inside the span.
         case 5: {
              BooleanNode result = null;
            int c1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int c1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            BooleanNode c1 = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int c2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int c2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            BooleanNode c2 = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  // Folding happens only when both sides are BooleanConstantNode instances. If either side is any
  // other BooleanNode, for example a constant on the right and a non-constant on the left, the
  // full OR node is kept and evaluated later.
  if(c1 instanceof BooleanConstantNode && c2 instanceof BooleanConstantNode) 
    {
      // Temporary node built only to be evaluated; nothing keeps a reference to it once its value
      // has been wrapped.
      BooleanNode sn = new BooleanORNode(c1,c2);
      // evaluate is passed null, so this path relies on both constant operands evaluating without
      // an argument. The tree then holds one constant leaf instead of an OR node with two leaves.
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new BooleanORNode(c1,c2);
    }
         // The span covers all three symbols, from the left operand's left edge to the right
         // operand's right edge.
         return new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Same operand layout, folding test and symbol number as case 5, building an AND node
         // instead of an OR node.
         case 6: {
              BooleanNode result = null;
            int c1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int c1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            BooleanNode c1 = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int c2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int c2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            BooleanNode c2 = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(c1 instanceof BooleanConstantNode && c2 instanceof BooleanConstantNode)  
    {
      BooleanNode sn = new BooleanANDNode(c1,c2);
      // When both sides are constants, the parser output holds only this single
      // BooleanConstantNode carrying the AND node's value, and no BooleanANDNode remains in the
      // tree.
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new BooleanANDNode(c1,c2);
    }
         return new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // XOR rule with the same operand positions, folding test and symbol number as cases 5 and
         // 6.
         case 7: {
              BooleanNode result = null;
            int c1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int c1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            BooleanNode c1 = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int c2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int c2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            BooleanNode c2 = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(c1 instanceof BooleanConstantNode && c2 instanceof BooleanConstantNode)  
    {
      BooleanNode sn = new BooleanXORNode(c1,c2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new BooleanXORNode(c1,c2);
    }
         return new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Unary rule: the operand is the top symbol, and the symbol below it at top-1 supplies
         // only the left edge of the span.
         case 8: {
            BooleanNode result = null;
            int cleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int cright = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            BooleanNode c = (BooleanNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  // With a constant operand, the negation is evaluated once with null and its value becomes a new
  // BooleanConstantNode; otherwise the negation node wraps the operand so it can be evaluated
  // later.
  if(c instanceof BooleanConstantNode) {
      result = new BooleanConstantNode(new BooleanNegationNode(c).evaluate(null));
    } else { // there is at least one unbound param
      // The return that follows spans from top-1 left to top-0 right, so the span includes the
      // symbol in front of the operand.
      result = new BooleanNegationNode(c);
    }       return new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)stack.elementAt(top-1)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // First comparison rule. Two StringNode operands at top-2 and top-0 produce a BooleanNode
         // tagged with symbol number 3 rather than 2; every case from 9 to 31 returns that number.
         case 9: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            // Casting to StringNode assumes the grammar places a string-valued symbol here; a
            // number or boolean value fails with ClassCastException.
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  // Both operands must be StringConstantNode for the starts-with test to run once at parse time
  // with a null argument.
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringStartsWithNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringStartsWithNode(s1,s2);
    }
         // Symbol 3 spans the whole rule: operands at 0..4 and 9..12 give a span of 0..12.
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Ends-with rule with the same layout as case 9: s1 comes from top-2 and s2 from the top,
         // and they reach the constructor in that order.
         case 10: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringEndsWithNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringEndsWithNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // String equality with the same folding test. When both sides are constants, later stages
         // see a BooleanConstantNode and no StringEqualNode at all.
         case 11: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Contains test, with the same operand layout and constant folding as case 9.
         case 12: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringContainsNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringContainsNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Does-not-contain test, built and folded like case 12 but with its own node type rather
         // than a negation wrapped around a contains node.
         case 13: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringDoesNotContainNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringDoesNotContainNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Builds a StringIsOneOfNode directly with no folding check, so even two
         // StringConstantNode operands stay as a node that is evaluated later.
         case 14: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = new StringIsOneOfNode(s1,s2);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Like case 14 with StringIsNoneOfNode: the node is never replaced by a constant at parse
         // time.
         case 15: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = new StringIsNoneOfNode(s1,s2);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // String not-equal test, folded only when both sides are StringConstantNode.
         case 16: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringNotEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringNotEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Greater-or-equal comparison of two StringNode operands, passed in stack order with the
         // top-2 operand first and folded when both are constants.
         case 17: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringGreaterEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringGreaterEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Strict greater-than string comparison; layout and folding match case 17.
         case 18: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringGreaterNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringGreaterNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Less-or-equal string comparison, folded only when both sides are constants.
         case 19: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringLessEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringLessEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Strict less-than string comparison, the last string rule that folds constants.
         case 20: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof StringConstantNode && s2 instanceof StringConstantNode) 
    {
      BooleanNode sn = new StringLessNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new StringLessNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // First numeric comparison. Operands are NumberNode values, and folding needs both to be
         // NumberConstantNode; a StringConstantNode would not satisfy this test.
         case 21: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            // Casting to NumberNode fails with ClassCastException if a string or boolean value
            // sits in this slot, so the parse tables and these casts must agree.
            NumberNode s1 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            NumberNode s2 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof NumberConstantNode && s2 instanceof NumberConstantNode) 
    {
      BooleanNode sn = new NumberEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new NumberEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Numeric not-equal, with the same operand layout and folding as case 21.
         case 22: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            NumberNode s1 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            NumberNode s2 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof NumberConstantNode && s2 instanceof NumberConstantNode) 
    {
      BooleanNode sn = new NumberNotEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new NumberNotEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Numeric greater-or-equal; the top-2 operand is passed first, as in every binary case
         // here.
         case 23: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            NumberNode s1 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            NumberNode s2 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof NumberConstantNode && s2 instanceof NumberConstantNode) 
    {
      BooleanNode sn = new NumberGreaterEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new NumberGreaterEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Numeric strict greater-than, folded only when both operands are NumberConstantNode.
         case 24: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            NumberNode s1 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            NumberNode s2 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof NumberConstantNode && s2 instanceof NumberConstantNode) 
    {
      BooleanNode sn = new NumberGreaterNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new NumberGreaterNode(s1,s2);
    
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Numeric less-or-equal, built and folded like case 23.
         case 25: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            NumberNode s1 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            NumberNode s2 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof NumberConstantNode && s2 instanceof NumberConstantNode) 
    {
      BooleanNode sn = new NumberLessEqualNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new NumberLessEqualNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Numeric strict less-than, the last comparison that folds constants.
         case 26: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            NumberNode s1 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            NumberNode s2 = (NumberNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  if(s1 instanceof NumberConstantNode && s2 instanceof NumberConstantNode) 
    {
      BooleanNode sn = new NumberLessNode(s1,s2);
      result = new BooleanConstantNode(sn.evaluate(null));
    } else { // there is at least one unbound param
      result = new NumberLessNode(s1,s2);
    }
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Unary string rule: the operand is on top, and the symbol below it only opens the span.
         // A StringIsMaxInNode is built with no folding, even for a constant operand.
         case 27: {
              BooleanNode result = null;
            int sleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int sright = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = new StringIsMaxInNode(s);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-1)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Min counterpart of case 27, with the same span and no folding.
         case 28: {
              BooleanNode result = null;
            int sleft = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int sright = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = new StringIsMinInNode(s);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-1)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Passes the two StringNode operands to StringHasPositionFromMaxNode in stack order and
         // never folds them.
         case 29: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
 
  result = new StringHasPositionFromMaxNode(s1,s2);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Same layout as case 29, using the from-min node instead.
         case 30: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = new StringHasPositionFromMinNode(s1,s2);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // Builds a StringIncludesOneOfNode from the two operands without folding and, like every
         // comparison rule, returns symbol number 3.
         case 31: {
              BooleanNode result = null;
            int s1left = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).left;
            int s1right = ((java_cup.runtime.Symbol)stack.elementAt(top - 2)).right;
            StringNode s1 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 2)).value;
            int s2left = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).left;
            int s2right = ((java_cup.runtime.Symbol)stack.elementAt(top - 0)).right;
            StringNode s2 = (StringNode) ((java_cup.runtime.Symbol) stack.elementAt(top- 0)).value;
  result = new StringIncludesOneOfNode(s1,s2);
         return new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)stack.elementAt(top-2)).left, ((java_cup.runtime.Symbol)stack.elementAt(top-0)).right, result);
         }
         // A number outside 0 to 31 means the tables and this switch disagree. The plain Exception
         // leaves through the throws clause to whoever drives the parser.
         default:
         throw new Exception(
            "Invalid action number found in internal parse table");
      }
   }

}
