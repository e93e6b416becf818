/*
 * Holds one product built by the caller: the prices come from the micro-unit price, and the
 * subscription group comes only from price type 2. Currency is always CNY, and the offer and
 * status getters return a fixed zero or null, where the HMS SDK reports the store's values.
 */
package com.huawei.hms.iap.entity;

import java.util.Locale;

/**
 * Stand-in for the HMS in-app product (not on Maven Central): a product of the stand-in's
 * catalogue, priced in CNY, with no offer; a subscription (price type 2) has its period and
 * belongs to one group.
 */
public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final long microsPrice;
    private final String productName;
    private final String productDesc;
    private final String subPeriod;

    public ProductInfo(String productId, int priceType, long microsPrice, String productName,
                       String productDesc, String subPeriod) {
        this.productId = productId;
        this.priceType = priceType;
        this.microsPrice = microsPrice;
        this.productName = productName;
        this.productDesc = productDesc;
        this.subPeriod = subPeriod;
    }

    private boolean isSubscription() {
        return priceType == 2;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getPrice() {
        return String.format(Locale.ROOT, "¥%.2f", microsPrice / 1e6);
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getOriginalLocalPrice() {
        return getPrice();
    }

    public long getOriginalMicroPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return "CNY";
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getSubPeriod() {
        return subPeriod;
    }

    public int getOfferUsedStatus() {
        return 0;
    }

    public String getSubSpecialPrice() {
        return null;
    }

    public long getSubSpecialPriceMicros() {
        return 0;
    }

    public String getSubSpecialPeriod() {
        return null;
    }

    public int getSubSpecialPeriodCycles() {
        return 0;
    }

    public String getSubFreeTrialPeriod() {
        return null;
    }

    public String getSubGroupId() {
        return isSubscription() ? "member" : null;
    }

    public String getSubGroupTitle() {
        return isSubscription() ? "会员" : null;
    }

    public int getSubProductLevel() {
        return isSubscription() ? 1 : 0;
    }

    public int getStatus() {
        return 0;
    }
}
