/*
 * Matches paged stock lists by code, market and contract date; equals and hashCode use the same
 * three fields, so separately built keys with equal values are equal and hash alike.
 */
package com.sellalia.common.bean;

import android.text.TextUtils;

/**
 * Key of a paged stock list being merged: security code, market and contract date.
 */
public class CacheKey {
    public String zqdm;
    public int market;
    public int hydate;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        return market == other.market && hydate == other.hydate && TextUtils.equals(zqdm, other.zqdm);
    }

    @Override
    public int hashCode() {
        // A null zqdm hashes as 0, just as TextUtils.equals treats two nulls as equal.
        int result = zqdm == null ? 0 : zqdm.hashCode();
        result = 31 * result + market;
        result = 31 * result + hydate;
        return result;
    }
}
