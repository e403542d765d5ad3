package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.listtext.swingx.controls.Messages;

/**
 * implies he possible LookAndFeels of the Impax UI. These names do not have be
 * equal to class names!! {@link #getName()} of the enum will determine the look
 * and feel to use.
 */
public enum ImpaxLookAndFeel {

  NIMBUS_BLUE("nimbus-blue"),

  NIMBUS_GRAY("nimbus-gray"),

  NIMBUS_GREEN("nimbus-green");

  private final String name;

  private ImpaxLookAndFeel(final String name) {
    this.name = name;
  }

  /**
   * Lookup by ordinal position, so reordering the constants changes which theme an index selects;
   * an index outside 0..2 throws ArrayIndexOutOfBoundsException.
   */
  public static ImpaxLookAndFeel valueOf(final int index) throws IndexOutOfBoundsException {
    return values()[index];
  }

  public static String[] stringValues() {
    ImpaxLookAndFeel[] themes = ImpaxLookAndFeel.values();
    String[] stringValues = new String[themes.length];
    for (int i = 0; i < themes.length; i++) {
      stringValues[i] = themes[i].toString();
    }
    return stringValues;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    // The display text is looked up by the constant name (for example
    // "ImpaxLookAndFeel.NIMBUS_BLUE"), not by the theme name passed to the constructor.
    return Messages.getString("ImpaxLookAndFeel." + name());
  }

}
