/*
 * Provides a US-ASCII charset constant and a recursive delete that empties a directory tree.
 */
package io.carty.bidad.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * File operations.
 */
public abstract class FileUtil {

    /**
     * US-ASCII charset.
     */
    public static final Charset ASCII_CHARSET = Charset.forName("US-ASCII");

    static {
        // Looks up UTF-8 once; the result is not kept.
        Charset.forName("UTF-8");
    }

    /**
     * Recursively deletes everything in {@code dir}.
     */
    public static void deleteRecursively(File dir) throws IOException {
        // Only the contents are deleted, not dir itself; subdirectories are emptied before being
        // deleted, and the first failure throws with earlier deletions already done. A null
        // listing means dir is not a directory or could not be read.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }
}
