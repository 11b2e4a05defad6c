/*
 * Builds the whole body in memory: add parts in order, send getContentType as the request header,
 * then call writeTo. The boundary is random for each instance, so the header and the body must
 * come from the same object.
 */
package com.evvizo.tiku.until;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * multipart/form-data body: each part is written as it is added, and writeTo copies the parts
 * followed by the closing boundary.
 */
public class MultipartEntity {

    private static final String CRLF = "\r\n";
    /**
     * 32 hex digits from a UUID with the dashes removed, which makes it unlikely to occur inside a
     * part.
     */
    private final String boundary = "----tiku" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    /**
     * A header's value, as the request's Content-Type.
     */
    public static class Header {
        private final String value;

        Header(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public Header getContentType() {
        return new Header("multipart/form-data; boundary=" + boundary);
    }

    public void addTextPart(String name, String value) throws IOException {
        // For name "a" and value "x" this writes the boundary line, two header lines, an empty
        // line and x, each ending in CRLF.
        writeHead("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF);
        parts.write(value.getBytes("UTF-8"));
        parts.write(CRLF.getBytes("UTF-8"));
    }

    public void addFilePart(String name, File file) throws IOException {
        writeHead("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF);
        // The whole file is copied into the in-memory buffer, so memory use grows with the file's
        // size.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                parts.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        parts.write(CRLF.getBytes("UTF-8"));
    }

    private void writeHead(String headers) throws IOException {
        // headers already ends in CRLF, so the extra CRLF makes the empty line that separates a
        // part's headers from its content.
        parts.write(("--" + boundary + CRLF + headers + CRLF).getBytes("UTF-8"));
    }

    public void writeTo(OutputStream out) throws IOException {
        // ByteArrayOutputStream.writeTo leaves the buffer intact, so the same body can be written
        // again. The trailing --boundary-- marks the end of the body.
        parts.writeTo(out);
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
    }
}
