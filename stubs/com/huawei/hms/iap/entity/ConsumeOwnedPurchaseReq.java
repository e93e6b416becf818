package com.huawei.hms.iap.entity;

/** Stand-in for the HMS in-app purchases request (not on Maven Central). */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
