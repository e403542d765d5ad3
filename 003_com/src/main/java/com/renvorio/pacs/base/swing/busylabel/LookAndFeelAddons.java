package com.renvorio.pacs.base.swing.busylabel;

import com.renvorio.pacs.base.swing.busylabel.plaf.BusyLabelUI;
import com.renvorio.pacs.base.swing.busylabel.plaf.basic.BasicLookAndFeelAddons;
import com.renvorio.pacs.base.swing.busylabel.plaf.linux.LinuxLookAndFeelAddons;
import com.renvorio.pacs.base.swing.busylabel.plaf.macosx.MacOSXLookAndFeelAddons;
import com.renvorio.pacs.base.swing.busylabel.plaf.motif.MotifLookAndFeelAddons;
import com.renvorio.pacs.base.swing.busylabel.plaf.nimbus.NimbusLookAndFeelAddons;
import com.renvorio.pacs.base.swing.busylabel.plaf.windows.WindowsClassicLookAndFeelAddons;
import com.renvorio.pacs.base.swing.busylabel.plaf.windows.WindowsLookAndFeelAddons;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * The addons of a look and feel: the look and feel specific parts (busy painter, delay) the
 * components of this package use. {@link #getAddon()} gives the addons matching the installed look
 * and feel.
 */
public abstract class LookAndFeelAddons implements BusyLabelUI
{

  private static LookAndFeelAddons currentAddon;

  private static LookAndFeel addonLookAndFeel;

  /**
   * @return the addons of the installed look and feel; they are chosen again when the look and
   *         feel changes
   */
  public static synchronized LookAndFeelAddons getAddon()
  {
    // Synchronized, so concurrent callers do not create two addons for one change.
    LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
    // Compared by identity, so a newly installed look and feel, even of the same class, gets new
    // addons.
    if (currentAddon == null || lookAndFeel != addonLookAndFeel)
    {
      currentAddon = createAddon(lookAndFeel);
      addonLookAndFeel = lookAndFeel;
    }
    return currentAddon;
  }

  private static LookAndFeelAddons createAddon(LookAndFeel lookAndFeel)
  {
    // A match in either the ID or the class name counts; a null look and feel falls through to the
    // basic addons.
    String id = lookAndFeel == null ? "" : lookAndFeel.getID() + " " + lookAndFeel.getClass().getName(); //$NON-NLS-1$
    // WindowsClassic must be tested before Windows, because every id containing the first also
    // contains the second.
    if (id.contains("WindowsClassic")) //$NON-NLS-1$
    {
      return new WindowsClassicLookAndFeelAddons();
    }
    if (id.contains("Windows")) //$NON-NLS-1$
    {
      return new WindowsLookAndFeelAddons();
    }
    if (id.contains("Nimbus")) //$NON-NLS-1$
    {
      return new NimbusLookAndFeelAddons();
    }
    if (id.contains("Motif")) //$NON-NLS-1$
    {
      return new MotifLookAndFeelAddons();
    }
    if (id.contains("Aqua") || id.contains("Mac")) //$NON-NLS-1$ //$NON-NLS-2$
    {
      return new MacOSXLookAndFeelAddons();
    }
    if (id.contains("GTK")) //$NON-NLS-1$
    {
      return new LinuxLookAndFeelAddons();
    }
    // The fallback for any look and feel not matched above.
    return new BasicLookAndFeelAddons();
  }
}
