/*
 * Stand-in helper for the AndBase and xUtils stand-ins (not a class of either library): the one
 * place where request URLs are pointed at the local back-end replacement. When the system
 * property api.base is set (e.g. http://127.0.0.1:PORT), a URL's scheme+host(+port) is replaced by
 * it, path and query kept. AbHttpUtil and HttpUtils open their connections and read their
 * replies through it.
 */
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ApiBase {

    private ApiBase() {
    }

    /** The URL with its scheme+host(+port) replaced by api.base when that property is set. */
    public static String rewrite(String url) {
        String base = System.getProperty("api.base");
        int scheme = url.indexOf("://");
        if (base == null || base.isEmpty() || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        int query = url.indexOf('?', scheme + 3);
        int cut = path < 0 ? query : (query < 0 ? path : Math.min(path, query));
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (cut < 0 ? "" : url.substring(cut));
    }

    /**
     * Opens a connection to the rewritten URL. Characters the app puts raw into its URLs
     * (spaces, Chinese text) are percent-encoded as UTF-8; existing %xx escapes are kept.
     */
    public static HttpURLConnection open(String url, int timeoutMillis) throws IOException {
        String target = rewrite(url);
        StringBuilder sb = new StringBuilder();
        for (byte b : target.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        return conn;
    }

    /** Reads a response stream as UTF-8 text ("" for none). */
    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
