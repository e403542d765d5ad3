package com.renvorio.pacs.impaxee.hanging.impl;

import java.util.ArrayList;

/**
 * A screen within a case, holding the displays shown on it.
 *
 */
@SuppressWarnings("serial")
public class HangingCaseScreen extends ArrayList<HangingCaseDisplay> {

}
