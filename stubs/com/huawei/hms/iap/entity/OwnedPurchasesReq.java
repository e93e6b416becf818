package com.huawei.hms.iap.entity;

/** Stand-in for the HMS in-app purchases request (not on Maven Central). */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
