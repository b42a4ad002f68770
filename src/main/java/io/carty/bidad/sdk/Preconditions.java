/*
 * Throws a NullPointerException for a null object, with a message formatted from format and args;
 * a bad format is logged and the raw format string is used instead.
 */
package io.carty.bidad.sdk;

import java.util.IllegalFormatException;

public abstract class Preconditions {
    public static void checkNotNull(Object object, String format, Object... args) {
        if (object != null)
            return;
        String errorMessage;
        try {
            errorMessage = String.format(format, args);
        } catch (IllegalFormatException e) {
            errorMessage = "Acme preconditions had a format exception: " + e.getMessage();
            CartyLogger.debug(errorMessage);
            errorMessage = format;
        }
        throw new NullPointerException(errorMessage);
    }
}
