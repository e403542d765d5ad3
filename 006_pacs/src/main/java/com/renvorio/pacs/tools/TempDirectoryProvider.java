/*
 * At class load this creates one directory per process inside a fixed folder under the JVM temp
 * directory, after deleting older sibling directories that no live process holds. Ownership is
 * marked by an exclusive lock on a file named "lock" inside the directory, which other processes
 * test before deleting. A shutdown hook releases that lock and removes the directory. The
 * temp-file and temp-directory methods place their results inside this directory, and any failure
 * to create it during class initialization surfaces as a RuntimeException.
 */
package com.renvorio.pacs.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;

import org.apache.log4j.Logger;

public class TempDirectoryProvider {
	private static final Logger log = Logger.getLogger(TempDirectoryProvider.class);

	private static final String JAVA_TEMP_IO = "java.io.tmpdir";
	private static final String LOCKFILE_NAME = "lock";
	private static Path temporaryDirectory;
	static{
		Path tempDirectoryParentPath = Paths.get(System.getProperty(JAVA_TEMP_IO), "DCLITemp");
		try {
			tempDirectoryParentPath = Files.createDirectories(tempDirectoryParentPath);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Cleanup runs before this process creates its own directory, so it can never delete it.
		cleanupOldTemporaryDirectories(tempDirectoryParentPath);
		final FileLock lock;
		final OutputStream lockFileOut;
		try {
			temporaryDirectory = Files.createTempDirectory(tempDirectoryParentPath, null);
			final Path lockFile = temporaryDirectory.resolve(LOCKFILE_NAME);
			lockFileOut = Files.newOutputStream(lockFile);
			// The exclusive lock stays held until the shutdown hook, so a cleanup by another
			// process sees this directory as in use.
			lock = openFileChannel(lockFile).lock();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					lock.release();
					lockFileOut.close();
				} catch (IOException e) {
					//ignore
				}
				FileUtil.remove(temporaryDirectory.toFile());
			}
		}));
	}
	private static void cleanupOldTemporaryDirectories(Path tempDirectoryParentPath){
		try (DirectoryStream<Path> tempDirectories = Files.newDirectoryStream(tempDirectoryParentPath)){
			for(Path oldTempDirectory : tempDirectories){
				if(Files.isDirectory(oldTempDirectory)){
					final File oldTempDirectoryAsFile = oldTempDirectory.toFile();
					// Directories modified within the last 60,000 ms are skipped, which protects a
					// directory whose owner has not yet taken its lock.
					final long tempDirectoryMinimumAge = 60 * 1000;
					if(oldTempDirectoryAsFile.lastModified() > System.currentTimeMillis() - tempDirectoryMinimumAge){
						continue;
					}
					boolean isInUse = false;
					final Path lockFilePath = oldTempDirectory.resolve(LOCKFILE_NAME);
					final File lockFile = lockFilePath.toFile();
					if(lockFile.exists()){
						// tryLock returns null when another process holds the lock; a directory
						// without a lock file counts as unused.
						final FileLock fileLock = openFileChannel(lockFilePath).tryLock();
						if(fileLock == null){
							isInUse = true;
						} else {
							fileLock.release();
						}
					}
					if(!isInUse){
						FileUtil.remove(oldTempDirectoryAsFile);
					}
				}
			}
		} catch(IOException e){
			log.error("Error deleting old temp directories", e); //$NON-NLS-1$
		}
	}
	/**
	 * The channel must be writable because FileChannel.lock takes an exclusive lock.
	 */
	private static FileChannel openFileChannel(Path path) throws IOException{
		return FileChannel.open(path, EnumSet.of(StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE));
	}
	public static Path createTempDirectory(String prefix) throws IOException{
		return Files.createTempDirectory(temporaryDirectory, prefix);
	}

	public static String getDesktopType(){
		return System.getProperty("form", "diagnostic.desktop");
	}
	
	/**
	 * This method creates a temp file in the temp-directory of the application.
	 * 
	 * @param prefix
	 *            The prefix string used in naming the file.
	 * @param suffix
	 *            The suffix string used in naming the file.
	 * @return The file.
	 * @throws IOException
	 */
	public static File createTemporaryFile(String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix, temporaryDirectory.toFile());
	}
}
