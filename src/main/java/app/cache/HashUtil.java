/*
 * Turns a string into the lowercase hex MD5 of its UTF-8 bytes, the form DiskCache uses as keys;
 * if MD5 is unavailable it falls back to String.hashCode written in decimal.
 */
package app.cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static String md5(String s) {
        try {
            byte[] bytesOfMessage = s.getBytes(Charset.forName("UTF-8"));

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);

            StringBuilder sb = new StringBuilder();
            for (byte aThedigest : thedigest) {
                // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps exactly two with
                // any leading zero: byte 0x0a gives "10a", kept as "0a".
                sb.append(Integer.toHexString(aThedigest & 0xff | 0x0100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return s.hashCode() + "";
        }

    }
}
