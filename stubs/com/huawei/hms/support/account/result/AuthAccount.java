package com.huawei.hms.support.account.result;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the HMS account (not on Maven Central): the fields that the sign-in page hands back
 * as extras of its result.
 */
public class AuthAccount {
    private static final String[] FIELDS = {"openId", "unionId", "displayName", "email"};
    private final Bundle fields;

    /** @return the account in the page's extras, or null when they hold none (no openId) */
    public static AuthAccount fromExtras(Bundle extras) {
        if (extras == null || extras.getString("openId") == null) return null;
        return new AuthAccount(extras);
    }

    private AuthAccount(Bundle fields) {
        this.fields = new Bundle(fields);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (String field : FIELDS) {
            json.put(field, fields.getString(field));
        }
        return json;
    }
}
