package com.renvorio.pacs.impaxee.splitsort.model.xml;

/**
 * Conditional sort of display sets
 */
public class ConditionalSortDisplaySetsCriterion extends AbstractConditionalSortCriterion {
}
