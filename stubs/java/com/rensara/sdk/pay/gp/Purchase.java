// Stand-in for the Google Play billing client's purchase (the billing service can't be reached
// here): the signed purchase data and its signature. The stand-in billing client never makes one.
package com.rensara.sdk.pay.gp;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
