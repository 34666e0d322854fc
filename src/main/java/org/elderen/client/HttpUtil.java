/*
 * Fetches a URL with GET and returns the body as text, or null on any failure. Connect and read
 * each time out after 15 s. Callers need only a null check, because errors come back as null
 * rather than exceptions.
 */
package org.elderen.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the push client.
 */
public class HttpUtil {
    private static final int TIMEOUT_MS = 15000;

    /** The response body as UTF-8 text, or null when the request fails or the code is not 200. */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any other status gives null, including 2xx codes such as 204 and error pages that
            // carry a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Runs on every return, including the early null for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
