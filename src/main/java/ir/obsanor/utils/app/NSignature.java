/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate as colon-separated
 * uppercase hex. getSignatureKey appends ",0" to that fingerprint. It passes the result to
 * HelperSecurity.encrypt with the signature_key resource after decodeBase64.
 */
package ir.obsanor.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.utils.HelperSecurity;
import ir.obsanor.utils.Utills;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class NSignature {

    private Context context;

    public NSignature(Context context) {

        this.context = context;
    }


    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept
     * and single digits are zero-padded. For example, {0x0A, (byte)0xF3} gives "ffffff f3" trimmed
     * to "F3", so the result is "0A:F3".
     */
    private static String bytesToColonHex(byte[] bytes) {
        StringBuilder str = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                hex = "0" + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            str.append(hex.toUpperCase());
            if (i < (bytes.length - 1)) {
                str.append(':');
            }
        }

        return str.toString();
    }

    public String getSignatureKey() {
        // If getCertificateSha1 returns null, the concatenation yields "null,0". The leading ""
        // turns a null encrypt result into the text "null".
        return "" + HelperSecurity.encrypt(context, getCertificateSha1()
                + ",0", Utills.decodeBase64(context.getResources().getString(R.string.signature_key)));
    }

    /**
     * Returns null when any certificate step fails, because those inner failures are caught and
     * exportedKey stays null. It returns "" only when the outer block throws, such as when
     * ApplicationLoader.encryptionKey is null.
     */
    public String getCertificateSha1() {
        try {
            byte[] thekey = ApplicationLoader.encryptionKey.getBytes("UTF-8");
            byte[] bytesData = ApplicationLoader.encryptionKey.getBytes();

            String exportedKey = null;

            PackageInfo packageInfo;
            try {
                // Only signatures[0] is hashed. An empty array throws inside this try and leads to
                // a null result.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                byte[] cert = packageInfo.signatures[0].toByteArray();
                InputStream input = new ByteArrayInputStream(cert);

                CertificateFactory cf = null;
                try {
                    cf = CertificateFactory.getInstance("X509");
                    X509Certificate c = null;
                    try {
                        c = (X509Certificate) cf.generateCertificate(input);
                        try {
                            MessageDigest md = MessageDigest.getInstance("SHA1");
                            // The digest covers the whole DER-encoded certificate from getEncoded,
                            // not just its public key. That gives the usual certificate SHA-1
                            // fingerprint.
                            byte[] publicKey = md.digest(c.getEncoded());

                            exportedKey = bytesToColonHex(publicKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            byte[] xor = new byte[thekey.length + 8];

            byte temp;
            for (int i = 0; i < thekey.length / 2; i++) {
                temp = thekey[i];
                thekey[i] = thekey[thekey.length - i - 1];
                thekey[thekey.length - i - 1] = temp;
            }
            // scrambles the key copy in place; the result is not used
            byte b1, b2;
            byte last = 0;
            for (int i = 0; i < thekey.length; i++) {
                b1 = thekey[i];
                b2 = last;

                int mixed = b2 ^ b1 ^ i;

                last = b1;
                thekey[i] = (byte) (mixed % 256);

            }
            return exportedKey;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
