package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's answer listener (not on Maven Central). */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
