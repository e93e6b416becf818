/*
 * Holds the caller's page type and subscription product id, with no check on either.
 */
package com.huawei.hms.iap.entity;

/** Stand-in for the HMS in-app purchases request (not on Maven Central). */
public class StartIapActivityReq {
    public static final int TYPE_SUBSCRIBE_MANAGER_ACTIVITY = 2;
    public static final int TYPE_SUBSCRIBE_EDIT_ACTIVITY = 3;

    private int type;
    private String subscribeProductId;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setSubscribeProductId(String subscribeProductId) {
        this.subscribeProductId = subscribeProductId;
    }

    public String getSubscribeProductId() {
        return subscribeProductId;
    }
}
