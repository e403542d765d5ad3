/*
 * Marker type with no members, used to tag items with a group.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

public interface ITimeTableItemGroup {
}
