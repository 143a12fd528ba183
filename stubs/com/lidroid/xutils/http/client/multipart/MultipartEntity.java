/*
 * Stand-in for xUtils 2's MultipartEntity: a multipart/form-data body with the given boundary;
 * part headers are written in the given charset.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultipartEntity {

    private final String boundary;
    private final Charset charset;
    private final List<String> names = new ArrayList<String>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();

    /**
     * The mode argument is ignored, and every part gets the same Content-Disposition and
     * Content-Type headers, whereas xUtils chooses the part headers by mode.
     */
    public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        this.boundary = boundary;
        this.charset = charset;
    }

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < names.size(); i++) {
            ContentBody body = bodies.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            if (body.getFilename() != null) {
                head.append("; filename=\"").append(body.getFilename()).append('"');
            }
            head.append("\r\nContent-Type: ").append(body.getContentType()).append("\r\n\r\n");
            out.write(head.toString().getBytes(charset));
            body.writeTo(out);
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }
}
