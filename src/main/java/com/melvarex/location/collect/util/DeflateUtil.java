/*
 * Converts strings to zlib-format deflate bytes and back using in-memory streams. compress encodes
 * the string in the given charset and deflates it, decompress inflates a byte array, and
 * decompressToString adds charset decoding on top of decompress. Null or empty input gives null at
 * every entry point, and stream or charset failures are logged through SWLog instead of thrown.
 */
package com.melvarex.location.collect.util;

import com.melvarex.x.log.SWLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DeflateUtil {
    public static final String CHARSET_UTF8 = "UTF-8";

    public static byte[] compress(String data, String charsetName) {
        if (data != null && data.length() != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DeflaterOutputStream dos = null;

            try {
                dos = new DeflaterOutputStream(out);
                // An unknown charset name or a write error is caught below, and the bytes the
                // stream holds after close are still returned instead of null.
                dos.write(data.getBytes(charsetName));
            } catch (Exception e) {
                SWLog.tag("e").w(e, "deflater compress fail 1");
            } finally {
                // Closing finishes the deflate stream and flushes its final block into out, and
                // this finally block runs before toByteArray, so the returned array is complete.
                try {
                    if (dos != null) {
                        dos.close();
                    }
                } catch (IOException e) {
                    SWLog.tag("e").w(e, "deflater compress fail 2");
                }

            }

            return out.toByteArray();
        } else {
            return null;
        }
    }

    public static byte[] compress(String data) {
        return compress(data, CHARSET_UTF8);
    }

    public static byte[] decompress(byte[] data) {
        if (data != null && data.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            InflaterInputStream iis = null;

            try {
                iis = new InflaterInputStream(is);

                int size;
                // Reads 512-byte chunks until read returns -1; for corrupt or truncated input the
                // error is logged and the bytes inflated so far are returned.
                byte[] buffer = new byte[512];
                while((size = iis.read(buffer)) >= 0) {
                    out.write(buffer, 0, size);
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "deflater uncompress fail 1");
            } finally {
                try {
                    if (iis != null) {
                        iis.close();
                    }
                } catch (IOException e) {
                    SWLog.tag("e").w(e, "deflater uncompress fail 2");
                }

            }

            return out.toByteArray();
        } else {
            return null;
        }
    }

    public static String decompressToString(byte[] data, String charsetName) {
        if (data != null && data.length != 0) {
            String decompressed = null;
            byte[] bytes = decompress(data);

            try {
                // When inflation yields no bytes, the method returns null instead of an empty
                // string.
                if (null != bytes && bytes.length > 0) {
                    decompressed = new String(bytes, charsetName);
                }
            } catch (UnsupportedEncodingException e) {
                SWLog.tag("e").w(e, "deflater uncompress fail");
            }

            return decompressed;
        } else {
            return null;
        }
    }

    public static String decompressToUtf8(byte[] data) {
        return decompressToString(data, CHARSET_UTF8);
    }
}
