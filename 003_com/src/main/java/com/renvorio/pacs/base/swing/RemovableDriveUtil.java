package com.renvorio.pacs.base.swing;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.FileUtil;
import com.sun.jna.platform.win32.Kernel32;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

/**
 * Util to check for installed removable drives.
 */
public class RemovableDriveUtil
{
    /**
     * Shared by all static checks; the class holds no per-call state.
     */
    private static FileSystemView fsv = FileSystemView.getFileSystemView();
    /**
     * Drive paths found to be floppy or not removable are cached here for the life of the class
     * and never removed, so a later change of drive type is not seen. The plain HashSet has no
     * locking.
     */
    private static Set<String> drives2ignore = new HashSet<>();

    /**
     * Drive type codes compared with the result of the Windows GetDriveType call.
     */
    private static final int REMOVABLE = 2;
    private static final int CDROM = 5;

    /**
     * Checks if one the installed FileStores is a removable drive.
     *
     * @return <code>true</code> if one of the systems drives is a removable one.
     */
    public static boolean removableDrivesInstalled()
    {
        // Empty drives count here, so a card reader or optical drive with no media still yields
        // true.
        for (Path root : FileSystems.getDefault().getRootDirectories())
        {
            if (isRemovableDrive(root.toFile(), true))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the given drive is a removable drive in the windows "sense". For windows the drive type in general is essential. In general
     * <code>{GetDriveType(c_str)}</code> should return a 2 or 5, regardless of availability, size or if it is mounted (as e.g virtual drive)
     *
     * @param f
     *            Drive (e.g. C:)
     * @return <code>true</code> if this drive is a relatively stable drive type.
     */
    public static boolean isRemovableDrive(File f)
    {
        return isRemovableDrive(f, false);
    }

    /**
     * Checks if the given drive is a removable drive in the windows "sense". For windows the drive type in general is essential. In general
     * <code>{GetDriveType(c_str)}</code> should return a 2 or 5, regardless of availability, size or if it is mounted (as e.g virtual drive)
     *
     * @param f
     *            Drive (e.g. C:)
     * @param includeEmptyDrives Includes drives that are empty in the result
     * @return <code>true</code> if this drive is a relatively stable drive type.
     */
    public static boolean isRemovableDrive(File f, boolean includeEmptyDrives)
    {
        try
        {
            // The path is the cache key, so the same drive given with another path form is checked
            // again.
            if (drives2ignore.contains(f.getAbsolutePath()))
            {
                return false;
            }
            // Floppy drives are never reported as removable and are cached so later checks skip
            // them.
            if (fsv.isFloppyDrive(f))
            {
                drives2ignore.add(f.getAbsolutePath());
                return false;
            }
            try
            {
                int type = Kernel32.INSTANCE.GetDriveType(f.getAbsolutePath());
                if (type != CDROM && type != REMOVABLE)
                {
                    // remember the drive so later checks return early
                    drives2ignore.add(f.getAbsolutePath());
                    return false;
                }
            }
            catch (Error e)
            {
                ALogger.getLogger(RemovableDriveUtil.class).error("Could not detect drive type", e);
            }
            if (includeEmptyDrives)
            {
                return true;
            }
            // Only reached when empty drives are excluded; a missing root counts as no media.
            if (!f.exists())
            {
                return false;
            }
            String name = fsv.getSystemDisplayName(f);
            // An empty display name counts as no usable drive.
            return name.length() > 0;
        }
        catch (Exception e)
        {
            // Any exception while checking is reported as removable, so an unknown drive is listed
            // rather than hidden.
            ALogger.getLogger(FileUtil.class).warn("Could not check Drive", e);
            return true;
        }
    }

}
