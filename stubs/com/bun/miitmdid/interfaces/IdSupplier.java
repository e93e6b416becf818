package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's device ids (not on Maven Central). */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    boolean isSupported();

    boolean isLimited();

    boolean isSupportRequestOAIDPermission();
}
