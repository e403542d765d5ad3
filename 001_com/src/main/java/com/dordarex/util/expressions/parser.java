package com.dordarex.util.expressions;

import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class parser
    extends lr_parser
{
  /** Production table. */
  protected static final short _production_table[][] = unpackFromStrings(new String[] {
      "" });

  /** Access to production table. */
  @Override
  public short[][] production_table() { return _production_table; }

  /** Parse-action table. */
  protected static final short[][] _action_table = unpackFromStrings(new String[] {
      "" });

  /** Access to parse-action table. */
  @Override
  public short[][] action_table() { return _action_table; }

  /** <code>reduce_goto</code> table. */
  protected static final short[][] _reduce_table = unpackFromStrings(new String[] {
      "" });

  /** Access to <code>reduce_goto</code> table. */
  @Override
  public short[][] reduce_table() { return _reduce_table; }

  /** Instance of action encapsulation class. */
  protected CUP$parser$actions action_obj;

  /** Action encapsulation object initializer. */
  @Override
  protected void init_actions()
  {
    action_obj = new CUP$parser$actions(this);
  }

  /** Invoke a user supplied parse action. */
  @Override
  public Symbol do_action(
      int act_num,
      lr_parser parser,
      Stack stk,
      int top)
      throws java.lang.Exception
  {
    /* call code in generated class */
    return action_obj.CUP$parser$do_action(act_num, parser, stk, top);
  }

  /** Indicates start state. */
  @Override
  public int start_state() { return 0; }

  /** Indicates start production. */
  @Override
  public int start_production() { return 2; }

  /** <code>EOF</code> Symbol index. */
  @Override
  public int EOF_sym() { return 0; }

  /** <code>error</code> Symbol index. */
  @Override
  public int error_sym() { return 1; }

  /**
   * User initialization code.
   */
  @Override
  public void user_init() throws java.lang.Exception
  {
    this.scanner.init();
  }

  /**
   * Scan to get the next Symbol.
   */
  @Override
  public Symbol scan() throws java.lang.Exception
  {
    return scanner.next_token();
  }
}
