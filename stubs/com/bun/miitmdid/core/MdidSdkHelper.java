package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.util.Collections;

/**
 * Stand-in for the OAID SDK (not on Maven Central). Its certificate is a licence issued to this
 * package, so the stand-in refuses every certificate: InitCert is false, InitSdk answers 1008616
 * (certificate missing or invalid) and calls no listener, and the permission is denied.
 */
public class MdidSdkHelper {
    public static final int INIT_ERROR_CERT_ERROR = 1008616;
    public static final String OAID_PERMISSION = "com.bun.miitmdid.permission.READ_OAID";
    private static long globalTimeout = 0;

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeout) {
        globalTimeout = timeout;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean getOAID, boolean getVAID,
                              boolean getAAID, IIdentifierListener listener) {
        return INIT_ERROR_CERT_ERROR;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        listener.onDenied(Collections.singletonList(OAID_PERMISSION));
    }
}
