/*
 * Five activation modes as plain constants with no behavior.
 */
package com.dordarex.jvision.vis;

public enum ActivationMode
{
DEFAULT,
HANGUP,
AUTOSTART,
SET_LIVE,
MANUAL;
}
