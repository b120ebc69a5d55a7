/*
 * Drains an InputStream into a byte array through a 4096-byte buffer, appending each chunk until
 * read returns -1; the stream is left open for the caller to close.
 */
package com.renvozo.libmt3dface.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MTFace3DUtils {
    /**
     * Reads the stream to its end. An IOException is passed on to the caller.
     */
    public static byte[] toByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read may return fewer bytes than the buffer holds, so only count bytes are copied on
        // each pass.
        while((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }

        return out.toByteArray();
    }
}
