/*
 * A binding whose modifiers are followed by a single action trigger.
 */
package com.renvorio.pacs.inputhandler;

public interface IShortcutBinding extends IBinding
{

    IInputChannel getActionTrigger();

}
