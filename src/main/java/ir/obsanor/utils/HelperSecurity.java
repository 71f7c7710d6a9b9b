/*
 * Encrypts a string with javax.crypto under a caller-supplied key and returns the ciphertext as
 * Base64 text. The key algorithm and the cipher transformation names come from string resources,
 * Base64-decoded by Utills before use.
 */
package ir.obsanor.utils;

import android.content.Context;

import ir.obsanor.core.ApplicationLoader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public abstract class HelperSecurity {

    /**
     * On any exception the stack trace is printed and swallowed, and keyLast is still null when it
     * reaches encodeBase64.
     */
    public static String encrypt(Context context, String jsonBody, String encryptionKey) {
        byte[] keyLast = null;
        try {
            byte[] keyStart = ApplicationLoader.encryptionKey.getBytes("UTF-8");
            ApplicationLoader.encryptionKey.getBytes();

            byte[] keyEnd = new byte[keyStart.length + 8];

            for (int i = 0; i < keyStart.length / 2; i++) {
                byte t = keyStart[i];
                keyStart[i] = keyStart[keyStart.length - i - 1];
                keyStart[keyStart.length - i - 1] = t;
            }

            // The key bytes and, below, the plaintext bytes use the platform default charset; the
            // key's length must suit the decoded algorithm, or init throws.
            SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(), Utills.decodeBase64(context.getString(2131886084)));
            Cipher cipher = Cipher.getInstance(Utills.decodeBase64(context.getString(2131886127)));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            keyLast = cipher.doFinal(jsonBody.getBytes());

            for (int i = 0; i < keyStart.length / 2; i++) {
                byte t = keyStart[i];
                keyStart[i] = keyStart[keyStart.length - i - 1];
                keyStart[keyStart.length - i - 1] = t;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Commons Codec's single-argument encodeBase64 produces unchunked output, with no line
        // breaks.
        String encryptedString = new String(Base64.encodeBase64(keyLast));

        return encryptedString;
    }
}
