/*
 * Turns a string into a salted, reversible byte form and back. encode reverses the UTF-8 bytes,
 * writes a six-byte header of random bytes with an XOR checksum at index 3, XORs each payload byte
 * with a cycled salt byte and that checksum, then chains every byte with the previous output and
 * its index; decode undoes these steps in reverse order and needs the same salt.
 */
package info.bramevik.framework.helper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public abstract class NHelperEncryption {

    public static byte[]   encode(String text,String salt)  throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        byte[] passwordBytes = salt.getBytes();
        // Output is six bytes longer than the UTF-8 input, e.g. 5 bytes in, 11 out.
        byte[] encryptedBytes = new byte[bytes.length + 6];

        for (int i = 0; i < bytes.length / 2; i++) {
            byte temp = bytes[i];
            bytes[i] = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = temp;
        }

        // randomInt(10, 120) gives 10 to 120 inclusive; index 3 is skipped because it holds the
        // checksum.
        for (int i = 0; i < 3; i++) encryptedBytes[i] = (byte)(randomInt(10, 120%256));
        for (int i = 4; i < 6; i++) encryptedBytes[i] = (byte)(randomInt(10, 120%256));

        int checksum = 0;
        for (int b : bytes) checksum ^= b;
        encryptedBytes[3] = (byte) checksum;

        int passIndex = 0;
        for (int i = 0; i < bytes.length; i++) {
            // An empty salt throws ArrayIndexOutOfBoundsException here whenever the text is not
            // empty.
            int temp = (passwordBytes[passIndex] ^ checksum);
            passIndex++;
            if (passIndex >= passwordBytes.length) passIndex = 0;
            encryptedBytes[i + 6] = (byte)((temp ^ bytes[i])%256);
        }

        // Each output byte is chained with the previous output byte and its index
        int chain = 0;
        for (int i = 0; i < encryptedBytes.length; i++) {
            // Output i is the XOR of bytes 0..i and indices 0..i, so decode gets byte i back as
            // out[i-1] ^ out[i] ^ i.
            chain = chain ^ encryptedBytes[i] ^ i;
            encryptedBytes[i] = (byte) chain;
        }

        return encryptedBytes;
    }

    public static String decode(byte[] encryptedBytes, String salt){
        encryptedBytes = encryptedBytes.clone();
        byte[] passwordBytes = salt.getBytes();
        // Fewer than six input bytes make this size negative and throw NegativeArraySizeException.
        byte[] decryptedBytes = new byte[encryptedBytes.length - 6];

        int chain = 0;
        for (int i = 0; i < encryptedBytes.length; i++) {
            int temp = encryptedBytes[i];
            // The % 256 leaves the low eight bits unchanged, so past index 255 this still matches
            // encode's unreduced i.
            encryptedBytes[i] = (byte) ((chain ^ encryptedBytes[i] ^ (i % 256))%256);
            chain = temp;
        }

        int checksum = encryptedBytes[3];

        int passIndex = 0;
        for (int i = 0; i < decryptedBytes.length; i++) {
            int temp = (passwordBytes[passIndex] ^ checksum);
            passIndex++;
            if (passIndex >= passwordBytes.length) passIndex = 0;
            decryptedBytes[i] = (byte) ((temp ^ encryptedBytes[i + 6])%256);
        }

        for (int i = 0; i < decryptedBytes.length / 2; i++) {
            byte temp = decryptedBytes[i];
            decryptedBytes[i] = decryptedBytes[decryptedBytes.length - i - 1];
            decryptedBytes[decryptedBytes.length - i - 1] = temp;
        }
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }

    private static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }
}
