package com.renvorio.pacs.impaxee.splitsort.model.xml;

/**
 * Sort of display sets
 */
public class SortDisplaySetsCriterion extends AbstractConditionalSortCriterion {
}
