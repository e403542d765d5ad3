/*
 * Watches one directory through the NIO WatchService and passes files that have settled and for
 * which isDicom returns true to handleNewFiles. When makeScanAtStart is set, the constructor first
 * scans the directory's current files with no age wait, then registers for create and modify
 * events and starts a daemon WatcherThread. That thread gathers the changed paths of each event
 * batch, merges them with any pending WatcherTimerTask, and schedules one task 3500 ms later; the
 * task runs the synchronized performCheck. The set of already-read paths is shared by all scans
 * and pruned after each check. cancel sets a flag before closing the watch service, key and timer,
 * which lets the thread loop end.
 */
package com.renvorio.pacs.listtext.lta.base.dirwatcher;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.listtext.integration.dirwatcher.AbstractDirectoryScanner;
import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

final class AdvancedDirectoryScanner extends AbstractDirectoryScanner {

    private final static ALogger log = ALogger.getLogger(AdvancedDirectoryScanner.class);

    private final Path path;
    private final Timer timer;
    private final WatchService watchService;
    private final WatchKey watchKey;

    // absolute paths of files that have already been scanned
    private Set<String> existing = new HashSet<>();
    /**
     * Holds the one scheduled but not yet started check; the watcher thread replaces it, and the
     * task clears it when it begins to run.
     */
    private volatile WatcherTimerTask task;
    private volatile boolean isCanceling;

    AdvancedDirectoryScanner(
            String dir, IDirectoryWatcherListener listener, IDirectoryWatcher.WatcherAction action,
            ISendNode node, boolean makeScanAtStart) throws IOException {

        super(dir, listener, action, node);
        this.path = Paths.get(dir);
        if (makeScanAtStart) {
            // An interval of 0 skips the age wait, so every existing regular file is read once and
            // its path recorded in existing, which makes later events for it be skipped while it
            // stays.
            scan(Arrays.asList(getFiles()), 0);
        }

        this.timer = new Timer("DirectoryWatcherTimerThread", true);
        this.watchService = FileSystems.getDefault().newWatchService();
        this.watchKey = path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_MODIFY);
        new WatcherThread().start();
    }

    void cancel() {
        isCanceling = true;

        try {
            watchService.close();
        } catch (IOException e) {
            log.error("Failed to close watch service", e);
        }
        watchKey.cancel();
        timer.cancel();
    }

    /**
     * Reads each file at most once per path and returns those that pass isDicom. When scanInterval
     * is positive, files modified within the last scanInterval ms are retried after sleeping
     * scanInterval until none are left. For example, with scanInterval 3500, scanTime 10000 and
     * lastModified 7000, 6500 < 7000, so the file waits another round.
     */
    private List<File> scan(Collection<File> filesToScan, long scanInterval) {
        boolean isLoopingDisabled = scanInterval <= 0;

        Collection<File> filesRemaining = new ArrayList<>(filesToScan);
        List<File> filesFound = new ArrayList<>();

        while (true) {
            Iterable<File> filesToIterate = filesRemaining;
            filesRemaining = new ArrayList<>();

            long scanTime = new Date().getTime();
            for (File el : filesToIterate) {
                // Vanished files and directories are dropped outright, not kept for a retry.
                if (!el.exists() || el.isDirectory()) {
                    continue;
                }

                // A path already recorded is not opened again while its file stays, even if modified;
                // the file is left in place.
                if (existing.contains(el.getAbsolutePath())) {
                    continue;
                }

                // don't consider files without waiting at least a scanInterval after last modification + delta t until now
                if (scanTime - scanInterval < el.lastModified()) {
                    filesRemaining.add(el);
                    if (log.isDebugEnabled()) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Too young file: ").append(el.getName());
                        msg.append(" (").append(scanTime - el.lastModified()).append("ms old)");
                        log.debug(msg.toString());
                    }
                    continue;
                }

                try (BufferedInputStream bis = new BufferedInputStream(Files.newInputStream(el.toPath()))) {
                    boolean isDicomFile = isDicom(bis);
                    // The path is recorded whether or not the file passes isDicom, so files that
                    // fail the check are not read again.
                    existing.add(el.getAbsolutePath());

                    if (isDicomFile) {
                        filesFound.add(el);
                    }
                } catch (Exception e) {
                    // A file that fails to open is neither recorded nor kept for retry, so only a
                    // later event for it brings it back.
                    log.warn("File cannot be opened: " + el.getAbsolutePath(), e);
                }
            }

            // With looping disabled, young files are returned to nobody; the call ends after a
            // single pass.
            if (filesRemaining.isEmpty() || isLoopingDisabled) {
                return filesFound;
            }

            try {
                Thread.sleep(scanInterval);
            } catch (InterruptedException e) {
                // An interrupted sleep does not end the loop; the remaining files are scanned
                // again at once.
                log.debug("interrupted", e);
            }
        }
    }

    /**
     * Holds the monitor across scanning, handing off and pruning. Pruning comes last and removes
     * paths whose files are gone, so a file recreated at the same path is read again later.
     */
    synchronized void performCheck(Collection<File> possibleNewFiles, long scanInterval) {
        List<File> newFiles = scan(possibleNewFiles, scanInterval);
        handleNewFiles(newFiles);
        existing.removeIf(p -> !new File(p).exists());
    }

    @SuppressWarnings("unchecked")
    private static <T> WatchEvent<T> cast(WatchEvent<?> event) {
        return (WatchEvent<T>) event;
    }

    private class WatcherThread extends Thread {
        WatcherThread() throws IOException {
            super("WatchKeyListenerThread");
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
        }

        @Override
        public void run() {

            while (!isCanceling) {
                WatchKey key;
                try {
                    // take blocks until a key is signalled. Once the service is closed it throws
                    // ClosedWatchServiceException, and the loop condition then ends the thread
                    // because cancel set isCanceling first.
                    key = watchService.take();
                } catch (InterruptedException e) {
                    log.warn("Directory watcher thread interrupted.", e);
                    continue;
                } catch (ClosedWatchServiceException e) {
                    log.warn("Directory watcher thread has been closed.");
                    continue;
                }

                if (isCanceling) {
                    break;
                }

                if (!watchKey.equals(key)) {
                    log.warn("Unknown WatchKey: " + key);
                    continue;
                }

                Set<File> modifiedFiles = new HashSet<>();

                // Debounce: the pending task is cancelled and its files are folded into this
                // batch, so a burst of events leads to one check 3500 ms after the last batch.
                WatcherTimerTask pending = task;
                if (pending != null) {
                    pending.cancel();
                    modifiedFiles.addAll(pending.files);
                    task = null;
                }

                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();

                    // Events were lost, so every file in the directory is checked again.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Watch event overflow, need to check ALL files in '").append(getDirectoryPath()).append("' ...");
                        log.warn(msg.toString());
                        for (File file : getFiles()) {
                            modifiedFiles.add(file);
                        }
                        continue;
                    }

                    WatchEvent<Path> ev = cast(event);
                    // The event context is relative to the watched directory and must be resolved
                    // against it.
                    modifiedFiles.add(path.resolve(ev.context()).toFile());
                }

                if (!isCanceling && !modifiedFiles.isEmpty()) {
                    task = new WatcherTimerTask(modifiedFiles);
                    timer.schedule(task, 3500);
                }

                // reset re-arms the key for further events; a false result means the key is no
                // longer valid, and the thread stops for good.
                if (!key.reset()) {
                    log.warn("Watch key no longer valid, aborting: " + AdvancedDirectoryScanner.this);
                    break;
                }
            }
        }
    }

    private class WatcherTimerTask extends TimerTask {
        final Collection<File> files;

        public WatcherTimerTask(Collection<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            // The field is cleared before the check, so the watcher thread no longer cancels or
            // folds in a task that is already running.
            task = null;
            // Passing 3500 makes files still being written wait until they have been unchanged for
            // that long.
            performCheck(files, 3500);
        }
    }
}
