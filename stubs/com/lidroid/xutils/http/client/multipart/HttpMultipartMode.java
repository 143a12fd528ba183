/* Stand-in for xUtils 2's HttpMultipartMode: the multipart style of a MultipartEntity (standard form-data). */
package com.lidroid.xutils.http.client.multipart;

/**
 * Only STRICT here; xUtils also has BROWSER_COMPATIBLE.
 */
public enum HttpMultipartMode {
    STRICT
}
