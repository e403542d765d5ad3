/*
 * Holds one word group of a line: literal prefix and postfix text around an optional substitute,
 * plus presentation settings. These settings are a font, a rendering mode, a decimal format, a
 * maximum length, a level of detail and an optional substitute evaluation. The copy constructor
 * copies the font and the evaluation into new objects and shares the strings and remaining values.
 * toString gives a compact text preview of the group.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupRenderedAs;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

public class Wordgroup extends AbstractIntermediateXMLElement {

  private Font font;

  private String prefix;

  private String substitute;

  private String postfix;

  private WordgroupRenderedAs renderedAs;

  private String decimalFormat;

  /**
   * Kept as text exactly as set; nothing here parses or enforces it as a number.
   */
  private String maxlength;

  private LevelOfDetail levelOfDetail;

  private SubstituteEvaluation substituteEvaluation;

  public Wordgroup() {
    // Level of detail starts unset (null), like every other field of a new group.
    levelOfDetail = null;
  }

  public Wordgroup(Wordgroup otherWordgroup) {
    super();

    if (otherWordgroup.font != null) {
      this.font = new Font(otherWordgroup.font);
    }
    this.prefix = otherWordgroup.prefix;
    this.substitute = otherWordgroup.substitute;
    this.postfix = otherWordgroup.postfix;
    this.renderedAs = otherWordgroup.renderedAs;
    this.decimalFormat = otherWordgroup.decimalFormat;
    this.maxlength = otherWordgroup.maxlength;
    this.levelOfDetail = otherWordgroup.levelOfDetail;
    // Copied through SubstituteEvaluation's copy constructor so the two groups do not share an
    // argument list; null stays null.
    this.substituteEvaluation = otherWordgroup.substituteEvaluation != null ? new SubstituteEvaluation(otherWordgroup.substituteEvaluation) : null;
  }

  public String getMaxlength() {
    return maxlength;
  }

  public void setMaxlength(String maxlength) {
    this.maxlength = maxlength;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getSubstitute() {
    return substitute;
  }

  public void setSubstitute(String substitute) {
    this.substitute = substitute;
  }

  public String getPostfix() {
    return postfix;
  }

  public void setPostfix(String postfix) {
    this.postfix = postfix;
  }

  public WordgroupRenderedAs getRenderedAs() {
    return renderedAs;
  }

  public void setRenderedAs(WordgroupRenderedAs renderedAs) {
    this.renderedAs = renderedAs;
  }

  public String getDecimalFormat() {
    return decimalFormat;
  }

  public void setDecimalFormat(String decimalFormat) {
    this.decimalFormat = decimalFormat;
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(50);

    if (prefix != null && prefix.length() > 0) {
      result.append(prefix);
    }
    if (substitute != null && substitute.length() > 0) {
      // The angle brackets appear only when a substitute is present, setting it apart from the
      // literal prefix and postfix text.
      result.append("<");
      result.append(substitute);
      result.append(">");
    }
    if (postfix != null && postfix.length() > 0) {
      result.append(postfix);
    }

    return result.toString();
  }

  public LevelOfDetail getLevelOfDetail() {
    return levelOfDetail;
  }

  public void setLevelOfDetail(LevelOfDetail levelOfDetail) {
    this.levelOfDetail = levelOfDetail;
  }

  public void setSubstituteEvaluation(SubstituteEvaluation substituteEvaluation) {
    this.substituteEvaluation = substituteEvaluation;
  }

  public SubstituteEvaluation getSubstituteEvaluation() {
    return substituteEvaluation;
  }

}
