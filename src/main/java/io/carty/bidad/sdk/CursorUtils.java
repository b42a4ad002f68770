/*
 * Closes a Cursor that may be null and swallows any Throwable from close, so it is suitable for
 * finally blocks.
 */
package io.carty.bidad.sdk;

import android.database.Cursor;

public abstract class CursorUtils {
    public static void closeCursor( Cursor cursor ) {
        if ( null != cursor ) {
            try {
                cursor.close();
            } catch ( Throwable ignored ) {
            }
        }
    }
}
