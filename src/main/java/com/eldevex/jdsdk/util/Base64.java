/*
 * Converts between byte arrays and standard Base64 text that uses the A–Z, a–z, 0–9, + and /
 * alphabet with = padding. encode packs every 3 input bytes into a 24-bit int and emits four 6-bit
 * symbols. It pads a 1- or 2-byte tail and puts a space after every 60 output characters. decode
 * hands the string to decodeToStream, which skips whitespace before each 4-character group, maps
 * each character through decodeChar, and writes up to three bytes per group into a
 * ByteArrayOutputStream.
 */
package com.eldevex.jdsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class providing BASE64 utility functions for the SDK.
 */
public class Base64 {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Returns the 6-bit value of one Base64 character, e.g. 'a' gives 26 and '0' gives 52. '='
     * yields 0 so padding adds no bits, and any other character throws.
     */
    private static int decodeChar(final char c) {
        int index;

        if (c >= 'A' && c <= 'Z')
            index = c - 'A';
        else if (c >= 'a' && c <= 'z')
            index = c - 'a' + 26;
        else if (c >= '0' && c <= '9')
            index = c - '0' + 26 + 26;
        else {
            switch (c) {
                case '+':
                    index = 62;
                    break;
                case '/':
                    index = 63;
                    break;
                case '=':
                    index = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }

        return index;
    }

    public static String encode(final byte[] bytes) {
        int i = 0, b;
        final int length = bytes.length;
        final StringBuffer sb = new StringBuffer(bytes.length * 3 / 2);
        // Number of bytes that form whole 3-byte groups; for length 8 this is 6, which leaves a
        // 2-byte tail for the padding branch below.
        final int eLen = (length / 3) * 3;
        int left = 0;

        while (i < eLen) {
            b = (bytes[i++] & 0xff) << 16 | (bytes[i++] & 0xff) << 8 |
                    (bytes[i++] & 0xff);

            sb.append(ALPHABET[b >> 18 & 0x3f]);
            sb.append(ALPHABET[b >> 12 & 0x3f]);
            sb.append(ALPHABET[b >> 6 & 0x3f]);
            sb.append(ALPHABET[b & 0x3f]);

            // a space after every 15 groups
            if (left++ >= 14) {
                sb.append(" ");
                left = 0;
            }
        }

        // Tail handling, traced for bytes 0x4D 0x61: b is 0x4D6100, whose top three 6-bit fields
        // are 19, 22 and 4, giving "TWE=". An empty array matches neither branch and yields an
        // empty string.
        if (i == length - 2) {
            b = (bytes[i] & 0xff) << 16 | (bytes[i + 1] & 0xff) << 8;
            sb.append(ALPHABET[b >> 18 & 0x3f]);
            sb.append(ALPHABET[b >> 12 & 0x3f]);
            sb.append(ALPHABET[b >> 6 & 0x3f]);
            sb.append("=");
        } else if (i == length - 1) {
            b = (bytes[i] & 0xff) << 16;
            sb.append(ALPHABET[b >> 18 & 0x3f]);
            sb.append(ALPHABET[b >> 12 & 0x3f]);
            sb.append("==");
        }

        return sb.toString();
    }

    private static void decodeToStream(final String str, final OutputStream os) throws IOException {
        int pos = 0, r;

        final int strLen = str.length();

        while (pos < strLen) {
            // Skipping spaces and control characters here lets decode accept the spaces that
            // encode inserts between groups.
            while (pos < strLen && str.charAt(pos) <= ' ')
                ++pos;

            if (pos == strLen)
                break;

            r = (decodeChar(str.charAt(pos + 0)) << 18) +
                (decodeChar(str.charAt(pos + 1)) << 12) +
                (decodeChar(str.charAt(pos + 2)) << 6) +
                 decodeChar(str.charAt(pos + 3));

            os.write(r >> 16 & 0xff);

            // A '=' in the third or fourth position marks the last group, so only one or two bytes
            // are written and decoding stops there.
            if (str.charAt(pos + 2) == '=')
                break;

            os.write(r >> 8 & 0xff);

            if (str.charAt(pos + 3) == '=')
                break;

            os.write(r & 0xff);
            pos += 4;
        }
    }

    public static byte[] decode(final String str) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            decodeToStream(str, os);
        } catch (final IOException e) {
            throw new RuntimeException();
        }

        final byte[] byteArray = os.toByteArray();

        try {
            os.close();
        } catch (final IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }

        return byteArray;
    }
}
