/*
 * Picks a directory for SDK files by trying, in order, the app-specific external files directory,
 * a folder named after the package on shared external storage, and internal app storage. Each
 * external candidate is accepted only after a random UUID subdirectory is created inside it and
 * deleted again. The shared-storage candidate also needs the WRITE_EXTERNAL_STORAGE permission and
 * more than 30 MB free. For a non-null context the result is never null, since internal storage is
 * the final fallback.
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

public abstract class StorageDirs {

    public static File getStorageDirectory(Context context) {
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            try {
                // Returns null when external storage is unavailable, which leaves file null and
                // moves on to the next candidate.
                File storageDirectory = context.getExternalFilesDir(null);
                if (storageDirectory != null) {
                    // Probe writability by creating and removing a temporary directory
                    File mkdirDir = new File(storageDirectory,
                            UUID.randomUUID() + "");
                    if (mkdirDir.exists()) {
                        mkdirDir.delete();
                    }
                    // mkdirs() returns true only when it actually created the directory, so
                    // success proves the location is writable.
                    if (mkdirDir.mkdirs()) {
                        mkdirDir.delete();
                        file = storageDirectory.getAbsoluteFile();
                    } else {
                        file = null;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // On success returns early; on a failed probe, an exception, or API below 18 it falls
            // through.
            if (file != null) {
                return file;
            }
        }

        if (file == null && context != null) {
            // Starts as denied, so a failing permission check skips shared storage.
            int permission = PackageManager.PERMISSION_DENIED;
            try {
                permission = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // Yields "<external storage root>/<package name>".
                String pathStr = Environment.getExternalStorageDirectory().getPath() +
                        File.separator +
                        context.getPackageName();
                File storageRoot = new File(pathStr);

                File mkdirDir = new File(storageRoot,
                        UUID.randomUUID() + "");
                if (mkdirDir.exists()) {
                    mkdirDir.delete();
                }
                // mkdirs() also creates storageRoot as the parent, so the root exists after a
                // successful probe.
                if (mkdirDir.mkdirs()) {
                    mkdirDir.delete();
                    file = storageRoot.getAbsoluteFile();
                }
                // More than 30MB
                long resultSize = 0;
                boolean canWrite = false;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断sd卡是否存在
                    try {
                        File path = Environment.getExternalStorageDirectory();//取得sdcard文件路径
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        // Both values are widened to long before multiplying: 4096-byte blocks ×
                        // 10,000 free = 40,960,000 bytes.
                        resultSize = blockSize * availableBlocks;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error error) {
                    }
                }
                // 30 * 1024 * 1024 = 31,457,280 bytes; a failed StatFs leaves resultSize at 0,
                // which counts as too little space.
                if (resultSize > 30 * 1024 * 1024) {
                    canWrite = true;
                }
                if (!canWrite) {
                    // Rejects the shared folder even when its probe succeeded.
                    file = null;
                }
            }

        }

        if (file == null) {
            // Internal storage fallback; a null context throws here.
            file = new File(context.getFilesDir().getAbsoluteFile().getAbsolutePath());
        }

        return file;
    }
}
