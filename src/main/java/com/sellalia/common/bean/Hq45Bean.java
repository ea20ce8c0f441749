/*
 * Data holder: a marketID, HqStatus entries pairing zqlb with a status char, and a char
 * SparseArray presized to 32.
 */
package com.sellalia.common.bean;

import android.util.SparseArray;

import java.util.ArrayList;

public class Hq45Bean {
    public int marketID;
    public ArrayList<HqStatus> mHqStatusList = new ArrayList<HqStatus>();
    public SparseArray<Character> array = new SparseArray<Character>(32);

    public static class HqStatus {
        public int zqlb;
        public char status;
    }

}
