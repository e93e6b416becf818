package com.huawei.hmf.tasks;

/** Stand-in for the HMS task API (not on Maven Central). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
