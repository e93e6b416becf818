package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

/** Stand-in for the HMS game services client (not on Maven Central; not rebuilt): init succeeds. */
public class JosAppsClient {
    public Task<Void> init(AppParams appParams) {
        return Task.succeeded(null);
    }
}
