/*
 * Represents a print target that checks whether it can handle an IFormat, exposes its page size
 * and offers a Swing editor. It also stores its settings in an IConfigurationProvider. Previews
 * are built one page at a time through createPagePreview with a listener. Printing returns an
 * IBackgroundTask and is given a CancelableCollector.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.util.CancelableCollector;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;

import javax.swing.JComponent;

public interface IPrinter {

    String toString();

    String getCompleteSetting();

    boolean checkFormat(IFormat format);

    JComponent getUI();

    void initFromConfig(IConfigurationProvider provider);

    void saveToConfig(IConfigurationProvider provider);

    void registerListener(IPrintConfigurationListener listener);

    PageSetting getPageSetting();

    /**
     * pageNr selects which page of the format the returned context renders; progress goes to the
     * listener.
     */
    IPrintContext createPagePreview(IFormat format, IPrintSetting settings, int pageNr,
            IPrintContextListener listener);

    IBackgroundTask print(IFormat format, IPrintSetting settings, CancelableCollector collector);

    String getName();
}
