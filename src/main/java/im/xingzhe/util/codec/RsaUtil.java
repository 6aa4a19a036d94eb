/*
 * Encrypts short texts with a public RSA key and signs content with a private RSA key. Both keys
 * are read from the app settings on every call and decoded from Base64. Results come back as
 * single-line Base64 strings. Any failure in decoding the key, encrypting or signing is printed
 * and turned into null, so callers should test for null rather than catch an exception.
 */
package im.xingzhe.util.codec;

import android.text.TextUtils;
import android.util.Base64;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the account requests: the server's public key (X.509, Base64) and the client's signing
 * key (PKCS#8, Base64) are read from the preferences "rsa_public_key" and "rsa_private_key", which
 * the first commit does not hold. Without a key both calls answer null.
 */
public class RsaUtil {

    /**
     * Null is the fallback when the preference is absent.
     */
    private static String key(String name) {
        return ((BaseSharedPreference) AppSettings.getInstance()).getString(name, null);
    }

    public static String encrypt(String text) {
        String pem = key("rsa_public_key");
        // TextUtils.isEmpty treats null and "" alike, so a missing key skips the crypto entirely.
        if (TextUtils.isEmpty(pem)) {
            return null;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
            // With PKCS#1 v1.5 padding the plaintext can be at most the key size in bytes minus
            // 11, for example 117 bytes of UTF-8 for a 1024-bit key; longer text throws and yields
            // null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // NO_WRAP keeps the result on one line, without the line breaks that DEFAULT inserts.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sign(String content) {
        String pem = key("rsa_private_key");
        if (TextUtils.isEmpty(pem)) {
            return null;
        }
        try {
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
            // The SHA-1 digest of the UTF-8 bytes is what gets signed, so the verifier must use
            // the same algorithm and encoding.
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
