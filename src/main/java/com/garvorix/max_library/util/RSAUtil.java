/*
 * Produces a base64 RSA signature of a text using a key held in a static field that the host sets
 * before use. The key is decoded from base64, parsed as PKCS#8 and used with the algorithm named
 * by SignatureAlgorithmForSign. Any failure is logged and ends in an empty result.
 */
package com.garvorix.max_library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of request text.
 */
public class RSAUtil {

    /**
     * The signing key: PKCS#8, base64. Set by the host.
     */
    public static String privateKey = "";

    /**
     * Signs text (UTF-8) with privateKey by SignatureAlgorithmForSign.SHA1WithRSA and returns the
     * signature in base64, or "" when there is no key or signing fails.
     */
    public static String getSignByRespData(String text) {
        try {
            // The key is parsed again on every call, so a change to privateKey takes effect on the
            // next signature.
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(SignatureAlgorithmForSign.SHA1WithRSA.getSignAlgorithm());
            signature.initSign(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("RSAUtil", "签名失败:" + e);
            return "";
        }
    }
}
