/*
 * Static string helpers: a lowercase hex MD5 of bytes, a digits-only test, an empty test, and a
 * parser that turns a query string into a map. The parser sends each key and value through
 * putDecoded for URL-decoding before storing them.
 */
package com.dalvarel.itool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextUtils2 {

    /**
     * The MD5 digest is always 16 bytes. Each byte gives two hex characters, high nibble first, so
     * 0xAB becomes "ab". Returns null if MD5 is unavailable.
     */
    public static String md5Hex (byte[] body) {

        String md5Str = null;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6','7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(body);
            byte digest[] = md.digest();
            char hex[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                // The byte widens to a sign-extended int. The shift followed by "& 0xf" still
                // keeps only the high nibble, even for negative bytes.
                hex[k++] = hexDigits[b >>> 4 & 0xf];
                hex[k++] = hexDigits[b & 0xf];
            }
            md5Str = new String(hex);
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        }
        return md5Str;
    }

    public static boolean isNumeric(String str) {
        if ("".equals(str) || str == null) {
            return false;
        }

        // matches() must cover the whole string, so "123" passes while "12a", "-1" and "1.5" fail.
        // The empty string is rejected above.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }

        return true;
    }

    public static boolean isEmpty(String str) {
        return "".equals(str) || str == null;
    }

    /**
     * Text after "#" is used only when there is no "?", and otherwise the text after the first "?"
     * is used. A lone pair "a=1" gives {a=1}, and "a=1=2" gives null.
     */
    public static HashMap parseQueryString(String q) {

        if (q == null || "".equals(q)) {
            return null;
        }
        if (!q.contains("=")) {
            return null;
        }
        if (q.contains("#") && !q.contains("?")) {
            q = q.substring(q.indexOf("#") + 1);
        }
        if (q.contains("?")) {
            q = q.substring(q.indexOf("?") + 1);

        }
        if (!q.contains("&")) {
            String[] arr = q.split("=");
            HashMap map = null;
            if (arr.length == 2) {
                map = new HashMap();
                putDecoded(map, arr[0], arr[1]);
            }
            return map;
        }

        String[] list = q.split("&");
        if (list == null || list.length == 0) {
            return null;
        }

        HashMap map = new HashMap();
        for (String it : list) {
            if (it == null || "".equals(it)) {
                continue;
            }
            String[] arr = it.split("=");
            // Pieces that do not split into exactly two parts are skipped. In "x=1&flag&y=", split
            // drops the trailing empty part of "y=", so the result is {x=1}.
            if (arr == null || arr.length != 2) {

                continue;
            }
            putDecoded(map, arr[0], arr[1]);
        }
        return map;
    }

    /** Puts the pair, URL-decoded, into the map. */
    private static void putDecoded(HashMap map, String key, String value) {
        try {
            // URLDecoder turns "+" into a space and decodes escapes, so "a%20b+c" becomes "a b c".
            key = URLDecoder.decode(key, "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(TextUtils2.class.getName()).log(Level.SEVERE, null, ex);
        }
        map.put(key, value);
    }
}
