/*
 * Holds the signature image address from the msg object of the signature response.
 */
package com.bralarel.ejianli.bean;

/**
 * 用户签名图片地址
 * msg : {"signature":"http://..."}
 */
public class SignatureInfo {
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
