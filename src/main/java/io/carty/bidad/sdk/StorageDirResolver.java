/*
 * Chooses a directory for cached files by trying three places in order. First is the app-specific
 * external files directory, from API 18 on. Next is a package-named folder at the root of shared
 * external storage, used only when WRITE_EXTERNAL_STORAGE is granted and more than 30 MB are free.
 * Last is the internal files directory. Each external candidate is tested by creating and then
 * removing a randomly named subdirectory, so a directory that can be named but not written is
 * never returned.
 */
package io.carty.bidad.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.UUID;

public abstract class StorageDirResolver {

    public static File resolveCacheDir(Context context) {
        File cacheDir = null;
        // Below API 18 this step is skipped and the search starts with shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                File fileRoot = context.getExternalFilesDir(null);
                if (fileRoot != null) {
                    // probe that the directory is writable
                    File probe = new File(fileRoot, UUID.randomUUID() + "");
                    if (probe.exists()) {
                        probe.delete();
                    }
                    // Only a successful mkdirs proves the root is writable. The probe is removed
                    // at once so only the root is returned; if mkdirs fails, cacheDir stays null
                    // and the next candidate is tried.
                    if (probe.mkdirs()) {
                        probe.delete();
                        cacheDir = fileRoot.getAbsoluteFile();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (cacheDir != null) {
                return cacheDir;
            }
        }
        if (cacheDir == null && null != context) {
            // Starts at -1 (PERMISSION_DENIED), so a failed permission query counts as not
            // granted.
            int permission = PackageManager.PERMISSION_DENIED;
            try {
                permission = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            /*
               If we do not have required permissions, then we can not perform operations on
               the external storage directory
             */
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // The folder is the external storage root plus the package name, for example
                // /storage/emulated/0/com.example.app. It is probed the same way as the first
                // candidate.
                String extendDir = Environment.getExternalStorageDirectory().getPath() +
                        File.separator + context.getPackageName();
                File fileRoot = new File(extendDir);
                cacheDir = null;
                File probe = new File(fileRoot, UUID.randomUUID() + "");
                if (probe.exists()) {
                    probe.delete();
                }
                if (probe.mkdirs()) {
                    probe.delete();
                    cacheDir = fileRoot.getAbsoluteFile();
                }
                long availableBytes;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    try {
                        File externalStorageDirectory = Environment.getExternalStorageDirectory();
                        StatFs fs = new StatFs(externalStorageDirectory.getPath());
                        long blockSize = fs.getBlockSize();
                        // Free space is available blocks times block size. For example, 10,000 ×
                        // 4,096 = 40,960,000 bytes, about 39 MB, which passes the limit below.
                        // Unmounted storage or any exception or error counts as zero.
                        availableBytes = fs.getAvailableBlocks() * blockSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                        availableBytes = 0L;
                    } catch (Error e) {
                        availableBytes = 0L;
                    }
                } else {
                    availableBytes = 0L;
                }
                // require more than 30 MB of free external space
                if (availableBytes <= 31457280L) {
                    // 31457280 is 30 × 1024 × 1024. A candidate with exactly that much space or
                    // less is dropped even if its probe succeeded.
                    cacheDir = null;
                }
            }
        }
        // Last resort when both external candidates were rejected: the app's internal files
        // directory.
        if (cacheDir == null) {
            cacheDir = context.getFilesDir().getAbsoluteFile();
        }
        return cacheDir;
    }
}
