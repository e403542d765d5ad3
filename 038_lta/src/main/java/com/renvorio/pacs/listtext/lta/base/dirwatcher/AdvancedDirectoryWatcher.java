/*
 * Plugs AdvancedDirectoryScanner into the generic watcher base. Every scanner is built with an
 * initial scan of its directory, and nothing happens when one is added.
 */
package com.renvorio.pacs.listtext.lta.base.dirwatcher;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.listtext.integration.dirwatcher.AbstractDirectoryWatcher;

import java.io.IOException;

public class AdvancedDirectoryWatcher extends AbstractDirectoryWatcher<AdvancedDirectoryScanner> {

    @Override
    protected AdvancedDirectoryScanner createDirectoryScanner(
            String directory, IDirectoryWatcher.WatcherAction action, IDirectoryWatcherListener listener,
            ISendNode target)
            throws IOException {
        return new AdvancedDirectoryScanner(directory, listener, action, target, true);
    }

    @Override
    protected void notifyDirectoryScannerAdded(AdvancedDirectoryScanner scanner) {
        // not required
    }

    @Override
    protected void notifyDirectoryScannerRemoved(AdvancedDirectoryScanner scanner) {
        // Removal must cancel the scanner; otherwise its watch thread, timer and key registration
        // go on running.
        scanner.cancel();
    }
}
