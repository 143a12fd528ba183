/* Stand-in for xUtils 2's FileBody: a file part of a MultipartEntity, with its mime type. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams the file's bytes as the part body, 8 KB at a time, and names the part after the file.
 */
public class FileBody extends ContentBody {

    private final File file;
    private final String mimeType;

    public FileBody(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    @Override
    public String getFilename() {
        return file.getName();
    }

    @Override
    public String getContentType() {
        return mimeType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
