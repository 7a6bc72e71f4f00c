/*
 * Each constant carries a signature algorithm name string, which getSignAlgorithm returns
 * unchanged.
 */
package com.garvorix.max_library.util;

/**
 * 签名算法
 */

public enum  SignatureAlgorithmForSign {

    SHA1WithRSA("SHA256withRSA"),
    MD5WithRSA("MD5WithRSA");

   private String signAlgorithm;
    SignatureAlgorithmForSign(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }
}
