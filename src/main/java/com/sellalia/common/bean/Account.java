package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved trade account: name, password and its shareholder accounts, stored as JSON by AccountTool.
 */
public class Account {
    public String accName;
    public String accPwd;
    public List<Shares> lst = new ArrayList<>();
}
