package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A security that can be locked or unlocked for covered calls, with the reply values shown for it.
 */
public class CoveredEnableLock {
    public String zqdm;
    public String zqmc;
    public int market;
    public String gdzh;
    //可锁定数量
    public String canlockNum;
    //可解锁数量
    public String lockedNum;
    //reply values keyed by field id
    public Map<Integer, String> reponseValues = new HashMap<>();
}
