/*
 * A debug output sink: debug writes text as is, sdebug applies String.format, and fdebug first
 * renders each argument; the prefix variants prepend a tag.
 */
package com.renvorio.pacs.event.internal.debug;

public interface IDebugStream {

	void debug(String prefix, String dbgInfo);

	void sdebug(String prefix, String dbgFormatString, Object... arguments);

	void fdebug(String prefix, String dbgFormatString, Object... arguments);

	void debug(String dbgInfo);

	void sdebug(String dbgFormatString, Object... arguments);

	void fdebug(String dbgFormatString, Object... arguments);

}
