/*
 * Declares three plugin reusability constants, with no fields or methods of their own.
 */
package com.renvorio.pacs.impaxee.plugin;

public enum PluginReusability {
    REUSE_ALLOWED,
    REUSE_DISALLOWED,
    ABORT_DISPLAY_SET_CHANGE
}
