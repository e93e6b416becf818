package com.huawei.hms.iap.entity;

/** Stand-in for the HMS in-app purchases result (not on Maven Central): consumption succeeded. */
public class ConsumeOwnedPurchaseResult {
}
