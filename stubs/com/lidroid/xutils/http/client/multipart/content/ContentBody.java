/* Stand-in for xUtils 2's ContentBody: one part's content in a MultipartEntity. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ContentBody {

    /** The part's file name, or null for a plain field. */
    public abstract String getFilename();

    /** The Content-Type header value of the part. */
    public abstract String getContentType();

    public abstract void writeTo(OutputStream out) throws IOException;
}
