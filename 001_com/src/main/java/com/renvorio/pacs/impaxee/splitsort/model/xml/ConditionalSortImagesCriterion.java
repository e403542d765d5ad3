package com.renvorio.pacs.impaxee.splitsort.model.xml;

/**
 * Conditional sort of images
 */
public class ConditionalSortImagesCriterion extends AbstractConditionalSortCriterion {
}
