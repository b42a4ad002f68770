/*
 * Converts a URL string to an encoded form. A string that already parses as a URI is returned
 * after a URI-to-URL round trip. One that does not parse is split by java.net.URL and rebuilt with
 * the multi-argument URI constructor, which quotes illegal characters.
 */
package io.carty.bidad.sdk;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

public abstract class UrlEncoder extends HttpURLConnection {
    public static int connectionCount;

    protected UrlEncoder(URL url) {
        super(url);
    }

    public static String encodeUrl(String url) {
        try {
            Preconditions.checkNotNull(url, "Object can not be null.", "");
            try {
                // Only validates, and the decoded value is discarded. A bad escape such as "%zz"
                // raises IllegalArgumentException, which is not caught here and leaves through the
                // outer catch.
                URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                CartyLogger.verbose("Url is improperly encoded: " + url);
                throw new UnsupportedEncodingException("URL is improperly encoded: ".concat(url));
            }
            try {
                new URI(url);
            } catch (URISyntaxException syntaxException) {
                URI encoded;
                try {
                    URL parsedUrl = new URL(url);
                    encoded = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
                } catch (Exception exception) {
                    CartyLogger.verbose("Failed to encode url: " + url);
                    throw exception;
                }
                return encoded.toURL().toString();
            }
            return new URI(url).toURL().toString();
        } catch (Throwable throwable) {
            // Every failure, checked or not, is rethrown unchanged instead of wrapped, so callers
            // see the original exception type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
