/*
 * Wraps the ex-rights records of one reply together with its page id, and hands size, get and
 * clear straight to the record list.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the ex-rights request ([145,16]).
 */
public class QuanXiList {
    public int pageId;
    public List<QuanXiInfo> qxDetails = new ArrayList<>();

    public int size() {
        return qxDetails.size();
    }

    public QuanXiInfo get(int index) {
        return qxDetails.get(index);
    }

    public void clear() {
        qxDetails.clear();
    }
}
