// Stand-in for xUtils 2 (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** A multipart/form-data body: its parts in the order they were added. */
public class MultipartEntity {
    private final List<FormBodyPart> parts = new ArrayList<FormBodyPart>();
    /**
     * The library's entity draws a random boundary of letters and digits, while this stub builds
     * it from the nanosecond clock in hex.
     */
    private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());

    public void addPart(String name, ContentBody body) {
        addPart(new FormBodyPart(name, body));
    }

    public void addPart(FormBodyPart part) {
        parts.add(part);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (FormBodyPart part : parts) {
            ContentBody body = part.getBody();
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"');
            if (body.getFilename() != null) {
                head.append("; filename=\"").append(body.getFilename()).append('"');
            }
            head.append("\r\nContent-Type: ").append(body.getMimeType()).append("\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            body.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
