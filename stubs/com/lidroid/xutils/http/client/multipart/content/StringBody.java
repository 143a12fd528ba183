/* Stand-in for xUtils 2's StringBody: a text field of a MultipartEntity, sent as UTF-8. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringBody extends ContentBody {

    private final String text;

    public StringBody(String text) {
        this.text = text;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getContentType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
