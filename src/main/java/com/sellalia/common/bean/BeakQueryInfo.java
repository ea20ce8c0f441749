package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a bank query reply: the value of each displayed column, keyed by field id.
 */
public class BeakQueryInfo {
    public Map<Integer, String> FiledList = new HashMap<>();
}
