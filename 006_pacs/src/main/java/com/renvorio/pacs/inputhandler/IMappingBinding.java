/*
 * A binding whose modifiers are followed by several alternative action triggers.
 */
package com.renvorio.pacs.inputhandler;

public interface IMappingBinding extends IBinding
{

    IInputChannel[] getMultipleActionTriggers();

}
