package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Stand-in for the app market's update offer (not on Maven Central): the version offered. */
public class ApkUpgradeInfo implements Serializable {
    private final String version;

    public ApkUpgradeInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "ApkUpgradeInfo{version=" + version + "}";
    }
}
